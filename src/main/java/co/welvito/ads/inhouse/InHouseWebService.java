/*
 * A contract for fetching in-house ads, answered asynchronously through the callback with the
 * parsed response.
 */
package co.welvito.ads.inhouse;

import androidx.annotation.NonNull;

import co.welvito.ads.base.WebServiceCallback;

import org.json.JSONObject;

/**
 * Fetches the app's in-house ads: {"status":"ok","ads":{"<format>":[{...}, ...]}}.
 */
public interface InHouseWebService {
    void getAds(@NonNull String[] formats, boolean gdprConsent, @NonNull WebServiceCallback<JSONObject> callback);
}
