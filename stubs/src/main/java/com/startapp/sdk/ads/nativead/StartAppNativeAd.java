// Stand-in for the StartApp SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with ads made from the app id and the request (app id 0 has no ad).
package com.startapp.sdk.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {
    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    /** Answers on the main thread: as many ads as asked for the app id, or none for app id 0. */
    public boolean loadAd(NativeAdPreferences prefs, AdEventListener listener) {
        String appId = StartAppSDK.getAppId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if ("0".equals(appId)) {
                setErrorMessage("no ad for app id 0");
                listener.onFailedToReceiveAd(this);
                return;
            }
            for (int i = 1; i <= prefs.getAdsNumber(); i++) {
                nativeAds.add(new Details("StartApp " + appId + " #" + i, "keywords " + prefs.getKeywords(),
                        "https://startapp.invalid/" + appId + "/" + i));
            }
            listener.onReceiveAd(this);
        });
        return true;
    }

    public ArrayList<NativeAdDetails> getNativeAds() { return nativeAds; }

    private static final class Details implements NativeAdDetails {
        private final String title;
        private final String description;
        private final String base;

        Details(String title, String description, String base) {
            this.title = title;
            this.description = description;
            this.base = base;
        }

        public String getTitle() { return title; }
        public String getDescription() { return description; }
        public String getSecondaryImageUrl() { return base + "/icon.png"; }
        public String getImageUrl() { return base + "/image.png"; }
        public float getRating() { return 0; }
        /** Clicks and impressions are the real SDK's own; the stand-in records none. */
        public void registerViewForInteraction(View view) { }
        public void unregisterView() { }
    }
}
