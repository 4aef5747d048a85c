package co.welvito.ads.mediation;

import androidx.annotation.NonNull;

/**
 * The ad formats whose waterfalls can be requested, by their wire names.
 */
public enum AdFormat {
    AUDIO(AdType.AUDIO),
    BANNER(AdType.BANNER),
    IMAGE(AdType.IMAGE),
    INTERSTITIAL(AdType.INTERSTITIAL),
    NATIVE(AdType.NATIVE),
    REWARD(AdType.REWARDED),
    VIDEO(AdType.VIDEO);

    @NonNull
    private final String name;

    AdFormat(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public String getName() {
        return name;
    }
}
