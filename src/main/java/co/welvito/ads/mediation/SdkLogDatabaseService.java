package co.welvito.ads.mediation;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Keeps SDK logs until the server has them.
 */
public interface SdkLogDatabaseService {

    void save(@NonNull SdkLog sdkLog);

    /**
     * The kept logs, oldest first.
     */
    @NonNull
    List<SdkLog> getLogs();

    /**
     * Removes the kept logs up to and including the given id.
     */
    void deleteUpTo(long id);
}
