// Stand-in for the myTarget SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with a banner made from the request itself.
package com.my.target.common;

public class MyTargetPrivacy {
    private static Boolean userConsent;

    public static void setUserConsent(boolean consent) { userConsent = consent; }
    public static Boolean getUserConsent() { return userConsent; }
}
