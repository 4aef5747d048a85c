// Stand-in for Google Mobile Ads (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with an ad made from the request itself.
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import com.google.android.gms.ads.MediaContent;

import java.util.List;

/**
 * Unlike the Google Mobile Ads NativeAd, which is abstract and comes from a loader, this stub is a
 * plain class built directly from its fields.
 */
public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Uri uri;

        public Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    private final String headline;
    private final String body;
    private final String callToAction;
    private final Image icon;
    private final List<Image> images;
    private final Double starRating;
    private final MediaContent mediaContent;

    public NativeAd(String headline, String body, String callToAction, Image icon, List<Image> images,
                    Double starRating, MediaContent mediaContent) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.images = images;
        this.starRating = starRating;
        this.mediaContent = mediaContent;
    }

    public String getHeadline() { return headline; }
    public String getBody() { return body; }
    public String getCallToAction() { return callToAction; }
    public Image getIcon() { return icon; }
    public List<Image> getImages() { return images; }
    public Double getStarRating() { return starRating; }
    public MediaContent getMediaContent() { return mediaContent; }
}
