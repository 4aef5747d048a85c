// Stand-in for Google Mobile Ads (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with an ad made from the request itself.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
