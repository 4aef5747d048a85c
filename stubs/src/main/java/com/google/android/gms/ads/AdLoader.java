// Stand-in for Google Mobile Ads (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with an ad made from the request itself.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Collections;

/**
 * Unlike the Google Mobile Ads loader, which fetches ads over the network, loadAd here ignores the
 * request and posts straight to the main thread an ad built from the ad unit id.
 */
public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;
    private volatile boolean loading;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Answers on the main thread with an ad for the ad unit. */
    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (nativeListener == null) {
                if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "no native format"));
                return;
            }
            String base = "https://admob.invalid/" + adUnitId;
            nativeListener.onNativeAdLoaded(new NativeAd("AdMob " + adUnitId, "ad of " + adUnitId, "Install",
                    new NativeAd.Image(Uri.parse(base + "/icon.png")),
                    Collections.singletonList(new NativeAd.Image(Uri.parse(base + "/image.png"))), 4.0, new MediaContent(false)));
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
