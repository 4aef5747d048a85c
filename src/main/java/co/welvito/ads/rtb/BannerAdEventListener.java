package co.welvito.ads.rtb;

/**
 * Events of a {@link BannerAdView}.
 */
public interface BannerAdEventListener {
    /**
     * @param providerId the id of the provider that served the ad
     */
    void onAdLoad(int providerId);

    void onAdFailedToLoad(String error);

    void onAdClicked();
}
