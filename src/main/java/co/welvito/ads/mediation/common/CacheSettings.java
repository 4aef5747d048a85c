package co.welvito.ads.mediation.common;

/**
 * How many ads of a format are kept loaded, and with how many loading threads.
 */
public class CacheSettings {
    private final int cacheSize;
    private final int nthreads0;
    private final int nthreads;

    public CacheSettings(int cacheSize, int nthreads0, int nthreads) {
        this.cacheSize = cacheSize;
        this.nthreads0 = nthreads0;
        this.nthreads = nthreads;
    }

    public int getCacheSize() {
        return cacheSize;
    }
}
