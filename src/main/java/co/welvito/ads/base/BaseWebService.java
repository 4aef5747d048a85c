/*
 * Shared base for web service clients: it builds request URIs and Basic authorization headers, and
 * runs requests through the HTTP client, turning each reply into a typed result or a
 * WebServiceError on the caller's callback. The configuration provider is handed to subclasses
 * through getSdkConfig, so they can fetch the SDK configuration before building a request.
 */
package co.welvito.ads.base;

import android.net.Uri;

import androidx.annotation.NonNull;

import co.welvito.http.Callback;
import co.welvito.http.HttpClient;
import co.welvito.http.Request;
import co.welvito.http.Response;
import co.welvito.toolkit.Base64Ext;
import co.welvito.toolkit.JsonStringDeserialization;

public abstract class BaseWebService<T extends SdkConfig> {
    protected static final String API_VERSION = "4";
    protected static final String PATH_SDK = "sdk";
    /**
     * Evaluates to "v4"; changing API_VERSION changes the path of every request.
     */
    protected static final String PATH_VER = "v" + API_VERSION;
    protected static final String PARAM_PLATFORM = "platform";
    protected static final String PARAM_BUNDLE = "bundle";
    protected static final String PARAM_VERSION = "version";
    protected static final String PARAM_FORMAT = "format";
    protected static final String PARAM_ADID = "adid";
    protected static final String PARAM_GDPR_CONSENT = "gdpr_consent";

    protected static final String HEADER_AUTHORIZATION = "Authorization";

    @NonNull
    private final HttpClient httpClient;
    @NonNull
    private final SdkConfigProvider<T> sdkConfigProvider;

    public BaseWebService(@NonNull HttpClient httpClient,
                          @NonNull SdkConfigProvider<T> sdkConfigProvider) {
        this.httpClient = httpClient;
        this.sdkConfigProvider = sdkConfigProvider;
    }

    @NonNull
    protected final HttpClient getHttpClient() {
        return httpClient;
    }

    protected final void getSdkConfig(@NonNull SdkConfigProvider.Listener<T> listener) {
        sdkConfigProvider.get(listener);
    }

    @NonNull
    protected final Uri.Builder createBaseUriBuilder() {
        return new Uri.Builder()
                .scheme(WebServiceConfig.SCHEME)
                .encodedAuthority(WebServiceConfig.HOST)
                .appendPath(PATH_SDK)
                .appendPath(PATH_VER);
    }

    /**
     * Returns "Basic " followed by the Base64Ext encoding of the key, for the Authorization
     * header.
     */
    @NonNull
    protected final String getAuthorizationToken(@NonNull final String key) {
        return "Basic " + Base64Ext.encode(key);
    }

    protected final <ResponseType> void executeRequest(
            @NonNull Request request,
            @NonNull final WebServiceCallback<ResponseType> callback,
            @NonNull final JsonStringDeserialization<ResponseType> parser) {

        httpClient.executeAsync(request, new Callback() {
            @Override
            public void onSuccess(@NonNull Response response) {
                // The parser may return null for a missing, malformed or incomplete body; that
                // case goes to onError, not onSuccess, so a parse failure is reported with only
                // the HTTP code.
                ResponseType parsedResponse = parser.deserialize(response.getText());
                if (parsedResponse != null) {
                    callback.onSuccess(parsedResponse);
                } else {
                    callback.onError(new WebServiceError("Empty response: HTTP Code " + response.getHttpCode()));
                }
            }

            @Override
            public void onError(@NonNull co.welvito.http.Error error) {
                // Transport failures keep both the underlying exception and its message.
                callback.onError(new WebServiceError(error.getException(), error.getMessage()));
            }
        });
    }
}
