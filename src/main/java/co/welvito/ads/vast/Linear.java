/*
 * A linear creative: its media files in document order and its click data. VAST.parseLinear gives
 * an empty list when MediaFiles is absent and null VideoClicks when that element is missing.
 */
package co.welvito.ads.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class Linear {
    @NonNull private final List<MediaFile> mediaFiles;
    @Nullable private final VideoClicks videoClicks;

    Linear(@NonNull List<MediaFile> mediaFiles, @Nullable VideoClicks videoClicks) {
        this.mediaFiles = mediaFiles;
        this.videoClicks = videoClicks;
    }

    @NonNull
    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    @Nullable
    public VideoClicks getVideoClicks() {
        return videoClicks;
    }
}
