/*
 * Loads myTarget native ads and reports them to the mediation layer as MyTargetNativeAd objects.
 * The constructor reads the slot id and, when GDPR applies, passes the user's consent to myTarget.
 * loadAd creates the SDK ad with age and gender targeting and starts loading it. onLoad or onNoAd
 * then reports the result and resets nativeAd, so another load is accepted.
 */
package co.welvito.ads.mediation.nativeads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.ads.mediation.common.GDPRUserConsent;

import com.my.target.common.CustomParams;
import com.my.target.common.MyTargetPrivacy;
import com.my.target.nativeads.banners.NativePromoBanner;

final public class MyTargetNativeAdProvider extends NativeAdProvider implements com.my.target.nativeads.NativeAd.NativeAdListener {

    /**
     * Detects the myTarget SDK by class name, so the check runs even when the SDK is absent.
     */
    static boolean isProviderInstalled() {
        try {
            Class.forName("com.my.target.nativeads.NativeAd");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }


    public static final String KEY_SLOT_ID = "SLOT_ID";
    private String slotId;
    private com.my.target.nativeads.NativeAd nativeAd;
    /**
     * Holds the last ad delivered by onLoad. onNoAd does not clear it, so onClick keeps forwarding
     * to that ad.
     */
    private NativeAd welviToNativeAd;

    protected MyTargetNativeAdProvider(Context context, Integer providerId, AdNetworkConfig adNetworkConfig,
                                       NativeAdsManager nativeAdsManager, OnAdLoadListener onAdLoadListener) {
        super(context, providerId, adNetworkConfig, nativeAdsManager, onAdLoadListener);
        slotId = adNetworkConfig.getCredentials().get(KEY_SLOT_ID);
        MediationContext mediationContext = nativeAdsManager.getMediationContext();
        // Consent is sent as true only for GDPRUserConsent.CONSENT, and any other value is sent as
        // false. Nothing is set when GDPR does not apply.
        if (mediationContext.isGDPRApplicable())
            MyTargetPrivacy.setUserConsent(mediationContext.getGdprUserConsent() == GDPRUserConsent.CONSENT);
    }

    @Override
    public void loadAd(@Nullable String adZoneId, int maxRequestCount) {
        if (slotId == null || slotId.length() == 0) {
            onAdLoadListener.onLoadAdFailed("MyTarget native load fail. SLOT_ID is empty", this);
            return;
        }

        if (nativeAd != null) {
            onAdLoadListener.onLoadAdFailed("MyTarget is already instantiated", this);
            return;
        }

        // The slot id must be a decimal integer; a non-numeric credential makes parseInt throw a
        // NumberFormatException out of loadAd.
        nativeAd = new com.my.target.nativeads.NativeAd(Integer.parseInt(slotId), context);
        CustomParams customParams = nativeAd.getCustomParams();
        MediationContext mediationContext = nativeAdsManager.getMediationContext();
        String age = mediationContext.getTargetingParam("age");
        String gender = mediationContext.getTargetingParam("gender");
        // Age must be an integer string such as "30". Genders other than male and female leave the
        // gender unset.
        if (age != null) {
            customParams.setAge(Integer.parseInt(age));
        }
        // 1 = male, 2 = female
        if (gender != null && gender.equals("male")) {
            customParams.setGender(1);
        } else if (gender != null && gender.equals("female")) {
            customParams.setGender(2);
        }
        // The listener is attached before load, so the result reaches onLoad or onNoAd.
        nativeAd.setListener(this);
        nativeAd.load();
    }

    @Override
    public void onLoad(@NonNull final NativePromoBanner promoBanner, @NonNull final com.my.target.nativeads.NativeAd ad) {
        welviToNativeAd = new MyTargetNativeAd(context, ad);
        adLoadSuccess(getAds(welviToNativeAd));
        // The loaded ad is kept in welviToNativeAd, and this provider stays the delivered ad's
        // listener, so onClick can forward clicks to it.
        nativeAd = null;
    }

    @Override
    public void onNoAd(String reason, com.my.target.nativeads.NativeAd ad) {
        // Failures always carry the "MyTarget: " prefix followed by the SDK's reason; this
        // provider has no special no-fill text.
        String error = "MyTarget: " + reason;
        onAdLoadListener.onLoadAdFailed(error, this);
        nativeAd = null;
    }

    @Override
    public void onClick(com.my.target.nativeads.NativeAd ad) {
        if (welviToNativeAd != null) {
            welviToNativeAd.displayAndHandleClick(context);
        }
    }


    /**
     * Display and video events are received but ignored.
     */
    @Override
    public void onShow(com.my.target.nativeads.NativeAd ad) {

    }

    @Override
    public void onVideoPlay(com.my.target.nativeads.NativeAd ad) {

    }

    @Override
    public void onVideoPause(com.my.target.nativeads.NativeAd ad) {

    }

    @Override
    public void onVideoComplete(com.my.target.nativeads.NativeAd ad) {

    }
}
