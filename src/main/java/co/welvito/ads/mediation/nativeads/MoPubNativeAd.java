/*
 * Adapts a loaded MoPub native ad to the mediation layer's NativeAd type. The text and URL getters
 * read from the wrapped ad only when its base ad is a StaticNativeAd, and return null otherwise.
 * Sizes, rating and the impression URL are fixed at 0 or null. attachToView must run before
 * impressions or clicks are reported, because both need the NativeAdView it stores, and
 * detachFromView clears that view again. When isVideo() holds, the media FrameLayout supplied
 * through setMediaLayout is added to and removed from the view's media area.
 */
package co.welvito.ads.mediation.nativeads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.nativeads.StaticNativeAd;

public class MoPubNativeAd extends NativeAd {

    private com.mopub.nativeads.NativeAd nativeAd;
    private NativeAdView nativeAdView;
    /**
     * Supplied by the provider after construction. attachToView and detachFromView use it only
     * when isVideo() is true, so in that case it must be set before attaching.
     */
    private FrameLayout mediaLayout;

    public MoPubNativeAd(Context context, com.mopub.nativeads.NativeAd nativeAd) {
        super(context);
        this.nativeAd = nativeAd;
    }

    public void setMediaLayout(FrameLayout mediaLayout) {
        this.mediaLayout = mediaLayout;
    }

    @Override
    public String getTitle() {
        // Every accessor repeats this instanceof check, so any other base ad type yields null
        // rather than a ClassCastException.
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
            return ((StaticNativeAd) nativeAd.getBaseNativeAd()).getTitle();
        }
        return null;
    }

    @Override
    public String getDescriptionText() {
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
            return ((StaticNativeAd) nativeAd.getBaseNativeAd()).getText();
        }
        return null;
    }

    @Override
    public String getIconUrl() {
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
            return ((StaticNativeAd) nativeAd.getBaseNativeAd()).getIconImageUrl();
        }
        return null;
    }

    /**
     * No size, rating or impression URL is read from the MoPub ad; these methods return a constant
     * 0 or null.
     */
    @Override
    public float getIconWidth() {
        return 0;
    }

    @Override
    public float getIconHeight() {
        return 0;
    }

    @Override
    public String getImageUrl() {
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
            return ((StaticNativeAd) nativeAd.getBaseNativeAd()).getMainImageUrl();
        }
        return null;
    }

    @Override
    public float getImageWidth() {
        return 0;
    }

    @Override
    public float getImageHeight() {
        return 0;
    }

    @Override
    public String getCtaText() {
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
            return ((StaticNativeAd) nativeAd.getBaseNativeAd()).getCallToAction();
        }
        return null;
    }

    @Override
    public String getClickUrl() {
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
            return ((StaticNativeAd) nativeAd.getBaseNativeAd()).getClickDestinationUrl();
        }
        return null;
    }

    @Override
    public String getImpressionTrackingUrl() {
        return null;
    }

    @Override
    public float getStarRaiting() {
        return 0;
    }

    @Override
    public void trackImpression() {
        // Nothing is recorded before attachToView or after detachFromView, because
        // recordImpression needs the bound view.
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
            if (nativeAdView != null) {
                ((StaticNativeAd) nativeAd.getBaseNativeAd()).recordImpression(nativeAdView);
            }
        }
    }

    @Override
    public void displayAndHandleClick(Context context) {
        if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
            if (nativeAdView != null) {
                ((StaticNativeAd) nativeAd.getBaseNativeAd()).handleClick(nativeAdView);
            }
        }
        // The base click handling runs even when the MoPub click was skipped because no view is
        // attached.
        super.displayAndHandleClick(context);
    }

    @Override
    void attachToView(NativeAdView nativeAdView) {
        this.nativeAdView = nativeAdView;
        if (isVideo()) {
            // The shared layout fills the whole media area of the attached view.
            this.nativeAdView.getMediaLayout().addView(mediaLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    void detachFromView() {
        if (isVideo()) {
            nativeAdView.getMediaLayout().removeView(mediaLayout);
        }
        // The view is cleared last so that the removal above can still reach its media layout.
        nativeAdView = null;
    }
}
