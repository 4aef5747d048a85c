/*
 * Loads native ads through the RTB NativeAd class for the native ad manager. loadAd builds one
 * NativeAd with the manager's SDK key and consent and loads the zone, refusing a new request while
 * one is pending. On success the content is wrapped in a WelviToNativeAd and passed to
 * adLoadSuccess; on failure the error is reported with a prefix. Both callbacks clear the pending
 * ad so that loadAd can run again.
 */
package co.welvito.ads.mediation.nativeads;

import android.content.Context;

import androidx.annotation.Nullable;

import co.welvito.ads.base.SdkPlugin;
import co.welvito.ads.mediation.WelviTo;
import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.ads.mediation.common.GDPRUserConsent;
import co.welvito.ads.rtb.NativeAdContent;
import co.welvito.ads.rtb.NativeAdEventListener;

public class WelviToNativeAdProvider extends NativeAdProvider implements NativeAdEventListener {

    @Nullable
    private co.welvito.ads.rtb.NativeAd nativeAd;

    static boolean isProviderInstalled() {
        // The provider counts as installed only if the RTB NativeAd class can be loaded at
        // runtime.
        try {
            Class.forName("co.welvito.ads.rtb.NativeAd");
            return true;
        } catch(ClassNotFoundException e) {
            return false;
        }
    }

    public WelviToNativeAdProvider(Context context, Integer id, AdNetworkConfig adNetworkConfig, NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        super(context,id, adNetworkConfig, nativeAdsManager, onAdLoadListener);
    }

    public void loadAd(@Nullable String providerZone, int countAdsToLoad) {

        // Only one load may be pending; the field is reset in onAdLoad and in onAdFailedToLoad.
        if (nativeAd!=null) {
            onAdLoadListener.onLoadAdFailed("WelviTo NativeAd was already instantiated",this);
            return;
        }

        MediationContext mediationContext =nativeAdsManager.getMediationContext();

        String sdkKey= mediationContext.getSdkKey();
        SdkPlugin sdkPlugin = SdkPlugin.fromName(WelviTo.pluginName());
        nativeAd = new co.welvito.ads.rtb.NativeAd(context, sdkKey, adNetworkConfig.getOptions(), sdkPlugin);
        // Consent is set without checking whether GDPR applies, and it is true only for CONSENT.
        nativeAd.setGdprConsent(mediationContext.getGdprUserConsent()== GDPRUserConsent.CONSENT);

        nativeAd.setNativeAdEventListener(this);
        nativeAd.load(adNetworkConfig.getZone(providerZone));
    }

    @Override
    public void onAdLoad(NativeAdContent nativeAdContent) {

        // One loaded content item becomes one ad, which getAds turns into the collection passed to
        // adLoadSuccess.
        NativeAd ad = new WelviToNativeAd(context, nativeAdContent);
        adLoadSuccess(getAds(ad));

        // Clearing the field after delivery lets the next loadAd start a new request.
        nativeAd=null;
    }

    @Override
    public void onAdFailedToLoad(String error) {
        onAdLoadListener.onLoadAdFailed("WelviTo: "+error,this);
        // Cleared after a failure too, so a retry is not refused as already instantiated.
        nativeAd=null;
    }
}
