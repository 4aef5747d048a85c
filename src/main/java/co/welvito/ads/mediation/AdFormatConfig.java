/*
 * Pairs an ad format's use_inhouse flag with its list of network configs, kept in the order given.
 * The list is stored and returned by reference, and equality compares the flag and then the list
 * element by element through AdNetworkConfig.equals.
 */
package co.welvito.ads.mediation;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

public class AdFormatConfig {
    private final boolean useInhouse;
    private final List<AdNetworkConfig> adNetworksConfigs;

    public AdFormatConfig(boolean useInhouse, @NonNull List<AdNetworkConfig> adNetworksConfigs) {
        this.useInhouse = useInhouse;
        this.adNetworksConfigs = adNetworksConfigs;
    }

    public boolean isUseInhouse() {
        return useInhouse;
    }

    @NonNull
    public List<AdNetworkConfig> getAdNetworksConfigs() {
        return adNetworksConfigs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdFormatConfig adFormatConfig = (AdFormatConfig) o;
        return useInhouse == adFormatConfig.useInhouse &&
                adNetworksConfigs.equals(adFormatConfig.adNetworksConfigs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(useInhouse, adNetworksConfigs);
    }
}
