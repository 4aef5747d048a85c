/*
 * Wraps an RTB interstitial ad as a mediation interstitial provider. init picks a rewarded video,
 * a video or a plain interstitial ad from the ad type, applies location and GDPR consent from the
 * mediation context, registers this object as its event listener and starts loading the zone. The
 * ad's callbacks are passed on to the base class's init-result, start, show-failure, click, close
 * and reward methods. isAvailable needs the base check and a ready ad, and stop drops the ad, so
 * showAd reports a failure until init runs again.
 */
package co.welvito.ads.mediation.interstitialads;

import android.app.Activity;
import android.location.Location;

import co.welvito.ads.base.SdkPlugin;
import co.welvito.ads.mediation.WelviTo;
import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.ads.mediation.common.GDPRUserConsent;
import co.welvito.ads.mediation.common.ProviderUpdateAction;
import co.welvito.ads.mediation.common.TargetingParam;
import co.welvito.ads.rtb.InterstitialAd;
import co.welvito.ads.rtb.InterstitialAdEventListener;
import co.welvito.ads.rtb.RewardedVideoAd;
import co.welvito.ads.rtb.VideoAd;

import java.util.Map;

public class ProviderWelviTo extends InterstitialProviderBase implements InterstitialAdEventListener {

    /**
     * Stays 0 until onAdLoadSuccess stores the provider id reported with a successful load.
     */
    private int rtbProviderId=0;

    protected static boolean isProviderInstalled() {
        return true;
    }

    InterstitialAd mInterstitialAd;

    protected ProviderWelviTo(String adType, Map<String, AdNetworkConfig> adNetworkConfigMap, MediationContext mediationContext, Listener listener) {
        super(adType, adNetworkConfigMap, mediationContext, listener);
    }

    protected void init(Activity activity, String zone) {
        SdkPlugin sdkPlugin = SdkPlugin.fromName(WelviTo.pluginName());
        // Only "reward" and "video" pick a subclass; any other ad type gets a plain
        // InterstitialAd, which is also given the type string.
        if (getAdType().equals("reward")) {
            mInterstitialAd=new RewardedVideoAd(activity,getMediationContext().getSdkKey(),getAdNetworkConfig().getOptions(),sdkPlugin);
        } else if (getAdType().equals("video")) {
            mInterstitialAd=new VideoAd(activity,getMediationContext().getSdkKey(),getAdNetworkConfig().getOptions(),sdkPlugin);
        }
        else {
            mInterstitialAd=new InterstitialAd(activity,getMediationContext().getSdkKey(),getAdNetworkConfig().getOptions(),sdkPlugin,this.getAdType());
        }

        MediationContext mediationContext = getMediationContext();

        String lat=mediationContext.getTargetingParam("latitude");
        String lon=mediationContext.getTargetingParam("longitude");
        Location location=TargetingParam.getLocation(lat,lon);
        // Location is applied only when TargetingParam.getLocation returns one for the latitude
        // and longitude parameters; otherwise the ad gets no location.
        if (location!=null) {
            mInterstitialAd.setLocation(location);
        }

        // Consent is sent only where GDPR applies, and it is true only for CONSENT, so any other
        // consent value sends false.
        if (mediationContext.isGDPRApplicable()) {
            mInterstitialAd.setGdprConsent(mediationContext.getGdprUserConsent()== GDPRUserConsent.CONSENT);
        }


        // The listener is attached before load, so the load result is reported to this provider.
        mInterstitialAd.setInterstitialAdEventListener(this);
        mInterstitialAd.load(getAdNetworkConfig().getZone(zone));
    }

    @Override
    public boolean isAvailable(String zone) {
        // The null check guards the ready test before init and after stop.
        return super.isAvailable(zone) && mInterstitialAd!=null && mInterstitialAd.isReadyToShow();
    }

    @Override
    public void showAd(String zone) {
        // Called before init or after stop, showAd reports a failed show instead of dereferencing
        // null.
        if (mInterstitialAd==null) {
            showFailed();
            return;
        }

        mInterstitialAd.show();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
    }

    @Override
    public void stop() {
        // Once the reference is null, isAvailable returns false and showAd reports a failure.
        mInterstitialAd=null;
    }

    @Override
    public boolean isRTB() { return true; }
    public int getRtbProviderId(){ return rtbProviderId; }

    @Override
    public void onAdShow() {
        start();
    }

    @Override
    public void onAdShowFailed() {
        showFailed();
    }

    @Override
    public void onAdLoadSuccess(int rtbProviderId) {
        // The id is stored before successInitRTBProvider, so getRtbProviderId already returns it
        // while the base class handles the success.
        this.rtbProviderId=rtbProviderId;
        successInitRTBProvider();
    }

    @Override
    public void onAdLoadFailure(String error) {
        failureInitRTBProvider(error);
    }

    @Override
    public void onAdClick() {
        click();
    }

    @Override
    public void onAdClose() {
        close();
    }

    @Override
    public void onAdRewardComplete() {
        rewardComplete();
    }
}
