/*
 * Reports device and app statistics to the "stat" path, the same path the log service uses.
 * sendStat waits for the SDK config, then builds a PUT whose query holds platform, bundle and
 * screen metrics. Identifiers, device model and location are added only when present. The request
 * has no body and is sent with executeAsync without a callback, so the caller gets no result or
 * error.
 */
package co.welvito.ads.mediation;

import android.net.Uri;

import androidx.annotation.NonNull;

import co.welvito.ads.base.BaseWebService;
import co.welvito.ads.base.SdkConfig;
import co.welvito.ads.base.SdkConfigProvider;
import co.welvito.http.HttpClient;
import co.welvito.http.Request;

/**
 * A statistics gatherer for information about mobile devices or applications, build and send
 * correct requests.
 */
public final class DeviceStatWebService
        extends BaseWebService<MediationSdkConfig>
        implements StatWebService {

    /** Path of service end-point */
    private static final String PATH_STAT = "stat";

    /** Screen height key. */
    private static final String PARAM_S_HEIGHT = "s.height";
    /** Screen width key. */
    private static final String PARAM_S_WIDTH = "s.width";
    /** Screen density key. */
    private static final String PARAM_S_DENSITY = "s.density";
    /** Advertising identifier key. */
    private static final String PARAM_S_ADID = "s.adid";
    /** Android identifier key. */
    private static final String PARAM_S_ANDROIDID = "s.androidid";
    /** Device model manufacturer key. */
    private static final String PARAM_S_MANUFACTURER = "s.manufaturer";
    /** Device model key. */
    private static final String PARAM_S_MODEL = "s.model";
    /** Latitude key. */
    private static final String PARAM_S_LAT = "s.lat";
    /** Longitude key. */
    private static final String PARAM_S_LON = "s.lon";

    public DeviceStatWebService(
            @NonNull HttpClient httpClient, @NonNull SdkConfigProvider<MediationSdkConfig> sdkConfigProvider) {
        super(httpClient, sdkConfigProvider);
    }

    @Override
    public void sendStat(@NonNull StatRequest request) {
        // Fire-and-forget: no callback is passed, so neither the config lookup nor the request
        // reports back to the caller.
        getSdkConfig(config -> executeStatRequest(request, config));
    }

    private void executeStatRequest(@NonNull StatRequest request, @NonNull SdkConfig sdkConfig) {
        // Height, width and density are always appended, turned into text with String.valueOf.
        Uri.Builder uriBuilder = createBaseUriBuilder()
                .appendPath(PATH_STAT)
                .appendQueryParameter(PARAM_PLATFORM, sdkConfig.getPlatform())
                .appendQueryParameter(PARAM_BUNDLE, sdkConfig.getBundle())
                .appendQueryParameter(PARAM_S_HEIGHT, String.valueOf(request.getHeight()))
                .appendQueryParameter(PARAM_S_WIDTH, String.valueOf(request.getWidth()))
                .appendQueryParameter(PARAM_S_DENSITY, String.valueOf(request.getDensity()))
                ;

        // A known adid is sent twice, under the "s.adid" key and under the base class's adid key.
        if (sdkConfig.getAdId() != null) {
            uriBuilder.appendQueryParameter(PARAM_S_ADID, sdkConfig.getAdId());
            uriBuilder.appendQueryParameter(PARAM_ADID, sdkConfig.getAdId());
        }
        // Each optional field is appended only when non-null; a missing value drops its key from
        // the query rather than sending an empty one.
        if (request.getAndroidId() != null) uriBuilder.appendQueryParameter(PARAM_S_ANDROIDID, request.getAndroidId());
        if (request.getManufacturer() != null) uriBuilder.appendQueryParameter(PARAM_S_MANUFACTURER, request.getManufacturer());
        if (request.getModel() != null) uriBuilder.appendQueryParameter(PARAM_S_MODEL, request.getModel());
        // Latitude and longitude can be null, so each one is checked before String.valueOf
        // converts it.
        if (request.getLat() != null) uriBuilder.appendQueryParameter(PARAM_S_LAT, String.valueOf(request.getLat()));
        if (request.getLon() != null) uriBuilder.appendQueryParameter(PARAM_S_LON, String.valueOf(request.getLon()));

        String url = uriBuilder.build().toString();
        // All data travels in the query string; the PUT carries no body and no authorization
        // header.
        Request httpRequest = new Request.Builder(url).method(Request.Method.PUT).build();

        // The request is executed asynchronously without a callback, so any failure is not
        // surfaced here.
        getHttpClient().executeAsync(httpRequest);
    }
}
