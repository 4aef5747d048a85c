// Stand-in for the MoPub SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each request at once with an ad made from the request itself.
package com.mopub.nativeads;

public class NativeAd {
    private final BaseNativeAd baseNativeAd;

    public NativeAd(BaseNativeAd baseNativeAd) {
        this.baseNativeAd = baseNativeAd;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }
}
