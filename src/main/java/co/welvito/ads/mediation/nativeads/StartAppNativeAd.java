/*
 * Adapts StartApp's NativeAdDetails to the mediation layer's NativeAd; attachToView and
 * detachFromView hand view registration to the StartApp SDK.
 */
package co.welvito.ads.mediation.nativeads;

import android.content.Context;

import com.startapp.sdk.ads.nativead.NativeAdDetails;

public class StartAppNativeAd extends NativeAd {

    private NativeAdDetails nativeAd;

    public StartAppNativeAd(Context context, NativeAdDetails nativeAd) {
        super(context);
        this.nativeAd = nativeAd;
    }

    @Override
    public String getTitle() {
        return nativeAd.getTitle();
    }

    @Override
    public String getDescriptionText() {
        return nativeAd.getDescription();
    }

    /**
     * The SDK's secondary image is used as the icon.
     */
    @Override
    public String getIconUrl() {
        return nativeAd.getSecondaryImageUrl();
    }

    /**
     * Sizes are not read from the SDK and are always 0, and the CTA, click and impression URLs are
     * always null.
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
        return nativeAd.getImageUrl();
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
        return null;
    }

    @Override
    public String getClickUrl() {
        return null;
    }

    @Override
    public String getImpressionTrackingUrl() {
        return null;
    }

    @Override
    public float getStarRaiting() {
        return nativeAd.getRating();
    }

    /**
     * Adds nothing to the base click handling.
     */
    @Override
    public void displayAndHandleClick(Context context) {
        super.displayAndHandleClick(context);
    }

    @Override
    void attachToView(NativeAdView nativeAdView) {
        // The SDK handles interaction with the registered view; detachFromView unregisters it
        // again.
        nativeAd.registerViewForInteraction(nativeAdView);
    }

    @Override
    void detachFromView() {
        nativeAd.unregisterView();
    }

}
