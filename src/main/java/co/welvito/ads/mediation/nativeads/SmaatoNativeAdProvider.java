/*
 * Loads Smaato plain native ads and reports them as SmaatoNativeAd objects. loadAd needs both the
 * publisher id and the space id. It builds a new SDK ad with those ids and any targeting values
 * found in the mediation context, then loads it asynchronously with this provider as the listener.
 * onAdResponse or onError reports the result and clears nativeAd. The provider declares itself as
 * RTB.
 */
package co.welvito.ads.mediation.nativeads;

import android.content.Context;

import androidx.annotation.Nullable;

import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;

import com.smaato.soma.ErrorCode;
import com.smaato.soma.internal.nativead.BannerNativeAd;
import com.smaato.soma.internal.requests.settings.UserSettings;

final public class SmaatoNativeAdProvider extends NativeAdProvider implements com.smaato.soma.nativead.NativeAd.NativeAdListener {

    /**
     * Detects the Smaato SDK by class name without referencing its types directly.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.smaato.soma.nativead.NativeAd");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static final String KEY_PUBLISHER_ID = "publisherId";
    private String publisherId;
    public static final String KEY_SPACE_ID = "spaceId";
    private String spaceId;
    private com.smaato.soma.nativead.NativeAd nativeAd;

    protected SmaatoNativeAdProvider(Context context, Integer providerId, AdNetworkConfig adNetworkConfig, NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        super(context, providerId, adNetworkConfig, nativeAdsManager, onAdLoadListener);
        publisherId = adNetworkConfig.getCredentials().get(KEY_PUBLISHER_ID);
        spaceId = adNetworkConfig.getCredentials().get(KEY_SPACE_ID);
    }

    @Override
    public void loadAd(@Nullable String adZoneId, int maxRequestCount) {
        // Both ids must be non-empty. If either one is missing, the load fails without creating an
        // SDK ad.
        if (publisherId == null || publisherId.length() == 0
                || spaceId == null || spaceId.length() == 0) {
            onAdLoadListener.onLoadAdFailed("Smaato native load fail. PUBLISHER_ID or SPACE_ID is empty", this);
            return;
        }

        nativeAd = new com.smaato.soma.nativead.NativeAd(context);
        // The ids are parsed as long, so non-numeric credentials throw a NumberFormatException
        // here.
        nativeAd.getAdSettings().setPublisherId(Long.parseLong(publisherId));
        nativeAd.getAdSettings().setAdspaceId(Long.parseLong(spaceId));

        MediationContext mediationContext = nativeAdsManager.getMediationContext();

        String age = mediationContext.getTargetingParam("age");
        String interests = mediationContext.getTargetingParam("interests");
        String keywords = mediationContext.getTargetingParam("keywords");
        String gender = mediationContext.getTargetingParam("gender");
        String latitude = mediationContext.getTargetingParam("latitude");
        String longitude = mediationContext.getTargetingParam("longitude");
        // Each targeting value is applied only when present. Age must parse as an int, and the
        // coordinates as doubles such as "52.5".
        if (age != null) {
            nativeAd.getUserSettings().setAge(Integer.parseInt(age));
        }
        if (latitude != null) {
            nativeAd.getUserSettings().setLatitude(Double.parseDouble(latitude));
        }
        if (longitude != null) {
            nativeAd.getUserSettings().setLongitude(Double.parseDouble(longitude));
        }
        // Genders other than male and female are left unset.
        if (gender != null && gender.equals("male")) {
            nativeAd.getUserSettings().setUserGender(UserSettings.Gender.MALE);
        } else if (gender != null && gender.equals("female")) {
            nativeAd.getUserSettings().setUserGender(UserSettings.Gender.FEMALE);
        }
        // Interests go to the search query and keywords to the keyword list, both as the raw
        // strings.
        if (interests != null) {
            nativeAd.getUserSettings().setSearchQuery(interests);
        }

        if (keywords != null) {
            nativeAd.getUserSettings().setKeywordList(keywords);
        }
        nativeAd.asyncLoadPlainNativeAd(true, true, true, true, this);
    }

    @Override
    public void onAdResponse(BannerNativeAd bannerNativeAd) {
        NativeAd ad = new SmaatoNativeAd(context, bannerNativeAd);
        adLoadSuccess(getAds(ad));
        // nativeAd is cleared only here and in onError. loadAd does not check it, so a new call
        // simply replaces it.
        nativeAd = null;
    }

    @Override
    public void onError(ErrorCode errorCode, String errorMessage) {
        String error = "Smaato: " + errorMessage;
        // NO_AD_AVAILABLE is reported as "No Fill"; other errors are reported as "Smaato: "
        // followed by the SDK message.
        if (errorCode == ErrorCode.NO_AD_AVAILABLE)
            error = "No Fill";
        onAdLoadListener.onLoadAdFailed(error, this);
        nativeAd = null;
    }


    @Override
    public boolean isRTB() {
        return true;
    }
}
