package co.welvito.ads.inhouse;

/**
 * Events of an in-house {@link InterstitialAd}.
 */
public interface InterstitialAdEventListener {
    /**
     * @param adIndex the position of the loaded ad among the kept in-house ads
     */
    void onAdLoadSuccess(int adIndex);

    void onAdLoadFailure(String error);

    void onAdShow();

    void onAdShowFailed();

    void onAdClick();

    void onAdClose();

    /**
     * A rewarded in-house ad was watched and closed.
     */
    void onAdRewardComplete();
}
