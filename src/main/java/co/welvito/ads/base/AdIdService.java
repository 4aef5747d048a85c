/*
 * Asynchronous advertising ID lookup whose listener receives the ID, or null when none is
 * available.
 */
package co.welvito.ads.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AdIdService {

    interface AdIdListener {
        void onAdId(@Nullable String adId);
    }

    void getAdId(@NonNull AdIdListener listener);
}
