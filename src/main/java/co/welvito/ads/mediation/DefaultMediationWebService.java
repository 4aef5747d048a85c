package co.welvito.ads.mediation;

import android.net.Uri;

import androidx.annotation.NonNull;

import co.welvito.ads.base.BaseWebService;
import co.welvito.ads.base.SdkConfigProvider;
import co.welvito.ads.base.WebServiceCallback;
import co.welvito.http.HttpClient;
import co.welvito.http.Request;
import co.welvito.toolkit.JsonObjectJsonStringDeserialization;
import co.welvito.toolkit.JsonStringDeserialization;
import co.welvito.toolkit.RawJsonStringDeserialization;

import org.json.JSONObject;

/**
 * <p> Makes basic operations for getting credentials.</p>
 */
public class DefaultMediationWebService extends BaseWebService<MediationSdkConfig>
        implements MediationWebService {

    // path section
    private static final String PATH_CREDENTIALS = "credentials";
    // request parameters section
    private static final String PARAM_PLUGIN = "plugin";
    private static final String PARAM_OPEN_DATE = "open_date";
    private static final String PARAM_CLICK_ID = "click_id";

    /**
     * <p>Constructor of the {@link DefaultMediationWebService} class.</p>
     *
     * @param httpClient        {@link HttpClient} type object.
     * @param sdkConfigProvider {@link SdkConfigProvider} type object.
     */
    public DefaultMediationWebService(@NonNull HttpClient httpClient,
                                      @NonNull SdkConfigProvider<MediationSdkConfig> sdkConfigProvider) {
        super(httpClient, sdkConfigProvider);
    }

    /**
     * <p>Constructs the URI builder for the credentials web service.</p>
     *
     * @param request   {@link CredentialsRequest} type object.
     * @param sdkConfig {@link MediationSdkConfig} type object.
     * @param path      {@link String} that represents the path of service URI.
     * @return <p>{@link Uri.Builder} type object.</p>
     */
    protected Uri.Builder getUriBuilder(CredentialsRequest request, MediationSdkConfig sdkConfig, String path) {
        // platform, bundle, version, plugin and open_date are always sent; adid and click_id are
        // added only when non-null.
        Uri.Builder uriBuilder = createBaseUriBuilder()
                .appendPath(path)
                .appendQueryParameter(PARAM_PLATFORM, sdkConfig.getPlatform())
                .appendQueryParameter(PARAM_BUNDLE, sdkConfig.getBundle())
                .appendQueryParameter(PARAM_VERSION, sdkConfig.getVersion())
                .appendQueryParameter(PARAM_PLUGIN, sdkConfig.getPlugin())
                .appendQueryParameter(PARAM_OPEN_DATE, request.getOpenDate());
        if (sdkConfig.getAdId() != null)
            uriBuilder.appendQueryParameter(PARAM_ADID, sdkConfig.getAdId());
        if(request.getClickId() != null) uriBuilder.appendQueryParameter(PARAM_CLICK_ID, request.getClickId());
        // One "format" parameter is added per format, with the key repeated, e.g.
        // format=banner&format=video.
        for (String format : request.getFormats())
            uriBuilder.appendQueryParameter(PARAM_FORMAT, format);

        return uriBuilder;
    }

    /**
     * <p>Performs a web service request to a remote server.</p>
     *
     * @param request  {@link CredentialsRequest} object.
     * @param callback {@link WebServiceCallback} object.
     */
    @Override
    public void getCredentials(@NonNull CredentialsRequest request, @NonNull WebServiceCallback<CredentialsResponse> callback) {
        // The request is built inside the callback given to getSdkConfig, using the config it
        // supplies.
        getSdkConfig(config ->
                executeCredentialsRequest(request, config, callback, new CredentialsJsonStringDeserialization()));
    }

    /**
     * <p>Performs a web service request to a remote server.</p>
     *
     * @param request  {@link CredentialsRequest} object.
     * @param callback {@link WebServiceCallback} object.
     */
    @Override
    public void getCredentialsJson(@NonNull CredentialsRequest request, @NonNull WebServiceCallback<JSONObject> callback) {
        // The three getCredentials* methods differ only in how the body is deserialized: to a
        // CredentialsResponse, a JSONObject or the raw String.
        getSdkConfig(config ->
                executeCredentialsRequest(request, config, callback, new JsonObjectJsonStringDeserialization()));
    }

    /**
     * <p>Performs a web service request to a remote server.</p>
     *
     * @param request  {@link CredentialsRequest} object.
     * @param callback {@link WebServiceCallback} object.
     */
    @Override
    public void getCredentialsRaw(@NonNull CredentialsRequest request, @NonNull WebServiceCallback<String>
            callback) {
        // The raw form lets CredentialsService cache the exact response text before parsing it
        // itself.
        getSdkConfig(config ->
                executeCredentialsRequest(request, config, callback, new RawJsonStringDeserialization()));
    }

    private <T> void executeCredentialsRequest(
            @NonNull CredentialsRequest request, @NonNull MediationSdkConfig sdkConfig,
            @NonNull WebServiceCallback<T> callback, @NonNull JsonStringDeserialization<T> deserialization
    ) {
        Uri.Builder uriBuilder = getUriBuilder(request, sdkConfig, PATH_CREDENTIALS);
        String url = uriBuilder.build().toString();
        // The Authorization header is derived from the config key, and the body carries the
        // installed providers as a JSON string.
        Request httpRequest = new Request.Builder(url)
                .header(HEADER_AUTHORIZATION, getAuthorizationToken(sdkConfig.getKey()))
                .body(sdkConfig.getInstalledProvidersJsonString())
                .build();
        executeRequest(httpRequest, callback, deserialization);
    }
}
