/*
 * Loads AdMob native ads for the mediation layer. The constructor initializes the Mobile Ads SDK
 * and reads the placement id. loadAd builds an AdLoader whose listener reports failures, and
 * onNativeAdLoaded wraps the delivered ad and hands it to adLoadSuccess. The adLoader field acts
 * as an in-flight marker: loadAd sets it, and it is cleared after a failure or after a loaded ad
 * is handled. While it is set, loadAd rejects new requests.
 */
package co.welvito.ads.mediation.nativeads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/**
 * NativeAdProvider backed by AdMob native ads.
 */
public class AdMobNativeAdProvider extends NativeAdProvider
        implements com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener {

    public static final String KEY_PLACEMENT_ID = "placementId";

    private String placementId;
    private AdLoader adLoader;


    /**
     * Lets callers skip this provider at runtime when the AdMob native ad class is not on the
     * classpath.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.google.android.gms.ads.nativead.NativeAd");
            return true;
        } catch(ClassNotFoundException exc) {
            return false;
        }
    }

    public AdMobNativeAdProvider(
            Context context, Integer providerId, AdNetworkConfig adNetworkConfig,
            NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        super(context, providerId, adNetworkConfig, nativeAdsManager, onAdLoadListener);

        MobileAds.initialize(context);

        // Null when the credentials lack the key, in which case loadAd reports failure instead of
        // building a loader.
        placementId = adNetworkConfig.getCredentials().get(KEY_PLACEMENT_ID);
    }

    @Override
    public void loadAd(@Nullable String zone, int count) {

        // Null and "" are both treated as missing.
        if (placementId == null || placementId.length() == 0) {
            onAdLoadListener.onLoadAdFailed("AdMob native load fail. placementId is empty", this);
            return;
        }

        // A non-null loader means an earlier request has neither delivered nor failed yet.
        if (adLoader != null) {
            onAdLoadListener.onLoadAdFailed("AdMob was already instantiated", this);
            return;
        }

        AdLoader.Builder builder = new AdLoader.Builder(context, placementId);
        builder.forNativeAd(this);

        // Build the AdLoader
        adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                String errorMessage = "AdMob: " + adError.toString();
                // A no-fill result is reported as the plain "No Fill" message, and every other
                // error keeps the SDK's description.
                if (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    errorMessage = "No Fill";
                }
                onAdLoadListener.onLoadAdFailed(errorMessage, AdMobNativeAdProvider.this);
                // Clearing the loader lets the next loadAd call start a fresh request.
                adLoader = null;
            }
        }).build();

        // Read targeting params
        MediationContext mediationContext = nativeAdsManager.getMediationContext();
        mediationContext.getTargetingParam("latitude");
        mediationContext.getTargetingParam("longitude");

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Start loading ad
        adLoader.loadAd(adRequestBuilder.build());
    }

    @Override
    public void onNativeAdLoaded(@NonNull com.google.android.gms.ads.nativead.NativeAd nativeAd) {

        // Ignore this callback while the loader is still loading further ads.
        if(adLoader.isLoading()) {
            return;
        }

        NativeAd newAd = new AdMobNativeAd(context, nativeAd);
        adLoadSuccess(getAds(newAd));

        // Ends the in-flight state so that loadAd accepts a new request.
        adLoader = null;
    }
}
