// Stand-in for the Smaato SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with an ad made from the request itself.
package com.smaato.soma.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.internal.nativead.BannerNativeAd;
import com.smaato.soma.internal.requests.settings.UserSettings;

import java.util.Collections;

public class NativeAd {
    public interface NativeAdListener {
        void onAdResponse(BannerNativeAd bannerNativeAd);

        void onError(ErrorCode errorCode, String message);
    }

    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();

    public NativeAd(Context context) {
    }

    public AdSettings getAdSettings() { return adSettings; }
    public UserSettings getUserSettings() { return userSettings; }

    /** Answers on the main thread: an ad for the ad space, or no ad for ad space 0. */
    public void asyncLoadPlainNativeAd(boolean title, boolean text, boolean icon, boolean image, NativeAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            long space = adSettings.getAdspaceId();
            if (space == 0) {
                listener.onError(ErrorCode.NO_AD_AVAILABLE, "no ad for ad space 0");
                return;
            }
            String base = "https://smaato.invalid/" + adSettings.getPublisherId() + "/" + space;
            listener.onAdResponse(new BannerNativeAd("Smaato " + space, userSettings.getKeywordList(),
                    base + "/icon.png", base + "/main.png", "Open", base + "/click",
                    Collections.singletonList(base + "/impression")));
        });
    }
}
