package co.welvito.ads.rtb;

/**
 * Result of a {@link NativeAd} load.
 */
public interface NativeAdEventListener {
    void onAdLoad(NativeAdContent nativeAdContent);

    void onAdFailedToLoad(String error);
}
