/*
 * Extends the base format config with three integer settings, a cache size and the counts nthreads
 * and nthreads0, all fixed at construction. Equality and hash combine the base class's result with
 * these three values, so two configs match only when the base fields and all three integers match.
 */
package co.welvito.ads.mediation;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

/**
 * Waterfall of a full-screen format, with its cache size and loading thread counts.
 */
public class InterstitialAdFormatConfig extends AdFormatConfig {
    private final int cacheSize;
    private final int nthreads;
    private final int nthreads0;

    public InterstitialAdFormatConfig(boolean useInhouse, @NonNull List<AdNetworkConfig> adNetworksConfigs,
                                      int cacheSize, int nthreads, int nthreads0) {
        super(useInhouse, adNetworksConfigs);
        this.cacheSize = cacheSize;
        this.nthreads = nthreads;
        this.nthreads0 = nthreads0;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public int getNthreads() {
        return nthreads;
    }

    public int getNthreads0() {
        return nthreads0;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        InterstitialAdFormatConfig that = (InterstitialAdFormatConfig) o;
        return cacheSize == that.cacheSize && nthreads == that.nthreads && nthreads0 == that.nthreads0;
    }

    @Override
    public int hashCode() {
        // Mixing in super.hashCode keeps the hash consistent with equals, which also defers to the
        // base first.
        return Objects.hash(super.hashCode(), cacheSize, nthreads, nthreads0);
    }
}
