/*
 * Builds the URL for a real-time-bidding ad request and sends it with an authorization header.
 * getRtbAd first waits for the SDK configuration through getSdkConfig, and only inside that
 * listener is the URL assembled from fields of both the RtbAdRequest and the SdkConfig. Required
 * values are always added as query parameters, optional ones only when non-null, and any extra
 * query text is joined on last. The callback receives the response as a String, the type that
 * RawJsonStringDeserialization supplies.
 */
package co.welvito.ads.rtb;

import android.net.Uri;

import androidx.annotation.NonNull;

import co.welvito.ads.base.BaseWebService;
import co.welvito.ads.base.SdkConfig;
import co.welvito.ads.base.SdkConfigProvider;
import co.welvito.ads.base.WebServiceCallback;
import co.welvito.http.HttpClient;
import co.welvito.http.Request;
import co.welvito.toolkit.JsonStringDeserialization;
import co.welvito.toolkit.RawJsonStringDeserialization;

public final class DefaultAdWebService extends BaseWebService implements AdWebService {
    private static final String PATH_AD = "ad";
    protected static final String PARAM_ANDROIDID = "androidid";
    protected static final String PARAM_OSV = "osv";
    protected static final String PARAM_MODEL = "model";
    protected static final String PARAM_DEVW = "devw";
    protected static final String PARAM_DEVH = "devh";
    protected static final String PARAM_PPI = "ppi";
    protected static final String PARAM_PXRATIO = "pxratio";
    protected static final String PARAM_JS = "js";
    protected static final String PARAM_LANGUAGE = "language";
    protected static final String PARAM_LINEARITY = "linearity";
    protected static final String PARAM_CARRIER = "carrier";
    protected static final String PARAM_CONNECTIONTYPE = "connectiontype";
    protected static final String PARAM_LAT = "lat";
    protected static final String PARAM_LON = "lon";
    protected static final String PARAM_W = "w";
    protected static final String PARAM_H = "h";
    protected static final String PARAM_ZONE = "zone";
    protected static final String PARAM_API = "api";
    protected static final String PARAM_VER = "ver";
    protected static final String PARAM_REQUEST = "request";

    /**
     * Sent as the js parameter on every request, because executeRtbAdRequest adds it
     * unconditionally.
     */
    protected static final String PARAM_JS_DEFAULT_VALUE = "1";

    public DefaultAdWebService(@NonNull HttpClient httpClient,
                               @NonNull SdkConfigProvider sdkConfigProvider) {
        super(httpClient, sdkConfigProvider);
    }

    /**
     * The request is built only when the config listener fires, so nothing is sent if the SDK
     * configuration is never delivered.
     */
    @Override
    public void getRtbAd(@NonNull final RtbAdRequest request, @NonNull final WebServiceCallback<String> callback) {
        getSdkConfig(new SdkConfigProvider.Listener() {
            @Override
            public void onSdkConfigRetrieved(@NonNull SdkConfig sdkConfig) {
                executeRtbAdRequest(request, sdkConfig, callback, new RawJsonStringDeserialization());
            }
        });
    }

    /**
     * Generic over the result type so that the deserialization decides what the callback receives;
     * getRtbAd, the only caller in this class, uses String.
     */
    private <T> void executeRtbAdRequest(@NonNull RtbAdRequest request, @NonNull SdkConfig sdkConfig,
                                         @NonNull WebServiceCallback<T> callback, @NonNull JsonStringDeserialization<T> deserialization) {
        // Uri.Builder percent-encodes each key and value. Numbers become text through
        // String.valueOf, and GDPR consent is sent as "1" when true and "0" when false.
        Uri.Builder uriBuilder = createBaseUriBuilder()
                .appendPath(PATH_AD)
                .appendQueryParameter(PARAM_JS, PARAM_JS_DEFAULT_VALUE)
                .appendQueryParameter(PARAM_PLATFORM, sdkConfig.getPlatform())
                .appendQueryParameter(PARAM_BUNDLE, sdkConfig.getBundle())
                .appendQueryParameter(PARAM_FORMAT, request.getFormat())
                .appendQueryParameter(PARAM_LINEARITY, String.valueOf(request.getLinearity()))
                .appendQueryParameter(PARAM_DEVW, String.valueOf(request.getDeviceWidth()))
                .appendQueryParameter(PARAM_DEVH, String.valueOf(request.getDeviceHeight()))
                .appendQueryParameter(PARAM_PPI, String.valueOf(request.getPpi()))
                .appendQueryParameter(PARAM_PXRATIO, String.valueOf(request.getPixelRatio()))
                .appendQueryParameter(PARAM_GDPR_CONSENT, request.isGdprConsent() ? "1" : "0")
                .appendQueryParameter(PARAM_W, String.valueOf(request.getAdWidth()))
                .appendQueryParameter(PARAM_H, String.valueOf(request.getAdHeight()));

        // Each optional field is added only when non-null, so an absent value leaves its key out
        // of the query entirely.
        if (request.getAndroidId() != null) uriBuilder
                .appendQueryParameter(PARAM_ANDROIDID, request.getAndroidId());
        if (request.getOsVersion() != null) uriBuilder
                .appendQueryParameter(PARAM_OSV, request.getOsVersion());
        if (request.getModel() != null) uriBuilder
                .appendQueryParameter(PARAM_MODEL, request.getModel());
        if (request.getLanguage() != null) uriBuilder
                .appendQueryParameter(PARAM_LANGUAGE, request.getLanguage());
        if (request.getCarrier() != null) uriBuilder
                .appendQueryParameter(PARAM_CARRIER, request.getCarrier());
        if (request.getConnectionType() != null) uriBuilder
                .appendQueryParameter(PARAM_CONNECTIONTYPE, request.getConnectionType());
        if (request.getLat() != null) uriBuilder
                .appendQueryParameter(PARAM_LAT, String.valueOf(request.getLat()));
        if (request.getLon() != null) uriBuilder
                .appendQueryParameter(PARAM_LON, String.valueOf(request.getLon()));
        // The advertising id comes from the SDK configuration, not from the request.
        if (sdkConfig.getAdId() != null) uriBuilder
                .appendQueryParameter(PARAM_ADID, sdkConfig.getAdId());
        if (request.getZone() != null) uriBuilder
                .appendQueryParameter(PARAM_ZONE, request.getZone());
        if (request.getApi() != null) uriBuilder
                .appendQueryParameter(PARAM_API, request.getApi());
        if (request.getVer() != null) uriBuilder
                .appendQueryParameter(PARAM_VER, request.getVer());
        if (request.getRequest() != null) uriBuilder
                .appendQueryParameter(PARAM_REQUEST, request.getRequest());

        // The extra query is appended after build(), so Uri.Builder neither encodes nor reorders
        // it, and it must already be in query form. Because js is always present, the built URL
        // already has a query, so joining with '&' keeps it well formed: a URL ending in ver=3
        // plus "a=1&b=2" ends in ver=3&a=1&b=2.
        String url = uriBuilder.build().toString();
        if (request.getExtraUrlQuery() != null) {
            url += "&" + request.getExtraUrlQuery();
        }

        // The header value is derived from the configuration key through getAuthorizationToken, so
        // each request carries the key of the config it was built with.
        Request httpRequest = new Request.Builder(url)
                .header(HEADER_AUTHORIZATION, getAuthorizationToken(sdkConfig.getKey()))
                .build();

        executeRequest(httpRequest, callback, deserialization);
    }
}
