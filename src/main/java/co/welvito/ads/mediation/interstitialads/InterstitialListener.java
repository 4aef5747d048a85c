package co.welvito.ads.mediation.interstitialads;

/**
 * Events of the full-screen formats (interstitial, image, video, reward); set it with
 * WelviTo.setInterstitialListener. Called on the UI thread.
 */
public interface InterstitialListener {

    /**
     * The first ad of a format has loaded.
     */
    void onFirstInterstitialLoad(String adType, String provider);

    void onInterstitialStarted(String adType, String provider);

    void onInterstitialClicked(String adType, String provider);

    void onInterstitialClosed(String adType, String provider);

    /**
     * No network of the format could load an ad.
     */
    void onInterstitialFailLoad(String adType, String reason);

    /**
     * No ad could be shown.
     *
     * @return true to show the last loaded ad anyway
     */
    boolean onInterstitialFailedToShow(String adType);

    /**
     * A rewarded ad was watched to its end; the reward is the server's currency.
     */
    void onRewardedCompleted(String adProvider, String currencyName, String currencyValue);
}
