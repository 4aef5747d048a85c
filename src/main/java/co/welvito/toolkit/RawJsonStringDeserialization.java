package co.welvito.toolkit;

import androidx.annotation.Nullable;

/**
 * Hands the text on as it came.
 */
public class RawJsonStringDeserialization implements JsonStringDeserialization<String> {
    @Nullable
    @Override
    public String deserialize(@Nullable String text) {
        return text;
    }
}
