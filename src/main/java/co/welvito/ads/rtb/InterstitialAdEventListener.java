package co.welvito.ads.rtb;

/**
 * Events of an {@link InterstitialAd}, its video and rewarded kinds.
 */
public interface InterstitialAdEventListener {
    /**
     * @param providerId the id of the provider that served the ad
     */
    void onAdLoadSuccess(int providerId);

    void onAdLoadFailure(String error);

    void onAdShow();

    void onAdShowFailed();

    void onAdClick();

    void onAdClose();

    /**
     * Rewarded video only: the reward is earned.
     */
    void onAdRewardComplete();
}
