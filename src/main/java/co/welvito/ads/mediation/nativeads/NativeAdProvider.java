package co.welvito.ads.mediation.nativeads;

import android.content.Context;

import androidx.annotation.Nullable;

import co.welvito.ads.mediation.AdNetworkConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads native ads from one network for one request.
 */
public abstract class NativeAdProvider {

    public interface OnAdLoadListener {
        void onLoadAdSuccess(List<NativeAd> ads, NativeAdProvider provider);

        void onLoadAdFailed(String error, NativeAdProvider provider);
    }

    protected final Context context;
    protected final Integer id;
    protected final AdNetworkConfig adNetworkConfig;
    protected final NativeAdsManager nativeAdsManager;
    protected final OnAdLoadListener onAdLoadListener;

    protected NativeAdProvider(Context context, Integer id, AdNetworkConfig adNetworkConfig,
                               NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        this.context = context;
        this.id = id;
        this.adNetworkConfig = adNetworkConfig;
        this.nativeAdsManager = nativeAdsManager;
        this.onAdLoadListener = onAdLoadListener;
    }

    /**
     * Loads up to count ads for the zone (null for none); the result goes to the listener.
     */
    public abstract void loadAd(@Nullable String zone, int count);

    protected void adLoadSuccess(List<NativeAd> ads) {
        onAdLoadListener.onLoadAdSuccess(ads, this);
    }

    protected List<NativeAd> getAds(NativeAd ad) {
        List<NativeAd> ads = new ArrayList<>();
        ads.add(ad);
        return ads;
    }

    public AdNetworkConfig getAdNetworkConfig() {
        return adNetworkConfig;
    }

    /**
     * True for networks that run their own auction.
     */
    public boolean isRTB() {
        return false;
    }
}
