package co.welvito.ads.base;

import androidx.annotation.NonNull;

public interface SdkConfigProvider {

    interface Listener {
        void onSdkConfigRetrieved(@NonNull SdkConfig sdkConfig);
    }

    /**
     * May call the listener synchronously or later from a worker thread.
     */
    void get(@NonNull Listener listener);
}
