/*
 * One VAST creative, of which only the Linear part is kept; it is null when the element had none.
 */
package co.welvito.ads.vast;

import androidx.annotation.Nullable;

public class Creative {
    @Nullable private final Linear linear;

    Creative(@Nullable Linear linear) {
        this.linear = linear;
    }

    @Nullable
    public Linear getLinear() {
        return linear;
    }
}
