package co.welvito.ads.mediation.interstitialads;

import android.app.Activity;

import co.welvito.ads.mediation.common.AdProviderDTO;
import co.welvito.ads.mediation.common.ProviderUpdateAction;

/**
 * This interface describe contract for an interstitial AdProvider,
 * which loads and shows interstitial ads of one ad network.
 */
public interface InterstitialProvider {

    /**
     * What a provider tells its manager.
     */
    interface Listener {
        boolean isFirstAdLoad();

        void providerLoadedSuccess(InterstitialProvider provider, String adType);

        void initializeProviderCrash(InterstitialProvider providerInst);

        void notifyFirstInterstitialLoad(String provider);

        void notifyInterstitialStarted(String adType, String provider);

        void notifyInterstitialClicked(InterstitialProvider providerInst);

        void notifyInterstitialClosed(String adType, String provider);

        void notifyRewardedCompleted(String adProvider);

        void successInitRTBProvider(Activity activity, InterstitialProvider providerInst, String adType);

        void failureInitRTBProvider(Activity activity, InterstitialProvider providerInst, String adType);
    }

    /**
     * Get AdProviderDTO instance which used by AdProvider.
     * @return instance of the AdProviderDTO
     */
    public AdProviderDTO getProvider();
    
    /**
     * Show ad of this ad provider.
     * @param zone - zone identifier (if exists!)
     */
    public void showAd(String zone);

    /**
     * Check whether there is an ad ready to be shown by this provider.
     * @param zone - zone identifier (if exists!)
     * @return true if there is some ad for provider or false in another case.
     */
    public boolean isAvailable(String zone);

    /**
     * Initialize the provider SDK.
     * @param activity - relate Activity.
     * @param zone - zone identifier (if exists!)
     */
    public void initializeProviderSDK(Activity activity, String zone);

    /**
     * Update ad provider SDK in proper events life
     * @param action is action of activity life cycle
     * @param activity Activity instance in which AdProvider used
     */
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity);

    /**
     * Compared with the requested ad type, where the manager treats "interstitial" as a wildcard.
     */
    public String getAdType();

    /**
     * 0 means not initialized. The manager starts providers only from state 0 on the first pass
     * and updates only providers whose state is not 0.
     */
    public int getInitializationState();

    /**
     * Method intend dismiss ad.
     */
    public void dismiss();

    /**
     * Determine if current provider is RTB-like.
     * @return true if it is RTB.
     */
    public boolean isRTB();

    /**
     * RTB Providers only for RTB
     * @return RTB provider identifier.
     */
    public int getRtbProviderId();

    /**
     * Read minimum Android API for initialization.
     * @return minimum Android API level required for initialization.
     */
    public int getMinAndroidApiVer();

    /**
     * stops any preparation
     */
    public void stop();

}
