package co.welvito.ads.mediation;

import androidx.annotation.NonNull;

import co.welvito.ads.base.WebServiceCallback;

import org.json.JSONObject;

/**
 * Asks the ad server for the waterfall credentials of a set of formats.
 */
public interface MediationWebService {

    void getCredentials(@NonNull CredentialsRequest request, @NonNull WebServiceCallback<CredentialsResponse> callback);

    void getCredentialsJson(@NonNull CredentialsRequest request, @NonNull WebServiceCallback<JSONObject> callback);

    void getCredentialsRaw(@NonNull CredentialsRequest request, @NonNull WebServiceCallback<String> callback);
}
