/*
 * Every save and upload runs on one background thread, and the web callbacks post their work back
 * to that same thread. The uploading flag is therefore only read and written there and needs no
 * lock. At most one upload is in flight at a time; a send during it still stores its log and
 * leaves it for a later upload.
 */
package co.welvito.ads.mediation;

import androidx.annotation.NonNull;

import co.welvito.ads.base.BaseResponse;
import co.welvito.ads.base.WebServiceCallback;
import co.welvito.ads.base.WebServiceError;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores each SDK log and uploads what is stored; logs stay stored until the server has taken
 * them, so a failed upload is repeated with the next log.
 */
public class LogService {
    @NonNull private final SdkLogWebService sdkLogWebService;
    @NonNull private final SdkLogDatabaseService sdkLogDatabaseService;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private boolean uploading;

    public LogService(@NonNull SdkLogWebService sdkLogWebService,
                      @NonNull SdkLogDatabaseService sdkLogDatabaseService) {
        this.sdkLogWebService = sdkLogWebService;
        this.sdkLogDatabaseService = sdkLogDatabaseService;
    }

    public void send(@NonNull final SdkLog sdkLog) {
        executor.execute(() -> {
            sdkLogDatabaseService.save(sdkLog);
            upload();
        });
    }

    private void upload() {
        if (uploading) {
            return;
        }
        // Rows come back in id order, so the last entry holds the highest id of this batch.
        final List<SdkLog> logs = sdkLogDatabaseService.getLogs();
        if (logs.isEmpty()) {
            return;
        }
        uploading = true;
        final long lastId = logs.get(logs.size() - 1).getId();
        sdkLogWebService.sendLog(new LogRequest(logs), new WebServiceCallback<BaseResponse>() {
            @Override
            public void onSuccess(@NonNull BaseResponse response) {
                executor.execute(() -> {
                    uploading = false;
                    if (response.isStatusOk()) {
                        // Deletes only up to the batch's highest id, so logs saved while the
                        // request was in flight stay for the next upload; a response that is not
                        // OK keeps the whole batch.
                        sdkLogDatabaseService.deleteUpTo(lastId);
                    }
                });
            }

            @Override
            public void onError(@NonNull WebServiceError error) {
                executor.execute(() -> uploading = false);
            }
        });
    }
}
