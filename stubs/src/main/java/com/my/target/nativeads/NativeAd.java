// Stand-in for the myTarget SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with a banner made from the request itself.
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.my.target.common.CustomParams;
import com.my.target.common.models.ImageData;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.List;

public class NativeAd {
    public interface NativeAdListener {
        void onLoad(NativePromoBanner banner, NativeAd ad);
        void onNoAd(String reason, NativeAd ad);
        void onClick(NativeAd ad);
        void onShow(NativeAd ad);
        void onVideoPlay(NativeAd ad);
        void onVideoPause(NativeAd ad);
        void onVideoComplete(NativeAd ad);
    }

    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private NativeAdListener listener;
    private NativePromoBanner banner;
    private List<View> registeredViews;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public CustomParams getCustomParams() { return customParams; }
    public void setListener(NativeAdListener listener) { this.listener = listener; }
    public NativePromoBanner getBanner() { return banner; }

    /** Answers on the main thread with a banner for the slot. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String base = "https://mytarget.invalid/" + slotId;
            banner = new NativePromoBanner("myTarget " + slotId, "age " + customParams.getAge(),
                    new ImageData(base + "/icon.png", 64, 64), new ImageData(base + "/image.png", 320, 180), "Open", 4.5f);
            if (listener != null) listener.onLoad(banner, this);
        });
    }

    /** Clicks on the views go to the listener. */
    public void registerView(View view, List<View> clickableViews) {
        registeredViews = clickableViews;
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                if (listener != null) listener.onClick(this);
            });
        }
    }

    public void unregisterView() {
        if (registeredViews != null) {
            for (View clickable : registeredViews) clickable.setOnClickListener(null);
            registeredViews = null;
        }
    }
}
