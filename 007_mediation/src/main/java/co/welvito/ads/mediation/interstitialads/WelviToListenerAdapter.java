/*
 * Adapts interstitial listener callbacks onto the single-listener base: load success, start,
 * click, close, load failure and reward completion each forward to the matching inherited method,
 * dropping the ad type and provider arguments. It also keeps a one-way initialization flag that
 * nothing here resets.
 */
package co.welvito.ads.mediation.interstitialads;

public class WelviToListenerAdapter extends SingleListenerAdapterBase implements InterstitialListener {
    protected static SingleListenerAdapterBase instance;
    private boolean isInitialized = false;

    protected WelviToListenerAdapter() {
    }

    public void setIsInitialized() {
        isInitialized = true;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void onFirstInterstitialLoad(String adType, String provider) {
        loadSuccess();
    }

    @Override
    public void onInterstitialStarted(String adType, String provider) {
        start();
    }

    @Override
    public void onInterstitialClicked(String adType, String provider) {
        click();
    }

    @Override
    public void onInterstitialClosed(String adType, String provider) {
        close();
    }

    @Override
    public void onInterstitialFailLoad(String adType, String error) {
        loadFail(error);
    }

    @Override
    public boolean onInterstitialFailedToShow(String adType) {
        return false;
    }

    @Override
    public void onRewardedCompleted(String adProvider, String currencyName, String currencyValue) {
        rewardComplete();
    }
}
