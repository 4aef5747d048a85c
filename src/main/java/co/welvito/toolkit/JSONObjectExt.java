/*
 * Static readers over org.json that accept a null object: the string readers then return the
 * fallback, and the number readers return 0.
 */
package co.welvito.toolkit;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Null-safe readers: a null object, a missing key or a JSON null give the fallback.
 */
public final class JSONObjectExt {

    private JSONObjectExt() {
    }

    @Nullable
    public static String optString(@Nullable JSONObject object, String key) {
        return optString(object, key, null);
    }

    public static String optString(@Nullable JSONObject object, String key, String fallback) {
        // isNull is also true for a missing key, so both cases return the fallback before
        // optString runs.
        if (object == null || object.isNull(key)) {
            return fallback;
        }
        return object.optString(key, fallback);
    }

    public static int optInt(@Nullable JSONObject object, String key) {
        return object == null ? 0 : object.optInt(key);
    }

    public static double optDouble(@Nullable JSONObject object, String key) {
        // The explicit 0 fallback matters, because the one-argument optDouble yields NaN for a
        // missing key.
        return object == null ? 0 : object.optDouble(key, 0);
    }
}
