/*
 * Turns a reply body into a BaseResponse from its "status" field, returning null instead of
 * throwing.
 */
package co.welvito.ads.base;

import androidx.annotation.Nullable;

import co.welvito.toolkit.JsonStringDeserialization;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseJsonStringDeserialization implements JsonStringDeserialization<BaseResponse> {

    private static final String STATUS = "status";

    @Override
    @Nullable
    public BaseResponse deserialize(@Nullable String text) {
        if (text == null) {
            return null;
        }

        // Malformed JSON or a missing status key throws JSONException, which is mapped to null;
        // for example {"status":"ok"} yields an ok response.
        try {
            final JSONObject jsonObject = new JSONObject(text);
            String status = jsonObject.getString(STATUS);
            return new BaseResponse(status);
        } catch (JSONException e) {
            return null;
        }
    }
}
