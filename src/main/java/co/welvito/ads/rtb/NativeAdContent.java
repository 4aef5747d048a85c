/*
 * Immutable holder of one native ad's parts, set once through the constructor and read through
 * getters. NativeAd builds it from the JSON in the ad's HTML field, so a field the server left out
 * arrives as whatever the optString or optInt helper yields for a missing key.
 */
package co.welvito.ads.rtb;

import androidx.annotation.Nullable;

/**
 * The parts of a native ad as the server sent them.
 */
public class NativeAdContent {
    @Nullable private final String title;
    @Nullable private final String description;
    @Nullable private final String iconUrl;
    /**
     * Sizes are stored as given with no range check, so zero or negative values pass straight
     * through to the reader.
     */
    private final int iconWidth;
    private final int iconHeight;
    @Nullable private final String imageUrl;
    private final int imageWidth;
    private final int imageHeight;
    @Nullable private final String clickUrl;
    /**
     * NativeAd fills this from the Ad's impression rather than from the native JSON.
     */
    @Nullable private final String impressionUrl;

    /**
     * Strings and ints alternate in this list, so swapping two arguments of the same type, such as
     * a width and a height, still compiles.
     */
    public NativeAdContent(@Nullable String title, @Nullable String description,
                           @Nullable String iconUrl, int iconWidth, int iconHeight,
                           @Nullable String imageUrl, int imageWidth, int imageHeight,
                           @Nullable String clickUrl, @Nullable String impressionUrl) {
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.imageUrl = imageUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.clickUrl = clickUrl;
        this.impressionUrl = impressionUrl;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    @Nullable
    public String getClickUrl() {
        return clickUrl;
    }

    @Nullable
    public String getImpressionUrl() {
        return impressionUrl;
    }
}
