/*
 * Adapts the RTB ad types to the interstitial provider contract. init picks a rewarded, video or
 * plain interstitial ad by ad type, applies location and GDPR targeting from the mediation
 * context, registers this object as the event listener and starts a load for the zone. The ad's
 * load, show, click, close and reward callbacks are forwarded to the base class hooks. The ad
 * field is shared state: init sets it and stop clears it, so isAvailable, showAd and dismiss each
 * check it for null.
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
    InterstitialAd mInterstitialAd;
    /**
     * Id passed in by the last successful load; stays 0 until onAdLoadSuccess runs.
     */
    private int rtbProviderId = 0;

    protected static boolean isProviderInstalled() {
        return true;
    }

    protected ProviderWelviTo(String adType, Map<String, AdNetworkConfig> adNetworkConfigMap,
                            MediationContext mediationContext, InterstitialProvider.Listener listener) {
        super(adType, adNetworkConfigMap, mediationContext, listener);
    }

    @Override
    protected void init(Activity activity, String zone) {
        SdkPlugin sdkPlugin = SdkPlugin.fromName(WelviTo.pluginName());
        // Only "reward" and "video" select a subclass; any other ad type builds a plain
        // InterstitialAd and passes the type string on to it.
        if (getAdType().equals("reward")) {
            mInterstitialAd = new RewardedVideoAd(activity, getMediationContext().getSdkKey(),
                    getAdNetworkConfig().getOptions(), sdkPlugin);
        } else if (getAdType().equals("video")) {
            mInterstitialAd = new VideoAd(activity, getMediationContext().getSdkKey(),
                    getAdNetworkConfig().getOptions(), sdkPlugin);
        } else {
            mInterstitialAd = new InterstitialAd(activity, getMediationContext().getSdkKey(),
                    getAdNetworkConfig().getOptions(), sdkPlugin, getAdType());
        }
        MediationContext mediationContext = getMediationContext();
        String lat = mediationContext.getTargetingParam("latitude");
        String lon = mediationContext.getTargetingParam("longitude");
        // Location targeting is set only when getLocation returns a non-null value for the two
        // parameters.
        Location location = TargetingParam.getLocation(lat, lon);
        if (location != null) {
            mInterstitialAd.setLocation(location);
        }
        // Consent is sent only when GDPR applies, and then as a boolean: any user consent value
        // other than CONSENT is sent as false.
        if (mediationContext.isGDPRApplicable()) {
            mInterstitialAd.setGdprConsent(GDPRUserConsent.CONSENT == mediationContext.getGdprUserConsent());
        }
        // The listener is attached before load so the load callbacks reach this provider.
        mInterstitialAd.setInterstitialAdEventListener(this);
        mInterstitialAd.load(getAdNetworkConfig().getZone(zone));
    }

    @Override
    public boolean isAvailable(String zone) {
        // Needs the base check, an existing ad and the ad's own ready state; after stop this is
        // false because the ad is null.
        return super.isAvailable(zone) &&
                mInterstitialAd!=null &&
                mInterstitialAd.isReadyToShow();
    }

    @Override
    public void showAd(String zone) {
        if (mInterstitialAd == null) {
            // With no ad, before init or after stop, the failure goes through the base show-failed
            // hook instead of a null dereference.
            showFailed();
        } else {
            mInterstitialAd.show();
        }
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {

    }

    @Override
    public void stop() {
        mInterstitialAd = null;
    }

    @Override
    public void dismiss() {
        if (mInterstitialAd != null) {
            mInterstitialAd.dismiss();
        }
    }

    @Override
    public boolean isRTB() {
        return true;
    }

    @Override
    public int getRtbProviderId() {
        return rtbProviderId;
    }

    @Override
    public void onAdLoadSuccess(int rtbProviderId) {
        // The id is stored before success is signalled, so it is already set when success is
        // reported.
        this.rtbProviderId = rtbProviderId;
        successInitRTBProvider();
    }

    @Override
    public void onAdLoadFailure(String error) {
        failureInitRTBProvider(error);
    }

    @Override
    public void onAdShow() {
        // A successful show is reported to the base class as the ad's start.
        start();
    }

    @Override
    public void onAdShowFailed() {
        showFailed();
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
