/*
 * Sends SDK log entries to the web service's "stat" path. sendLog first asks the base class for
 * the SDK config, and the request is built only inside the callback that receives it. The query
 * carries platform, version, bundle and the adid when the config has one. The serialized
 * LogRequest goes in a PUT body. The reply is handed to the caller's callback.
 */
package co.welvito.ads.mediation;

import android.net.Uri;

import androidx.annotation.NonNull;

import co.welvito.ads.base.BaseResponse;
import co.welvito.ads.base.BaseWebService;
import co.welvito.ads.base.ResponseJsonStringDeserialization;
import co.welvito.ads.base.SdkConfigProvider;
import co.welvito.ads.base.WebServiceCallback;
import co.welvito.http.HttpClient;
import co.welvito.http.Request;

/**
 * <p> Sends SDK logs to the web service.</p>
 */
public final class DefaultSdkLogWebService extends BaseWebService<MediationSdkConfig>
        implements SdkLogWebService {

    private static final String PATH_STAT = "stat";

    public DefaultSdkLogWebService(
            @NonNull HttpClient httpClient, @NonNull SdkConfigProvider<MediationSdkConfig> sdkConfigProvider) {
        super(httpClient, sdkConfigProvider);
    }

    @Override
    public void sendLog(@NonNull LogRequest request, @NonNull WebServiceCallback<BaseResponse> callback) {
        // Nothing is sent until getSdkConfig delivers a config, so the caller's callback fires
        // only after that step.
        getSdkConfig(config -> executeSendLogRequest(request, config, callback));
    }

    private void executeSendLogRequest(
            @NonNull LogRequest request, @NonNull MediationSdkConfig sdkConfig,
            @NonNull WebServiceCallback<BaseResponse> callback) {
        // Sends only platform, version, bundle and a known adid in the query; the log content
        // travels in the body.
        Uri.Builder uriBuilder = createBaseUriBuilder().appendPath(PATH_STAT)
                .appendQueryParameter(PARAM_PLATFORM, sdkConfig.getPlatform())
                .appendQueryParameter(PARAM_VERSION, sdkConfig.getVersion())
                .appendQueryParameter(PARAM_BUNDLE, sdkConfig.getBundle())
                ;
        // The adid parameter is left out of the query entirely when the config has none.
        if (sdkConfig.getAdId() != null) {
            uriBuilder.appendQueryParameter(PARAM_ADID, sdkConfig.getAdId());
        }

        String url = uriBuilder.build().toString();
        // The whole LogRequest is serialized to a string and sent as the request body.
        String body = new LogRequestJsonStringSerialization().serialize(request);

        // Unlike the credentials request, no authorization header is set here.
        Request httpRequest = new Request.Builder(url).method(Request.Method.PUT).body(body).build();

        // The reply is parsed only as a BaseResponse.
        executeRequest(httpRequest, callback, new ResponseJsonStringDeserialization());
    }
}
