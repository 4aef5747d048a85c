package co.welvito.toolkit;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the text as a JSON object; null text or invalid JSON gives null.
 */
public class JsonObjectJsonStringDeserialization implements JsonStringDeserialization<JSONObject> {
    @Nullable
    @Override
    public JSONObject deserialize(@Nullable String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
