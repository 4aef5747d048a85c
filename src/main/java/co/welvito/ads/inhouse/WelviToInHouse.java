package co.welvito.ads.inhouse;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import co.welvito.ads.base.WebServiceCallback;
import co.welvito.ads.base.WebServiceError;
import co.welvito.ads.mediation.AdFormat;
import co.welvito.ads.mediation.MediationDependenciesFactory;
import co.welvito.ads.mediation.common.TypeConverter;
import co.welvito.ads.mediation.common.Utilities;
import co.welvito.ads.mediation.logger.AdsATALog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the app's in-house ads: it fetches them for the requested formats and stores each
 * format's ads under "providerInHouseParams_<format>", where the waterfall finds them and puts
 * InHouse at its head.
 */
public final class WelviToInHouse {
    private static final String LOCAL_DATA_KEY = "providerInHouseParams_%s";

    private WelviToInHouse() {
    }

    /**
     * Fetches the in-house ads of the formats in the mask (WelviTo.MASK_*) with the SDK's key.
     */
    public static void initializeSDK(@NonNull Activity activity, @NonNull String sdkKey, int adTypeMask, boolean gdprConsent) {
        InHouseWebService webService = MediationDependenciesFactory.inHouseWebService();
        if (webService == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        final AdFormat[] formats = TypeConverter.getFormatsFromMask(adTypeMask);
        String[] names = new String[formats.length];
        for (int i = 0; i < formats.length; i++) {
            names[i] = formats[i].getName();
        }
        webService.getAds(names, gdprConsent, new WebServiceCallback<JSONObject>() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                if (!"ok".equals(response.optString("status"))) {
                    AdsATALog.i("In-house ads not loaded: " + response.optString("status"));
                    return;
                }
                JSONObject ads = response.optJSONObject("ads");
                for (AdFormat format : formats) {
                    JSONArray formatAds = ads == null ? null : ads.optJSONArray(format.getName());
                    Utilities.saveStringLocalData(context, String.format(LOCAL_DATA_KEY, format.getName()),
                            formatAds == null ? null : formatAds.toString());
                }
            }

            @Override
            public void onError(@NonNull WebServiceError error) {
                AdsATALog.i("In-house ads not loaded: " + error.getMessage());
            }
        });
    }

    /**
     * The kept in-house ads of a format, an empty array when there are none.
     */
    @NonNull
    static JSONArray getAds(@NonNull Context context, @NonNull String adType) {
        String data = Utilities.readStringLocalData(context, String.format(LOCAL_DATA_KEY, adType));
        try {
            return data == null ? new JSONArray() : new JSONArray(data);
        } catch (org.json.JSONException e) {
            return new JSONArray();
        }
    }
}
