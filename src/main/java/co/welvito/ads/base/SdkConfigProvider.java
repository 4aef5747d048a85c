/*
 * Asynchronous source of SDK configuration; implementations deliver a non-null config to the
 * listener, possibly later.
 */
package co.welvito.ads.base;

import androidx.annotation.NonNull;

public interface SdkConfigProvider<T extends SdkConfig> {

    interface Listener<T extends SdkConfig> {
        void onSdkConfigRetrieved(@NonNull T sdkConfig);
    }

    void get(@NonNull Listener<T> listener);
}
