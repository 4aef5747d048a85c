package co.welvito.toolkit;

import androidx.annotation.Nullable;

/**
 * Turns a reply's text into a value; null means the text was not acceptable.
 */
public interface JsonStringDeserialization<T> {
    @Nullable
    T deserialize(@Nullable String text);
}
