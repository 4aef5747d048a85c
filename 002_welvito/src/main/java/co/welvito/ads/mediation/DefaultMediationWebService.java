/*
 * Implements MediationWebService over HTTP. Each of the three getCredentials variants first waits
 * for the SDK config, then builds the same credentials request. They differ only in how the reply
 * body is deserialized. getUriBuilder turns the config and the CredentialsRequest into query
 * parameters. executeCredentialsRequest then adds the authorization header and the
 * installed-providers body and passes the request to executeRequest from BaseWebService.
 */
package co.welvito.ads.mediation;

import android.net.Uri;

import androidx.annotation.NonNull;

import co.welvito.ads.base.BaseWebService;
import co.welvito.ads.base.SdkConfig;
import co.welvito.ads.base.SdkConfigProvider;
import co.welvito.ads.base.WebServiceCallback;
import co.welvito.http.HttpClient;
import co.welvito.http.Request;
import co.welvito.toolkit.JsonObjectJsonStringDeserialization;
import co.welvito.toolkit.JsonStringDeserialization;
import co.welvito.toolkit.RawJsonStringDeserialization;

import org.json.JSONObject;

public class DefaultMediationWebService extends BaseWebService implements MediationWebService {

    private static final String PATH_CREDENTIALS = "credentials";

    /**
     * Parameter names used only by this endpoint; the other PARAM_ constants used below are
     * inherited.
     */
    private static final String PARAM_PLUGIN = "plugin";
    private static final String PARAM_OPEN_DATE = "open_date";
    private static final String PARAM_CLICK_ID = "click_id";

    public DefaultMediationWebService(@NonNull HttpClient httpClient,
                                      @NonNull SdkConfigProvider sdkConfigProvider) {
        super(httpClient, sdkConfigProvider);
    }

    /**
     * Protected so a subclass can reuse or extend the query. Platform, bundle, version, plugin and
     * open date are always appended, while the advertising id and click id are added only when
     * non-null. Each format adds its own PARAM_FORMAT entry, so a request with two formats
     * produces two repeated entries in that order.
     */
    protected Uri.Builder getUriBuilder(@NonNull CredentialsRequest request, @NonNull SdkConfig config,
                                        @NonNull String path) {
        Uri.Builder uriBuilder = createBaseUriBuilder()
                .appendPath(path)
                .appendQueryParameter(PARAM_PLATFORM, config.getPlatform())
                .appendQueryParameter(PARAM_BUNDLE, config.getBundle())
                .appendQueryParameter(PARAM_VERSION, config.getVersion())
                .appendQueryParameter(PARAM_PLUGIN, config.getPlugin())
                .appendQueryParameter(PARAM_OPEN_DATE, request.getOpenDate());

        // Optional: when the id is null the parameter is omitted altogether.
        if (config.getAdId() != null) {
            uriBuilder.appendQueryParameter(PARAM_ADID, config.getAdId());
        }

        if (request.getClickId() != null) {
            uriBuilder.appendQueryParameter(PARAM_CLICK_ID, request.getClickId());
        }

        for (String format : request.getFormats()) {
            uriBuilder.appendQueryParameter(PARAM_FORMAT, format);
        }

        return uriBuilder;
    }

    @Override
    public void getCredentials(@NonNull final CredentialsRequest request,
                                   @NonNull final WebServiceCallback<CredentialsResponse> callback) {
        // The config arrives through a listener, so the request is built only once the config is
        // available.
        getSdkConfig(new SdkConfigProvider.Listener() {
            @Override
            public void onSdkConfigRetrieved(@NonNull SdkConfig sdkConfig) {
                executeCredentialsRequest(request, sdkConfig, callback, new CredentialsJsonStringDeserialization());
            }
        });
    }

    @Override
    public void getCredentialsJson(@NonNull final CredentialsRequest request,
                                   @NonNull final WebServiceCallback<JSONObject> callback) {
        getSdkConfig(new SdkConfigProvider.Listener() {
            @Override
            public void onSdkConfigRetrieved(@NonNull SdkConfig sdkConfig) {
                // Same request as getCredentials, but the body comes back as a JSONObject.
                executeCredentialsRequest(request, sdkConfig, callback, new JsonObjectJsonStringDeserialization());
            }
        });
    }

    @Override
    public void getCredentialsRaw(@NonNull final CredentialsRequest request,
                                   @NonNull final WebServiceCallback<String> callback) {
        getSdkConfig(new SdkConfigProvider.Listener() {
            @Override
            public void onSdkConfigRetrieved(@NonNull SdkConfig sdkConfig) {
                // Returns the body text unparsed; CredentialsService uses this variant so it can
                // cache the exact text.
                executeCredentialsRequest(request, sdkConfig, callback, new RawJsonStringDeserialization());
            }
        });
    }

    private <T> void executeCredentialsRequest(
            @NonNull CredentialsRequest request,
            @NonNull SdkConfig sdkConfig,
            @NonNull WebServiceCallback<T> callback,
            @NonNull JsonStringDeserialization<T> deserialization
    ) {
        Uri.Builder uriBuilder = getUriBuilder(request, sdkConfig, PATH_CREDENTIALS);
        final String url = uriBuilder.build().toString();
        // The authorization token is derived from the config key, and the body carries the
        // installed providers as JSON text.
        Request httpRequest = new Request.Builder(url)
                .header(HEADER_AUTHORIZATION, getAuthorizationToken(sdkConfig.getKey()))
                .body(sdkConfig.getInstalledProvidersJsonString())
                .build();
        // Sending, error handling and deserialization are left to executeRequest, which reports
        // the result through callback.
        executeRequest(httpRequest, callback, deserialization);
    }

}
