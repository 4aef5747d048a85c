/*
 * Builds an OpenRTB native ad request that declares MRAID 1, 2 and 3 support and a version 1.0
 * native object with an empty asset list. When a load succeeds, it parses the returned ad body as
 * JSON into a NativeAdContent for the registered listener. Success and failure results reach
 * callers only through that listener.
 */
package co.welvito.ads.rtb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.SdkPlugin;
import co.welvito.toolkit.JSONObjectExt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd extends RTBAd {

    /**
     * While this is null, load results are discarded without any callback.
     */
    @Nullable private NativeAdEventListener nativeAdEventListener;

    /**
     * OpenRTB API framework codes of MRAID 1, 2 and 3.
     */
    private static final int API_FRAMEWORK_MRAID_1 = 3;
    private static final int API_FRAMEWORK_MRAID_2 = 5;
    private static final int API_FRAMEWORK_MRAID_3 = 6;

    public NativeAd(@NonNull Context context, @NonNull String key, @Nullable String options,
                    @Nullable SdkPlugin sdkPlugin) {
        super(context, key, options, sdkPlugin);
    }

    public void setNativeAdEventListener(@Nullable NativeAdEventListener nativeAdEventListener) {
        this.nativeAdEventListener = nativeAdEventListener;
    }

    @NonNull
    @Override
    RtbAdRequest.Builder createUriBuilder(@NonNull Context context) {
        // Joins the three framework codes into the string "3,5,6" for the request's api field.
        String apiFrameworks = String.format("%s,%s,%s", API_FRAMEWORK_MRAID_1, API_FRAMEWORK_MRAID_2, API_FRAMEWORK_MRAID_3);
        String ver = "1.0";
        String request;
        JSONObject requestJsonObj = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number, and neither occurs
        // here, so the exception is ignored.
        try {
            JSONObject requestNative = new JSONObject();
            JSONArray requestAssets = new JSONArray();
            requestNative.put("ver", ver);
            requestNative.put("assets", requestAssets);
            requestJsonObj.put("native", requestNative);
        } catch (JSONException ignored) { }

        request = requestJsonObj.toString();

        // The same ver value goes both to the builder and inside the native JSON, so the two stay
        // consistent.
        return new RtbAdRequest.Builder("native")
                .api(apiFrameworks)
                .ver(ver)
                .request(request);
    }

    @Override
    void loadSuccess(int providerId) {
        if (nativeAdEventListener == null) {
            return;
        }
        Ad ad = this.getAd();
        if (ad == null) {
            nativeAdEventListener.onAdFailedToLoad("empty ad object");
            return;
        }
        // For native ads the ad's HTML field carries a JSON object with the creative's fields, not
        // markup.
        String html = ad.getHTML();
        if (html == null) {
            nativeAdEventListener.onAdFailedToLoad("empty ad html content");
            return;
        }

        try {
            // A body that is not a valid JSON object throws here and is reported as a parse error.
            JSONObject json = new JSONObject(html);
            NativeAdContent nativeAdContent = new NativeAdContent(
                    JSONObjectExt.optString(json, "title"),
                    JSONObjectExt.optString(json, "description"),
                    JSONObjectExt.optString(json, "iconUrl"),
                    JSONObjectExt.optInt(json, "iconWidth"),
                    JSONObjectExt.optInt(json, "iconHeight"),
                    JSONObjectExt.optString(json, "imageUrl"),
                    JSONObjectExt.optInt(json, "imageWidth"),
                    JSONObjectExt.optInt(json, "imageHeight"),
                    JSONObjectExt.optString(json, "clickUrl"),
                    ad.getImpression()
            );
            nativeAdEventListener.onAdLoad(nativeAdContent);
        } catch (JSONException e) {
            nativeAdEventListener.onAdFailedToLoad("error on parsing native ad content");
        }
    }

    @Override
    void loadFailed(@Nullable String error) {
        // The error is passed on unchanged and may be null.
        if (nativeAdEventListener != null) {
            nativeAdEventListener.onAdFailedToLoad(error);
        }
    }

    @Override
    void click() {
        // NOTE: not implemented
    }
}
