/*
 * Wraps a Smaato BannerNativeAd for the mediation layer and marks it expired four minutes after
 * construction. Text and URLs come from the provider ad, while sizes and rating are 0.
 * trackImpression walks the ad's impression trackers and sets impressionTrackingUrl to each URL
 * before calling the base trackImpression for it.
 */
package co.welvito.ads.mediation.nativeads;

import android.content.Context;

import com.smaato.soma.internal.nativead.BannerNativeAd;

import java.util.Calendar;

final public class SmaatoNativeAd extends NativeAd {

    private static final int EXPIRED_TIME_MINUTES = 4;

    private BannerNativeAd providerAd;

    /**
     * Null until trackImpression runs; after that it holds the last tracker URL.
     */
    private String impressionTrackingUrl;


    protected SmaatoNativeAd(Context context, BannerNativeAd providerAd) {
        super(context);
        this.providerAd = providerAd;

        // Expiry is the construction time plus EXPIRED_TIME_MINUTES, so an ad built at time t
        // expires at t plus 4 minutes.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, EXPIRED_TIME_MINUTES);
        setExpiredDate(calendar.getTime());
    }

    @Override
    public String getTitle() {
        return providerAd.getDefaultTitle();
    }

    @Override
    public String getDescriptionText() {
        return providerAd.getDescriptionText();
    }

    @Override
    public String getIconUrl() {
        return providerAd.getDefaultIconImageUrl();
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
        return providerAd.getDefaultMainImageUrl();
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
        return providerAd.getClickToActionText();
    }

    @Override
    public String getClickUrl() {
        return providerAd.getClickToActionUrl();
    }

    @Override
    public String getImpressionTrackingUrl() {
        return impressionTrackingUrl;
    }

    @Override
    public float getStarRaiting() {
        return 0;
    }

    @Override
    public void trackImpression() {
        // With an empty tracker list, the base trackImpression is never called.
        for (String url : providerAd.getImpressionTrackers()) {
            impressionTrackingUrl = url;
            super.trackImpression();
        }
    }
}
