/*
 * Holds the mediation settings that come back with a status: four flags and one config for each ad
 * format (audio, banner, image, interstitial, video, native, reward). A response can be made only
 * through the nested Builder, because the constructor is private. The builder collects values
 * through chained setters, and build() copies them into a new response. Since the fields have no
 * setters, nothing in this class changes a response after it is built. equals and hashCode cover
 * the base-class state plus every field here, so two responses match only when all values agree.
 */
package co.welvito.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.BaseResponse;

import java.util.Objects;

public class CredentialsResponse extends BaseResponse {

    /**
     * A flag the builder never set stays false, because boolean fields start false and build()
     * copies the builder's values as they are.
     */
    private boolean isGDPRApplicable;
    private boolean moderate;
    private boolean mute;
    private boolean useInhouse;
    /**
     * Each format config stays null unless its builder setter supplied one, and the getters return
     * that null as is, so callers must check every config before using it.
     */
    private AdFormatConfig audioAdFormatConfig;
    private AdFormatConfig bannerAdFormatConfig;
    /**
     * Image, interstitial and video all use InterstitialAdFormatConfig, reward has
     * RewardAdFormatConfig, and audio, banner and native use the plain AdFormatConfig.
     */
    private InterstitialAdFormatConfig imageAdFormatConfig;
    private InterstitialAdFormatConfig interstitialAdFormatConfig;
    private InterstitialAdFormatConfig videoAdFormatConfig;
    private AdFormatConfig nativeAdFormatConfig;
    private RewardAdFormatConfig rewardAdFormatConfig;

    /**
     * Private, so only Builder.build() creates a response and sets the fields right after this
     * call; the status is passed to the base class.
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
        // Comparing getClass() instead of using instanceof means a subclass instance never equals
        // a CredentialsResponse, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        // The base-class state is compared first; if it differs, the fields below are never
        // examined.
        if (!super.equals(o)) return false;
        CredentialsResponse that = (CredentialsResponse) o;
        // Configs are compared with Objects.equals, so two nulls count as equal, while a null
        // against a non-null config does not.
        return isGDPRApplicable == that.isGDPRApplicable
                && moderate == that.moderate
                && mute == that.mute
                && useInhouse == that.useInhouse
                && Objects.equals(audioAdFormatConfig, that.audioAdFormatConfig)
                && Objects.equals(bannerAdFormatConfig, that.bannerAdFormatConfig)
                && Objects.equals(imageAdFormatConfig, that.imageAdFormatConfig)
                && Objects.equals(interstitialAdFormatConfig, that.interstitialAdFormatConfig)
                && Objects.equals(videoAdFormatConfig, that.videoAdFormatConfig)
                && Objects.equals(nativeAdFormatConfig, that.nativeAdFormatConfig)
                && Objects.equals(rewardAdFormatConfig, that.rewardAdFormatConfig);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the values that equals compares, including the base-class hash, so equal
        // responses always get equal hash codes.
        return Objects.hash(super.hashCode(), isGDPRApplicable, moderate, mute, useInhouse, audioAdFormatConfig,
                bannerAdFormatConfig, imageAdFormatConfig, interstitialAdFormatConfig, videoAdFormatConfig,
                nativeAdFormatConfig, rewardAdFormatConfig);
    }

    /**
     * A mutable collector: the status is fixed in the constructor, and every other value can be
     * set in any order, or not at all, before build().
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
         * The image, interstitial, video and reward builder fields have Waterfall names, but
         * build() stores them in the response fields named AdFormatConfig.
         */
        private InterstitialAdFormatConfig imageWaterfall;
        private InterstitialAdFormatConfig interstitialWaterfall;
        private InterstitialAdFormatConfig videoWaterfall;
        private AdFormatConfig nativeAdFormatConfig;
        private RewardAdFormatConfig rewardWaterfall;

        public Builder(@NonNull String status) {
            this.status = status;
        }

        @NonNull
        public Builder isGDPRApplicable(boolean isGDPRApplicable) {
            this.isGDPRApplicable = isGDPRApplicable;
            return this;
        }

        @NonNull
        public Builder moderate(boolean moderate) {
            this.moderate = moderate;
            return this;
        }

        @NonNull
        public Builder mute(boolean mute) {
            this.mute = mute;
            return this;
        }

        @NonNull
        public Builder useInhouse(boolean useInhouse) {
            this.useInhouse = useInhouse;
            return this;
        }

        /**
         * All the format setters end in Waterfall even though they fill config fields. Passing
         * null clears a value set earlier.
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
            CredentialsResponse response = new CredentialsResponse(status);
            response.isGDPRApplicable = isGDPRApplicable;
            response.moderate = moderate;
            response.mute = mute;
            response.useInhouse = useInhouse;
            response.audioAdFormatConfig = audioAdFormatConfig;
            response.bannerAdFormatConfig = bannerAdFormatConfig;
            response.imageAdFormatConfig = imageWaterfall;
            response.interstitialAdFormatConfig = interstitialWaterfall;
            response.videoAdFormatConfig = videoWaterfall;
            response.nativeAdFormatConfig = nativeAdFormatConfig;
            response.rewardAdFormatConfig = rewardWaterfall;
            return response;
        }
    }
}
