/*
 * Presents an RTB NativeAdContent through the mediation NativeAd interface, so the SDK's own
 * network can sit in a waterfall next to other networks. Every getter reads straight from the
 * content given to the constructor, except the call to action and the star rating.
 */
package co.welvito.ads.mediation.nativeads;

import android.content.Context;

import co.welvito.ads.rtb.NativeAdContent;

/**
 * A native ad of the SDK's own network.
 */
public class WelviToNativeAd extends NativeAd {
    /**
     * Every getter reads from this content; it is fixed at construction.
     */
    private final NativeAdContent content;

    public WelviToNativeAd(Context context, NativeAdContent content) {
        super(context);
        this.content = content;
    }

    @Override
    public String getTitle() {
        return content.getTitle();
    }

    @Override
    public String getDescriptionText() {
        return content.getDescription();
    }

    @Override
    public String getIconUrl() {
        return content.getIconUrl();
    }

    @Override
    public float getIconWidth() {
        return content.getIconWidth();
    }

    @Override
    public float getIconHeight() {
        return content.getIconHeight();
    }

    @Override
    public String getImageUrl() {
        return content.getImageUrl();
    }

    @Override
    public float getImageWidth() {
        return content.getImageWidth();
    }

    @Override
    public float getImageHeight() {
        return content.getImageHeight();
    }

    /**
     * The network sends no call to action.
     */
    @Override
    public String getCtaText() {
        return null;
    }

    @Override
    public String getClickUrl() {
        return content.getClickUrl();
    }

    @Override
    public String getImpressionTrackingUrl() {
        // The NativeAd impression tracking URL is the content's impression URL.
        return content.getImpressionUrl();
    }

    @Override
    public float getStarRaiting() {
        // No rating is read from the content; every ad reports 0.
        return 0;
    }
}
