package co.welvito.ads.vast;

import androidx.annotation.Nullable;

public class VideoClicks {
    @Nullable private final String clickThrough;

    VideoClicks(@Nullable String clickThrough) {
        this.clickThrough = clickThrough;
    }

    /**
     * The page a click on the video opens.
     */
    @Nullable
    public String getClickThrough() {
        return clickThrough;
    }
}
