/*
 * Carries the values of an SdkConfig under the type that the mediation web services and their
 * config provider are built with, adding no fields or behavior.
 */
package co.welvito.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.SdkConfig;

/**
 * The {@link SdkConfig} that the mediation web services are built on.
 */
public class MediationSdkConfig extends SdkConfig {

    /**
     * Each argument goes to the SdkConfig constructor in the same order; only adId and the
     * installed-providers JSON may be null.
     */
    public MediationSdkConfig(@NonNull String key, @NonNull String platform,
                              @NonNull String plugin, @NonNull String version,
                              @NonNull String bundle, @Nullable String adId,
                              @Nullable String installedProvidersJsonString) {
        super(key, platform, plugin, version, bundle, adId, installedProvidersJsonString);
    }
}
