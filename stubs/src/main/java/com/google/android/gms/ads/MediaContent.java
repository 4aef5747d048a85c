// Stand-in for Google Mobile Ads (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with an ad made from the request itself.
package com.google.android.gms.ads;

public class MediaContent {
    private final boolean video;

    public MediaContent(boolean video) {
        this.video = video;
    }

    public boolean hasVideoContent() {
        return video;
    }
}
