// Stand-in for the myTarget SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with a banner made from the request itself.
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public class NativePromoBanner {
    private final String title;
    private final String description;
    private final ImageData icon;
    private final ImageData image;
    private final String ctaText;
    private final float rating;

    public NativePromoBanner(String title, String description, ImageData icon, ImageData image, String ctaText, float rating) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.image = image;
        this.ctaText = ctaText;
        this.rating = rating;
    }

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public ImageData getIcon() { return icon; }
    public ImageData getImage() { return image; }
    public String getCtaText() { return ctaText; }
    public float getRating() { return rating; }
}
