/*
 * Holds the parsed reply to a credentials request: four boolean switches and one optional config
 * per ad format, on top of the status kept by BaseResponse. The constructor is private, so the
 * only way to get an instance is the nested Builder. The Builder collects values through chained
 * setters and copies them field by field in build(). This class offers no setters of its own.
 * Equality, hashing and toString all combine the superclass state with every field declared here.
 */
package co.welvito.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.BaseResponse;

import java.util.Objects;

public class CredentialsResponse extends BaseResponse {

    /**
     * Any boolean never set on the Builder arrives here as false.
     */
    private boolean isGDPRApplicable;
    private boolean moderate;
    private boolean mute;
    private boolean useInhouse;
    private AdFormatConfig audioAdFormatConfig;
    private AdFormatConfig bannerAdFormatConfig;
    /**
     * Image, interstitial and video share the InterstitialAdFormatConfig type, reward has its own
     * type, and audio, banner and native use the plain AdFormatConfig.
     */
    private InterstitialAdFormatConfig imageAdFormatConfig;
    private InterstitialAdFormatConfig interstitialAdFormatConfig;
    private InterstitialAdFormatConfig videoAdFormatConfig;
    private AdFormatConfig nativeAdFormatConfig;
    private RewardAdFormatConfig rewardAdFormatConfig;

    /**
     * Private so the Builder is the only way in; the status goes to BaseResponse, which
     * CredentialsService later checks through isStatusOk and getStatus.
     */
    private CredentialsResponse(@NonNull String status) {
        super(status);
    }

    public boolean isGDPRApplicable() {
        return isGDPRApplicable;
    }

    public boolean isModerate() {
        return moderate;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isUseInhouse() {
        return useInhouse;
    }

    @Nullable
    public AdFormatConfig getAudioAdFormatConfig() {
        return audioAdFormatConfig;
    }

    @Nullable
    public AdFormatConfig getBannerAdFormatConfig() {
        return bannerAdFormatConfig;
    }

    @Nullable
    public InterstitialAdFormatConfig getImageAdFormatConfig() {
        return imageAdFormatConfig;
    }

    @Nullable
    public InterstitialAdFormatConfig getInterstitialAdFormatConfig() {
        return interstitialAdFormatConfig;
    }

    @Nullable
    public InterstitialAdFormatConfig getVideoAdFormatConfig() {
        return videoAdFormatConfig;
    }

    @Nullable
    public AdFormatConfig getNativeAdFormatConfig() {
        return nativeAdFormatConfig;
    }

    @Nullable
    public RewardAdFormatConfig getRewardAdFormatConfig() {
        return rewardAdFormatConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes rather than using instanceof means a subclass instance never
        // equals a plain CredentialsResponse, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        // Status equality is settled by BaseResponse first; only then are the fields here
        // compared.
        if (!super.equals(o)) return false;
        CredentialsResponse that = (CredentialsResponse) o;
        // Configs go through Objects.equals, so two nulls count as equal and otherwise each
        // config's own equals decides.
        return isGDPRApplicable == that.isGDPRApplicable &&
                moderate == that.moderate &&
                mute == that.mute &&
                useInhouse == that.useInhouse &&
                Objects.equals(audioAdFormatConfig, that.audioAdFormatConfig) &&
                Objects.equals(bannerAdFormatConfig, that.bannerAdFormatConfig) &&
                Objects.equals(imageAdFormatConfig, that.imageAdFormatConfig) &&
                Objects.equals(interstitialAdFormatConfig, that.interstitialAdFormatConfig) &&
                Objects.equals(videoAdFormatConfig, that.videoAdFormatConfig) &&
                Objects.equals(nativeAdFormatConfig, that.nativeAdFormatConfig) &&
                Objects.equals(rewardAdFormatConfig, that.rewardAdFormatConfig);
    }

    @Override
    public int hashCode() {
        // Hashes the same values equals compares, with the superclass hash first, so equal
        // responses hash alike. A new field has to be added to equals, hashCode and toString
        // together to keep them consistent.
        return Objects.hash(super.hashCode(), isGDPRApplicable, moderate, mute, useInhouse, audioAdFormatConfig,
                bannerAdFormatConfig, imageAdFormatConfig, interstitialAdFormatConfig, videoAdFormatConfig,
                nativeAdFormatConfig, rewardAdFormatConfig);
    }

    @NonNull
    @Override
    public String toString() {
        // Prints one field per line; a null config shows as the text null. The status held by
        // BaseResponse is not printed here.
        return "CredentialsResponse {"
                + "\nisGDPRApplicable=" + isGDPRApplicable
                + "\nmoderate=" + moderate
                + "\nmute=" + mute
                + "\nuseInhouse=" + useInhouse
                + "\naudioAdFormatConfig=" + audioAdFormatConfig
                + "\nbannerAdFormatConfig=" + bannerAdFormatConfig
                + "\nimageAdFormatConfig=" + imageAdFormatConfig
                + "\ninterstitialAdFormatConfig=" + interstitialAdFormatConfig
                + "\nvideoAdFormatConfig=" + videoAdFormatConfig
                + "\nnativeAdFormatConfig=" + nativeAdFormatConfig
                + "\nrewardAdFormatConfig=" + rewardAdFormatConfig
                + "\n}";
    }

    /**
     * Collects values before a response exists. The status is fixed at construction, and every
     * other value is optional, defaulting to false or null.
     */
    public static class Builder {

        private final String status;

        private boolean isGDPRApplicable;
        private boolean moderate;
        private boolean mute;
        private boolean useInhouse;
        private AdFormatConfig audioAdFormatConfig;
        private AdFormatConfig bannerAdFormatConfig;
        /**
         * These four fields carry waterfall names, but build() copies them into the matching
         * AdFormatConfig fields of the response.
         */
        private InterstitialAdFormatConfig imageWaterfall;
        private InterstitialAdFormatConfig interstitialWaterfall;
        private InterstitialAdFormatConfig videoWaterfall;
        private AdFormatConfig nativeAdFormatConfig;
        private RewardAdFormatConfig rewardWaterfall;

        public Builder(@NonNull String status) {
            this.status = status;
        }

        /**
         * Each setter returns this so calls can be chained; calling the same setter twice keeps
         * the last value.
         */
        @NonNull
        public CredentialsResponse.Builder isGDPRApplicable(boolean isGDPRApplicable) {
            this.isGDPRApplicable = isGDPRApplicable;
            return this;
        }

        @NonNull
        public CredentialsResponse.Builder moderate(boolean moderate) {
            this.moderate = moderate;
            return this;
        }

        @NonNull
        public CredentialsResponse.Builder mute(boolean mute) {
            this.mute = mute;
            return this;
        }

        @NonNull
        public CredentialsResponse.Builder useInhouse(boolean useInhouse) {
            this.useInhouse = useInhouse;
            return this;
        }

        /**
         * The waterfall-named setters fill the format config slots, and passing null clears a
         * value set earlier.
         */
        @NonNull
        public Builder audioWaterfall(@Nullable AdFormatConfig audioAdFormatConfig) {
            this.audioAdFormatConfig = audioAdFormatConfig;
            return this;
        }

        @NonNull
        public Builder bannerWaterfall(@Nullable AdFormatConfig bannerAdFormatConfig) {
            this.bannerAdFormatConfig = bannerAdFormatConfig;
            return this;
        }

        @NonNull
        public Builder imageWaterfall(@Nullable InterstitialAdFormatConfig imageWaterfall) {
            this.imageWaterfall = imageWaterfall;
            return this;
        }

        @NonNull
        public Builder interstitialWaterfall(@Nullable InterstitialAdFormatConfig interstitialWaterfall) {
            this.interstitialWaterfall = interstitialWaterfall;
            return this;
        }

        @NonNull
        public Builder videoWaterfall(@Nullable InterstitialAdFormatConfig videoWaterfall) {
            this.videoWaterfall = videoWaterfall;
            return this;
        }

        @NonNull
        public Builder nativeWaterfall(@Nullable AdFormatConfig nativeAdFormatConfig) {
            this.nativeAdFormatConfig = nativeAdFormatConfig;
            return this;
        }

        @NonNull
        public Builder rewardWaterfall(@Nullable RewardAdFormatConfig rewardWaterfall) {
            this.rewardWaterfall = rewardWaterfall;
            return this;
        }

        @NonNull
        public CredentialsResponse build() {
            // Makes a new response on every call, so one Builder can produce several responses.
            // The config objects are assigned by reference, so those responses share them.
            CredentialsResponse response = new CredentialsResponse(status);
            response.isGDPRApplicable = isGDPRApplicable;
            response.moderate = moderate;
            response.mute = mute;
            response.useInhouse = useInhouse;
            response.audioAdFormatConfig = audioAdFormatConfig;
            response.bannerAdFormatConfig = bannerAdFormatConfig;
            // This is where the waterfall-named builder fields land. For example, what
            // imageWaterfall was given is what getImageAdFormatConfig returns.
            response.imageAdFormatConfig = imageWaterfall;
            response.interstitialAdFormatConfig = interstitialWaterfall;
            response.videoAdFormatConfig = videoWaterfall;
            response.nativeAdFormatConfig = nativeAdFormatConfig;
            response.rewardAdFormatConfig = rewardWaterfall;
            return response;
        }

    }

}
