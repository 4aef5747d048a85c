/*
 * An inline VAST ad reduced to its creatives in document order and its non-blank Error texts;
 * VAST.parseInLine always supplies both lists, possibly empty.
 */
package co.welvito.ads.vast;

import androidx.annotation.NonNull;

import java.util.List;

public class InLine {
    @NonNull private final List<Creative> creatives;
    @NonNull private final List<String> errors;

    InLine(@NonNull List<Creative> creatives, @NonNull List<String> errors) {
        this.creatives = creatives;
        this.errors = errors;
    }

    @NonNull
    public List<Creative> getCreatives() {
        return creatives;
    }

    @NonNull
    public List<String> getErrors() {
        return errors;
    }
}
