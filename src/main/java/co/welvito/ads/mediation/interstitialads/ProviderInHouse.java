package co.welvito.ads.mediation.interstitialads;

import android.app.Activity;

import co.welvito.ads.inhouse.InterstitialAd;
import co.welvito.ads.inhouse.InterstitialAdEventListener;
import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.ads.mediation.common.GDPRUserConsent;
import co.welvito.ads.mediation.common.ProviderUpdateAction;

import java.util.Map;

public class ProviderInHouse extends InterstitialProviderBase implements InterstitialAdEventListener{
    protected InterstitialAd mInterstitialAd;

    /**
     * Reflection lets mediation skip this provider when the in-house ad library is not on the
     * classpath.
     */
    static boolean isProviderInstalled(){
        try{
            Class.forName("co.welvito.ads.inhouse.InterstitialAd");
            return true;
        }catch (ClassNotFoundException e){
            return false;
        }
    }
    public ProviderInHouse(String adType,
                          Map<String, AdNetworkConfig> adNetworkConfigMap,
                          MediationContext mediationContext,
                          InterstitialProvider.Listener listener){
        super(adType,adNetworkConfigMap,mediationContext,listener);
    }

    @Override
    public boolean isAvailable(String placementName){
        // This is false until init has created the ad and again after stop clears it.
        return super.isAvailable(placementName) && mInterstitialAd != null && mInterstitialAd.isReadyToShow();
    }

    @Override
    protected void init(Activity activity,  String placementName){
        // Repeated init calls keep the existing ad, so consent is applied only once, at creation.
        if(mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(activity, getAdType(),this);
            MediationContext mediationContext = getMediationContext();
            if (mediationContext.isGDPRApplicable()) {
                // Every consent state except NOT_CONSENT counts as consent. When GDPR does not
                // apply, no consent is set.
                mInterstitialAd.setGdprConsent(mediationContext.getGdprUserConsent() != GDPRUserConsent.NOT_CONSENT);
            }
        }
    }

    @Override
    public void showAd(String placementName){
        // Showing before init or after stop reports a show failure instead of throwing.
        if(mInterstitialAd == null) {
            showFailed();
            return;
        }

        mInterstitialAd.showAd();
    }

    @Override
    public void updateProviderSDK(ProviderUpdateAction updateAction, Activity activity) {
        if (mInterstitialAd == null)
            return;
        // Only RESUME is forwarded to the ad. All other actions are ignored.
        switch (updateAction) {
            case RESUME:
                mInterstitialAd.resume(activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        if (mInterstitialAd != null) {
            mInterstitialAd.dismiss();
        }
    }

    @Override
    public void stop() {
        // Dropping the reference makes the next init build a fresh ad.
        mInterstitialAd = null;
    }

    @Override
    public void onAdLoadSuccess(int adIndex) {
        // The ad index is not passed on.
        loadSuccess();
    }

    @Override
    public void onAdLoadFailure(String error) {
        loadFail(error);
    }

    @Override
    public void onAdShow() {
        // The ad being displayed is what counts as the start of the interstitial.
        start();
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
    public void onAdShowFailed() {
        showFailed();
    }

    @Override
    public void onAdRewardComplete() {
        rewardComplete();
    }
}
