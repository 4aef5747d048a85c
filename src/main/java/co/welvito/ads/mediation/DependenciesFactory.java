package co.welvito.ads.mediation;

import androidx.annotation.NonNull;

/**
 * Builds the services that Mediation runs on.
 */
public interface DependenciesFactory {
    @NonNull
    CredentialsService getCredentialsService();

    @NonNull
    StatService getStatService();

    @NonNull
    LogService getLogService();
}
