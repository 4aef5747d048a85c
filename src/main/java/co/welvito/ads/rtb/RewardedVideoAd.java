package co.welvito.ads.rtb;

import android.content.Context;

import androidx.annotation.NonNull;

import co.welvito.ads.base.SdkPlugin;

public class RewardedVideoAd extends VideoAd {

    public RewardedVideoAd(Context context, String key, String options, SdkPlugin sdkPlugin) {
        super(context, key, options, sdkPlugin);
    }

    @Override
    @NonNull
    RtbAdRequest.Builder createUriBuilder(@NonNull Context context) {
        // Requests the "reward" format instead of VideoAd's "video".
        return new RtbAdRequest.Builder("reward");
    }

    /**
     * Rewarded video uses no skip timer.
     */
    @Override
    void startSkipTimer() {
    }

    /**
     * The reward is reported before the close notification, when the video view ends and allows
     * closing; a click, which also allows closing, earns none.
     */
    @Override
    public void onAdCanBeClosed() {
        rewardComplete();
        super.onAdCanBeClosed();
    }

    /**
     * internal usage
     */
    void rewardComplete() {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdRewardComplete();
        }
    }

}
