/*
 * Wraps the list of SdkLog entries sent in one upload; the list is stored and returned as given.
 */
package co.welvito.ads.mediation;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The SDK logs of one upload.
 */
public class LogRequest {
    @NonNull private final List<SdkLog> logs;

    public LogRequest(@NonNull List<SdkLog> logs) {
        this.logs = logs;
    }

    @NonNull
    public List<SdkLog> getLogs() {
        return logs;
    }
}
