/*
 * Adapts an AdMob native ad to the NativeAd accessors. Texts pass straight through, and the icon
 * and first-image URIs become strings. Sizes are reported as 0 and the click and impression URLs
 * as null, so the base class's trackImpression and displayAndHandleClick do nothing for it.
 */
package co.welvito.ads.mediation.nativeads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd.Image;

import java.util.List;

/**
 * Wraps an AdMob native ad. AdMob tracks its own impressions and clicks and gives no links or
 * image sizes.
 */
public class AdMobNativeAd extends NativeAd {
    private final com.google.android.gms.ads.nativead.NativeAd nativeAd;

    public AdMobNativeAd(Context context, com.google.android.gms.ads.nativead.NativeAd nativeAd) {
        super(context);
        this.nativeAd = nativeAd;
        // The video flag is set once here; missing media content counts as no video.
        setVideo(nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent());
    }

    @Override
    public String getTitle() {
        return nativeAd.getHeadline();
    }

    @Override
    public String getDescriptionText() {
        return nativeAd.getBody();
    }

    @Override
    public String getIconUrl() {
        Image icon = nativeAd.getIcon();
        // A missing icon, or one without a URI, gives null rather than an exception.
        return icon == null || icon.getUri() == null ? null : icon.getUri().toString();
    }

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
        List<Image> images = nativeAd.getImages();
        // Only the first image is used; an empty list, or a first image lacking a URI, gives null.
        return images.isEmpty() || images.get(0).getUri() == null ? null : images.get(0).getUri().toString();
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
        return nativeAd.getCallToAction();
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
        Double rating = nativeAd.getStarRating();
        // A null rating becomes 0.
        return rating == null ? 0 : rating.floatValue();
    }
}
