// Stand-in for the MoPub SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each request at once with an ad made from the request itself.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    /** Answers on the main thread: an ad for the ad unit, or a failure without a renderer. */
    public void makeRequest(RequestParameters parameters) {
        final MoPubNativeNetworkListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (renderer == null) {
                target.onNativeFail(NativeErrorCode.NETWORK_INVALID_STATE);
                return;
            }
            target.onNativeLoad(new NativeAd(new StaticNativeAd("MoPub " + adUnitId, parameters.getKeywords(),
                    "https://mopub.invalid/" + adUnitId + "/icon.png", "https://mopub.invalid/" + adUnitId + "/main.png",
                    "Open", "https://mopub.invalid/" + adUnitId + "/click")));
        });
    }

    public void destroy() {
        listener = null;
    }
}
