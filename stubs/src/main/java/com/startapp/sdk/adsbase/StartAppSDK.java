// Stand-in for the StartApp SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with ads made from the app id and the request (app id 0 has no ad).
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {
    private static String appId;

    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
        StartAppSDK.appId = appId;
    }

    /** The app id of the last init, which the loads serve. */
    public static String getAppId() { return appId; }
}
