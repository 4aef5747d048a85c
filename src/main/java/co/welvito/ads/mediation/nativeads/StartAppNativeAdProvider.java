/*
 * Turns one mediation request into a StartApp native load and reports the outcome to the mediation
 * layer. The constructor reads both ids, and loadAd checks them, starts the SDK and builds
 * preferences from the wanted count and the mediation context's targeting values. It then starts
 * an asynchronous load with this object as the SDK listener. onReceiveAd wraps every returned ad
 * and passes the list to adLoadSuccess, while onFailedToReceiveAd passes the SDK's error to the
 * load listener. The nativeAd field links loadAd to whichever callback arrives, and both callbacks
 * clear it.
 */
package co.welvito.ads.mediation.nativeads;

import android.content.Context;

import androidx.annotation.Nullable;

import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;

import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.SDKAdPreferences;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads StartApp native ads using the app and developer ids taken from credentials.
 */
final public class StartAppNativeAdProvider extends NativeAdProvider implements AdEventListener {

    /**
     * Reports whether the StartApp SDK can be used by loading one of its classes by name; a
     * ClassNotFoundException means the class is absent from the app, so the answer is false.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.startapp.sdk.ads.nativead.StartAppNativeAd");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static final String KEY_APP_ID = "appId";
    private String appId;
    public static final String KEY_DEVELOPER_ID = "developerId";
    private String developerId;
    /**
     * The pending SDK request: set by loadAd, read by onReceiveAd to collect the ads, then cleared
     * by either callback.
     */
    private com.startapp.sdk.ads.nativead.StartAppNativeAd nativeAd;

    protected StartAppNativeAdProvider(Context context, Integer providerId, AdNetworkConfig adNetworkConfig,
                                       NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        super(context, providerId, adNetworkConfig, nativeAdsManager, onAdLoadListener);
        // Either id is null when its key is missing from the credentials; the constructor accepts
        // that, and loadAd reports the failure.
        appId = adNetworkConfig.getCredentials().get(KEY_APP_ID);
        developerId = adNetworkConfig.getCredentials().get(KEY_DEVELOPER_ID);
    }

    @Override
    public void loadAd(@Nullable String adZoneId, int maxRequestCount) {
        // A null or empty id fails at once through the listener, before the SDK is started or any
        // request is made.
        if (appId == null || appId.length() == 0
                || developerId == null || developerId.length() == 0) {
            onAdLoadListener.onLoadAdFailed("StartApp native load fail. appId or developerId is empty", this);
            return;
        }

        // Return ads are StartApp's own full-screen ads on app return; mediation does not show them.
        StartAppSDK.init(context, appId, false);
        NativeAdPreferences preferences = new NativeAdPreferences();
        // maxRequestCount is the number of ads the caller still wants, so StartApp is asked for no
        // more than that.
        preferences.setAdsNumber(maxRequestCount);

        MediationContext mediationContext = nativeAdsManager.getMediationContext();
        String age = mediationContext.getTargetingParam("age");
        String keywords = mediationContext.getTargetingParam("keywords");
        String gender = mediationContext.getTargetingParam("gender");
        String latitude = mediationContext.getTargetingParam("latitude");
        String longitude = mediationContext.getTargetingParam("longitude");
        if (age != null) {
            // Targeting values come as strings: age must parse as an int and latitude and
            // longitude as doubles, or the parse throws out of loadAd.
            preferences.setAge(Integer.parseInt(age));
        }
        if (latitude != null) {
            preferences.setLatitude(Double.parseDouble(latitude));
        }
        if (longitude != null) {
            preferences.setLongitude(Double.parseDouble(longitude));
        }
        // Only the exact strings "male" and "female" set a gender; any other value, such as
        // "Male", leaves it unset.
        if (gender != null && gender.equals("male")) {
            preferences.setGender(SDKAdPreferences.Gender.MALE);
        } else if (gender != null && gender.equals("female")) {
            preferences.setGender(SDKAdPreferences.Gender.FEMALE);
        }
        if (keywords != null) {
            preferences.setKeywords(keywords);
        }

        nativeAd = new com.startapp.sdk.ads.nativead.StartAppNativeAd(context);
        // The result arrives through onReceiveAd or onFailedToReceiveAd.
        nativeAd.loadAd(preferences, this);
    }

    @Override
    public void onReceiveAd(Ad ad) {
        List<NativeAd> ads = new ArrayList<>();
        // The SDK type shares the simple name StartAppNativeAd with the mediation wrapper, which
        // is why the SDK class is written fully qualified; each returned detail becomes one
        // wrapper.
        for (NativeAdDetails details : nativeAd.getNativeAds()) {
            ads.add(new StartAppNativeAd(context, details));
        }
        nativeAd = null;
        adLoadSuccess(ads);
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        nativeAd = null;
        // The prefix lets the waterfall's failure log show which network the message came from.
        onAdLoadListener.onLoadAdFailed("StartApp: " + ad.getErrorMessage(), this);
    }
}
