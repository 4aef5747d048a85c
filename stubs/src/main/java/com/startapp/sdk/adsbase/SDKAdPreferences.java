// Stand-in for the StartApp SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with ads made from the app id and the request (app id 0 has no ad).
package com.startapp.sdk.adsbase;

public class SDKAdPreferences {
    public enum Gender { MALE, FEMALE }
}
