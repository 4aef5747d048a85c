/*
 * One media file: its trimmed URL text, null when blank, and its width and height, which VAST sets
 * to 0 when an attribute is absent or not an integer.
 */
package co.welvito.ads.vast;

import androidx.annotation.Nullable;

public class MediaFile {
    @Nullable private final String url;
    private final int width;
    private final int height;

    MediaFile(@Nullable String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
