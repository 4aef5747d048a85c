/*
 * Partial interstitial listener: load, start, click and close stay abstract for subclasses, while
 * reward completion gets an empty default so listeners for non-rewarded ads can ignore it.
 */
package co.welvito.ads.mediation.interstitialads;

public abstract class DefaultInterstitialListener implements InterstitialListener {
    public abstract void onFirstInterstitialLoad(String adType, String provider);
    public abstract void onInterstitialStarted(String adType, String provider);

    @Override
    public abstract void onInterstitialClicked(String adType, String provider);

    public abstract void onInterstitialClosed(String adType, String provider);

    @Override
    public void onRewardedCompleted(String adProvider, String currencyName, String currencyValue) {

    }
}
