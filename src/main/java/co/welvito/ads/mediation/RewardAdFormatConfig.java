/*
 * Extends the interstitial waterfall with a RewardSettings value, which takes part in equality and
 * hashing beside the inherited fields.
 */
package co.welvito.ads.mediation;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

/**
 * Waterfall of the rewarded format, with its reward settings.
 */
public class RewardAdFormatConfig extends InterstitialAdFormatConfig {
    @NonNull
    private final RewardSettings settings;

    public RewardAdFormatConfig(boolean useInhouse, @NonNull List<AdNetworkConfig> adNetworksConfigs,
                                int cacheSize, int nthreads, int nthreads0, @NonNull RewardSettings settings) {
        super(useInhouse, adNetworksConfigs, cacheSize, nthreads, nthreads0);
        this.settings = settings;
    }

    @NonNull
    public RewardSettings getSettings() {
        return settings;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals runs first, so the cast is reached only once the parent's checks pass;
        // settings is annotated non-null and compared directly.
        return super.equals(o) && settings.equals(((RewardAdFormatConfig) o).settings);
    }

    @Override
    public int hashCode() {
        // Mixes the parent's hash with the settings, so configs that differ only in reward
        // settings usually hash apart.
        return Objects.hash(super.hashCode(), settings);
    }
}
