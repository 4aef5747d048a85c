/*
 * Turns a request for in-house ads into one HTTP call. It waits for the SDK config, builds the URL
 * and Authorization header from it, and hands the request to the base class, which parses the body
 * as a JSON object and reports through the callback.
 */
package co.welvito.ads.inhouse;

import android.net.Uri;

import androidx.annotation.NonNull;

import co.welvito.ads.base.BaseWebService;
import co.welvito.ads.base.SdkConfigProvider;
import co.welvito.ads.base.WebServiceCallback;
import co.welvito.ads.mediation.MediationSdkConfig;
import co.welvito.http.HttpClient;
import co.welvito.http.Request;
import co.welvito.toolkit.JsonObjectJsonStringDeserialization;

import org.json.JSONObject;

/**
 * GET sdk/v4/inhouse with the app's key, one format parameter per format and the consent flag.
 */
public class DefaultInHouseWebService extends BaseWebService<MediationSdkConfig> implements InHouseWebService {
    private static final String PATH_INHOUSE = "inhouse";

    public DefaultInHouseWebService(@NonNull HttpClient httpClient,
                                    @NonNull SdkConfigProvider<MediationSdkConfig> sdkConfigProvider) {
        super(httpClient, sdkConfigProvider);
    }

    @Override
    public void getAds(@NonNull String[] formats, boolean gdprConsent, @NonNull WebServiceCallback<JSONObject> callback) {
        // Nothing is sent until the config is available, and every query value except consent and
        // the formats comes from it.
        getSdkConfig(config -> {
            Uri.Builder uriBuilder = createBaseUriBuilder()
                    .appendPath(PATH_INHOUSE)
                    .appendQueryParameter(PARAM_PLATFORM, config.getPlatform())
                    .appendQueryParameter(PARAM_BUNDLE, config.getBundle())
                    .appendQueryParameter(PARAM_VERSION, config.getVersion())
                    .appendQueryParameter(PARAM_GDPR_CONSENT, gdprConsent ? "1" : "0");
            // The adid parameter is left out when the config has no ad ID.
            if (config.getAdId() != null) {
                uriBuilder.appendQueryParameter(PARAM_ADID, config.getAdId());
            }
            // Adds one format parameter per name; for example, {"image","interstitial"} gives
            // format=image&format=interstitial, and an empty array adds none.
            for (String format : formats) {
                uriBuilder.appendQueryParameter(PARAM_FORMAT, format);
            }
            Request request = new Request.Builder(uriBuilder.build().toString())
                    .header(HEADER_AUTHORIZATION, getAuthorizationToken(config.getKey()))
                    .build();
            executeRequest(request, callback, new JsonObjectJsonStringDeserialization());
        });
    }
}
