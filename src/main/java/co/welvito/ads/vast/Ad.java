package co.welvito.ads.vast;

import androidx.annotation.Nullable;

/**
 * One VAST ad: a wrapper that points at another VAST document, or an inline ad.
 */
public class Ad {
    @Nullable private final Wrapper wrapper;
    @Nullable private final InLine inLine;

    Ad(@Nullable Wrapper wrapper, @Nullable InLine inLine) {
        this.wrapper = wrapper;
        this.inLine = inLine;
    }

    @Nullable
    public Wrapper getWrapper() {
        return wrapper;
    }

    @Nullable
    public InLine getInLine() {
        return inLine;
    }
}
