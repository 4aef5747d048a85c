// Stand-in for the StartApp SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with ads made from the app id and the request (app id 0 has no ad).
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
