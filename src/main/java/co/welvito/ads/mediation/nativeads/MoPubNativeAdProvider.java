/*
 * Requests one MoPub native ad per loadAd call and hands it to the mediation layer as a
 * MoPubNativeAd. loadAd checks the ad unit id and that no request is pending. If the MoPub SDK is
 * not yet initialized, it initializes it, and the shared initialization listener later calls
 * onInitializationFinished; otherwise it calls that method directly. onInitializationFinished
 * builds the request from the mediation context's targeting values. onNativeLoad or onNativeFail
 * reports the outcome, destroys the request object and sets moPubNative back to null, so a later
 * loadAd is accepted.
 */
package co.welvito.ads.mediation.nativeads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.ads.mediation.common.TargetingParam;
import co.welvito.ads.mediation.mopub.MoPubSingleSdkInitializationListener;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;

public class MoPubNativeAdProvider extends NativeAdProvider implements MoPubNative.MoPubNativeNetworkListener, SdkInitializationListener {

    /**
     * Detects the MoPub SDK by loading one of its classes by name, so the check works even without
     * the SDK on the classpath.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.mopub.nativeads.MoPubNative");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private FrameLayout frameLayout;
    public static final String KEY_AD_UNIT_ID = "ADUNIT_ID";
    private String mAdUnitId;

    /**
     * Set in onInitializationFinished and cleared by the load callbacks; loadAd rejects calls
     * while it is non-null.
     */
    private MoPubNative moPubNative;

    public MoPubNativeAdProvider(Context context, Integer providerId, AdNetworkConfig adNetworkConfig, NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        super(context, providerId, adNetworkConfig, nativeAdsManager, onAdLoadListener);
        // Read once here. A missing credential leaves it null, and then every loadAd fails
        // immediately.
        mAdUnitId = adNetworkConfig.getCredentials().get(KEY_AD_UNIT_ID);
    }

    @Override
    public void loadAd(@Nullable String adZoneId, int maxRequestCount) {
        if (mAdUnitId == null || mAdUnitId.length() == 0) {
            onAdLoadListener.onLoadAdFailed("MoPub native load fail. AdUnitId is empty", this);
            return;
        }

        if (moPubNative != null) {
            onAdLoadListener.onLoadAdFailed("MoPub is already instantiated", this);
            return;
        }

        if (!MoPub.isSdkInitialized()) {
            // The SDK configuration is built from the same ad unit id that is used for the
            // request.
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mAdUnitId).build();
            MoPubSingleSdkInitializationListener sdkInitializationListener = MoPubSingleSdkInitializationListener.getInstance();
            sdkInitializationListener.addListener(this);
            MoPub.initializeSdk(context, sdkConfiguration, sdkInitializationListener);
        } else {
            onInitializationFinished();
        }

    }

    @SuppressLint("ResourceType")
    @Override
    public void onInitializationFinished() {
        // A fresh media layout is made for each request, and onNativeLoad passes it to the ad it
        // creates.
        frameLayout = new FrameLayout(context);
        moPubNative = new MoPubNative(context, mAdUnitId, this);
        final ViewBinder viewBinder = new ViewBinder.Builder(0)
                .build();
        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        String keywords = "";

        MediationContext mediationContext = nativeAdsManager.getMediationContext();
        String age = mediationContext.getTargetingParam("age");
        String gender = mediationContext.getTargetingParam("gender");
        String latitude = mediationContext.getTargetingParam("latitude");
        String longitude = mediationContext.getTargetingParam("longitude");

        // Keywords are joined with commas. Gender "female" with age "30" gives "gender:f,age:30",
        // an unrecognised gender with age "30" gives "age:30", and with neither the string stays
        // empty.
        if (gender != null && gender.equals("female")) {
            keywords += "gender:f";
        } else if (gender != null && gender.equals("male")) {
            keywords += "gender:m";
        }

        if (age != null) {

            if (keywords.length() > 0) {
                keywords += ",";
            }
            keywords += "age:"+age;
        }

        // TargetingParam combines latitude and longitude into a Location, which goes into the
        // request as returned.
        Location location = TargetingParam.getLocation(latitude, longitude);

        final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.STAR_RATING);
        final RequestParameters requestParameters = new RequestParameters.Builder()
                .keywords(keywords)
                .location(location)
                .desiredAssets(desiredAssets)
                .build();
        moPubNative.makeRequest(requestParameters);
    }

    @Override
    public void onNativeLoad(com.mopub.nativeads.NativeAd providerAd) {
        MoPubNativeAd ad = new MoPubNativeAd(context, providerAd);
        ad.setMediaLayout(frameLayout);
        // The ad is reported before the request object is destroyed.
        adLoadSuccess(getAds(ad));
        moPubNative.destroy();
        moPubNative = null;
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        // A no-fill is reported as the plain text "No Fill"; every other code is reported as
        // "MoPub: " followed by the code's string form.
        String error = "MoPub: " + errorCode.toString();
        if (errorCode == NativeErrorCode.NETWORK_NO_FILL)
            error = "No Fill";
        onAdLoadListener.onLoadAdFailed(error, this);
        moPubNative.destroy();
        moPubNative = null;
    }
}
