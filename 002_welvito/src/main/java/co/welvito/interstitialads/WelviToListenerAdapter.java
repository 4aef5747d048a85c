/*
 * Turns interstitial listener callbacks into the base class's generic events (load success, start,
 * click, close, load fail, reward), dropping the ad type and provider arguments.
 */
package co.welvito.interstitialads;

public class WelviToListenerAdapter extends SingleListenerAdapterBase implements InterstitialListener {
    /**
     * The protected constructor and static instance field suggest access through a single shared
     * instance.
     */
    protected static SingleListenerAdapterBase instance;

    private boolean isInitialized = false;

    protected WelviToListenerAdapter() {}

    public void setIsInitialized() { isInitialized = true;}
    public boolean isInitialized() { return isInitialized; }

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
        // Show failures are not forwarded, and false is returned.
        return false;
    }

    @Override
    public void onRewardedCompleted(String adProvider, String currencyName, String currencyValue) { rewardComplete(); }

}
