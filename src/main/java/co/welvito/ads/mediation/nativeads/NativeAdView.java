package co.welvito.ads.mediation.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * The view an app lays a native ad out in. Networks that show media put it in the media layout.
 */
public class NativeAdView extends FrameLayout {
    private final FrameLayout mediaLayout;
    @Nullable
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mediaLayout = new FrameLayout(context);
        addView(mediaLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public FrameLayout getMediaLayout() {
        return mediaLayout;
    }

    /**
     * Shows the ad in this view; the ad shown before is detached. Null detaches only.
     */
    public void setNativeAd(@Nullable NativeAd nativeAd) {
        if (this.nativeAd != null) {
            this.nativeAd.detachFromView();
        }
        this.nativeAd = nativeAd;
        if (nativeAd != null) {
            nativeAd.attachToView(this);
        }
    }
}
