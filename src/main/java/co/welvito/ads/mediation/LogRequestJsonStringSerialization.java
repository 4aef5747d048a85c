/*
 * Turns a LogRequest into a JSON string by putting each log's toJson object, in list order, into a
 * "logs" array.
 */
package co.welvito.ads.mediation;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a log upload: {"logs":[{...},...]}.
 */
public class LogRequestJsonStringSerialization {

    @NonNull
    public String serialize(@NonNull LogRequest request) {
        JSONArray logs = new JSONArray();
        try {
            for (SdkLog log : request.getLogs()) {
                logs.put(log.toJson());
            }
            return new JSONObject().put("logs", logs).toString();
        } catch (JSONException e) {
            // A log that fails to convert fails the whole body rather than sending a partial
            // batch.
            throw new IllegalStateException(e);
        }
    }
}
