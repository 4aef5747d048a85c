package co.welvito.ads.mediation.adbanner;

/**
 * Events a banner reports to the app. A single network's failure is reported separately from
 * failure of the whole mediation period.
 */
public interface BannerListener {
    /**
     * Fires when banner AdView is successfully loaded
     */
    void onBannerLoad();

    /**
     * Fires when banner can't load ad from a certain SDK provider
     * @param networkName - name of SDK provider
     */
    void onBannerFailedToLoadProvider(String networkName);

    /**
     * Fires when banner AdView can't load ad for whole mediation period
     */
    void onBannerFailedToLoad();

    /**
     * Fires when user clicks on banner
     */
    void onBannerClicked();
}
