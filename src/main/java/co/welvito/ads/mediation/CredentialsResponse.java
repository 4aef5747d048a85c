package co.welvito.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.BaseResponse;

import java.util.Objects;

/**
 * <p> Represents the response from the credentials web service.</p>
 */
public class CredentialsResponse extends BaseResponse {

    private boolean isGDPRApplicable;
    private boolean moderate;
    private boolean mute;
    private boolean useInhouse;
    private AdFormatConfig audioAdFormatConfig;
    private AdFormatConfig bannerAdFormatConfig;
    private InterstitialAdFormatConfig imageAdFormatConfig;
    private InterstitialAdFormatConfig interstitialAdFormatConfig;
    private InterstitialAdFormatConfig videoAdFormatConfig;
    private AdFormatConfig nativeAdFormatConfig;
    private RewardAdFormatConfig rewardAdFormatConfig;

    /**
     * Private so instances come only from Builder.build(), which sets every field once; the class
     * has no setters, so a built response does not change afterwards.
     */
    private CredentialsResponse(@NonNull String status) {
        super(status);
    }

    /**
     * <p>Indicates whether the GDPR is applicable for this app ({@code true} or {@code false}).</p>
     * @return <p>Returns {@code true} if the GDPR is applicable for this app, otherwise {@code false}.</p>
     */
    public boolean isGDPRApplicable() {
        return isGDPRApplicable;
    }

    /**
     * <p>Indicates whether the moderate mode is on or off for this app ({@code true} or {@code
     * false}).</p>
     *
     * @return <p>Returns {@code true} if moderate mode is on for this app, otherwise {@code
     * false}.</p>
     */
    public boolean isModerate() {
        return moderate;
    }

    /**
     * <p>Indicates whether ads should be muted.</p>
     *
     * @return <p>Returns {@code true} if ads should be muted, otherwise {@code false}.</p>
     */
    public boolean isMute() {
        return mute;
    }

    /**
     * Indicates whether the house ad (Inhouse Ad) should be used.
     *
     * @return Returns {@code true} if the house ad should be used, otherwise {@code false}
     */
    public boolean isUseInhouse() {
        return useInhouse;
    }

    /**
     * Returns the configuration of the audio ad format.
     *
     * @return audio ad format configuration, or {@code null}.
     */
    @Nullable
    public AdFormatConfig getAudioAdFormatConfig() {
        return audioAdFormatConfig;
    }

    /**
     * Returns the configuration of the banner ad format.
     *
     * @return banner ad format configuration, or {@code null}.
     */
    @Nullable
    public AdFormatConfig getBannerAdFormatConfig() {
        return bannerAdFormatConfig;
    }

    /**
     * Returns the configuration of the image ad format.
     *
     * @return image ad format configuration, or {@code null}.
     */
    @Nullable
    public InterstitialAdFormatConfig getImageAdFormatConfig() {
        return imageAdFormatConfig;
    }

    /**
     * Returns the configuration of the interstitial ad format.
     *
     * @return interstitial ad format configuration, or {@code null}.
     */
    @Nullable
    public InterstitialAdFormatConfig getInterstitialAdFormatConfig() {
        return interstitialAdFormatConfig;
    }

    /**
     * Returns the configuration of the video ad format.
     *
     * @return video ad format configuration, or {@code null}.
     */
    @Nullable
    public InterstitialAdFormatConfig getVideoAdFormatConfig() {
        return videoAdFormatConfig;
    }

    /**
     * Returns the configuration of the native ad format.
     *
     * @return native ad format configuration, or {@code null}.
     */
    @Nullable
    public AdFormatConfig getNativeAdFormatConfig() {
        return nativeAdFormatConfig;
    }

    /**
     * Returns the configuration of the reward ad format.
     *
     * @return reward ad format configuration, or {@code null}.
     */
    @Nullable
    public RewardAdFormatConfig getRewardAdFormatConfig() {
        return rewardAdFormatConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // BaseResponse.equals runs first, so any state it compares, such as what it holds from the
        // status passed to the constructor, must also match.
        if (! super.equals(o)) return false;
        CredentialsResponse that = (CredentialsResponse) o;
        return isGDPRApplicable == that.isGDPRApplicable && moderate == that.moderate
               && mute == that.mute && useInhouse == that.useInhouse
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
        // Hashes super.hashCode() and the same eleven fields that equals compares, so equal
        // responses hash alike; a new field must be added to equals, hashCode and toString
        // together.
        return Objects.hash(super.hashCode(), isGDPRApplicable, moderate, mute, useInhouse, audioAdFormatConfig,
                            bannerAdFormatConfig, imageAdFormatConfig, interstitialAdFormatConfig,
                            videoAdFormatConfig, nativeAdFormatConfig, rewardAdFormatConfig);
    }

    @NonNull @Override public String toString() {
        // Prints one field per line; the status kept by BaseResponse is not part of this text.
        return "CredentialsResponse {" + "\nisGDPRApplicable=" + isGDPRApplicable + "\nmoderate="
               + moderate + "\nmute=" + mute + "\nuseInhouse=" + useInhouse
               + "\naudioAdFormatConfig=" + audioAdFormatConfig + "\nbannerAdFormatConfig="
               + bannerAdFormatConfig + "\nimageAdFormatConfig=" + imageAdFormatConfig
               + "\ninterstitialAdFormatConfig=" + interstitialAdFormatConfig
               + "\nvideoAdFormatConfig=" + videoAdFormatConfig + "\nnativeAdFormatConfig="
               + nativeAdFormatConfig + "\nrewardAdFormatConfig=" + rewardAdFormatConfig + "\n" +
               "}";
    }

    /**
     * <p>Builds instances of type {@link CredentialsResponse}.</p>
     */
    public static class Builder {

        /**
         * The status is the only required value and is fixed at construction; every other setting
         * may be left out.
         */
        private final String status;
        private boolean isGDPRApplicable;
        private boolean moderate;
        private boolean mute;
        private boolean useInhouse;
        private AdFormatConfig audioAdFormatConfig;
        private AdFormatConfig bannerAdFormatConfig;
        /**
         * These four builder fields use "Waterfall" names but fill the image, interstitial, video
         * and reward *AdFormatConfig fields of the response; build() does the mapping.
         */
        private InterstitialAdFormatConfig imageWaterfall;
        private InterstitialAdFormatConfig interstitialWaterfall;
        private InterstitialAdFormatConfig videoWaterfall;
        private AdFormatConfig nativeAdFormatConfig;
        private RewardAdFormatConfig rewardWaterfall;

        /**
         * Until a setter is called, the flags stay false and every format config stays null, so
         * the matching getters return false or null.
         */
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
        public Builder interstitialWaterfall(
                @Nullable InterstitialAdFormatConfig interstitialWaterfall) {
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
            // Each call makes a new response from the current builder values, so the builder can
            // be reused; the config objects are assigned by reference and shared with the builder.
            CredentialsResponse response = new CredentialsResponse(status);
            response.isGDPRApplicable = isGDPRApplicable;
            response.moderate = moderate;
            response.mute = mute;
            response.useInhouse = useInhouse;
            response.audioAdFormatConfig = audioAdFormatConfig;
            response.bannerAdFormatConfig = bannerAdFormatConfig;
            // Mapping from builder to response names: imageWaterfall to imageAdFormatConfig,
            // interstitialWaterfall to interstitialAdFormatConfig, videoWaterfall to
            // videoAdFormatConfig, rewardWaterfall to rewardAdFormatConfig.
            response.imageAdFormatConfig = imageWaterfall;
            response.interstitialAdFormatConfig = interstitialWaterfall;
            response.videoAdFormatConfig = videoWaterfall;
            response.nativeAdFormatConfig = nativeAdFormatConfig;
            response.rewardAdFormatConfig = rewardWaterfall;

            return response;
        }
    }
}
