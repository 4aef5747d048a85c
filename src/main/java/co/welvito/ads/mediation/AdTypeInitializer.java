/*
 * Starts the ad SDK: initializeSDK checks network permissions, resets the mediation flags and asks
 * the credentials service to load configs for the formats in the bit mask, with this object as the
 * callback. Either callback re-posts itself to the main thread, clears the started flag so a new
 * attempt can run, and reports the mask to the listener. On success it marks the waterfall ready,
 * may start the in-house SDK and builds provider priority lists for each format the response
 * configures. Statistics are sent at most once per instance and depend on GDPR consent.
 */
package co.welvito.ads.mediation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import co.welvito.ads.inhouse.WelviToInHouse;
import co.welvito.ads.mediation.common.GDPRUserConsent;
import co.welvito.ads.mediation.common.TypeConverter;
import co.welvito.ads.mediation.common.Utilities;
import co.welvito.ads.mediation.interstitialads.InterstitialAdProviderPopulateBase;
import co.welvito.ads.mediation.logger.AdsATALog;

public final class AdTypeInitializer implements CredentialsService.OnCredentialsLoadListener {
    @NonNull
    private final CredentialsService credentialsService;
    @NonNull
    private final StatService statService;
    private final Mediation mediation;
    /**
     * Set when a load starts, cleared when the permission check fails or when either callback runs
     * on the main thread.
     */
    private volatile boolean isInitializationStarted;
    /**
     * Once true it is never reset, so later successful loads send no more statistics.
     */
    private volatile boolean isStatSent;
    /**
     * Mask from the last accepted initializeSDK call; the callbacks read it to decide whether to
     * notify the native manager and to report it to the listener.
     */
    private int adTypeMask;
    /**
     * Passed on to every createProviderPriorityLists call in onLoad.
     */
    private boolean startCachingImmediately;
    /**
     * May be null; each use checks it first.
     */
    private WelviToInitializationListener listener;

    public AdTypeInitializer(@NonNull Mediation mediation, @NonNull CredentialsService credentialsService, @NonNull StatService statService) {
        this.mediation = mediation;
        this.credentialsService = credentialsService;
        this.statService = statService;
    }

    public void setInitializationListener(WelviToInitializationListener listener) {
        this.listener = listener;
    }

    /**
     * Метод для проверки прав необходимых для работы полного функционала.
     *
     * @param activity активити, через которую проверяются права.
     * @return true - если выданы права INTERNET и ACCESS_NETWORK_STATE, false - в ином случае.
     */
    private boolean checkBasePermissions(Activity activity) {
        String pkgName = activity.getApplicationContext().getPackageName();
        PackageManager packageManager = null;
        // An exception here is swallowed and leaves packageManager null, which is then treated the
        // same as a missing permission.
        try {
            packageManager = activity.getPackageManager();
        }
        catch (Exception e){

        }

        if (packageManager == null) {
            return false;
        }

        int hasPerm = packageManager.checkPermission(Manifest.permission.INTERNET, pkgName);
        if (hasPerm != PackageManager.PERMISSION_GRANTED) {
            AdsATALog.e("!!!!!!!!!!!!!! NO INTERNET PERMISSION !!!!!!!!!!!!!!!!");
            return false;
        }

        hasPerm = packageManager.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, pkgName);
        if (hasPerm != PackageManager.PERMISSION_GRANTED) {
            AdsATALog.e("!!!!!!!!!!!!!! NO ACCESS_NETWORK_STATE PERMISSION !!!!!!!!!!!!!!!!");
            return false;
        }

        return true;
    }

    /**
     * Проинициализировать SDK.
     *
     * @param activity для инициализации.
     */
    protected void initializeSDK(Activity activity, int mask, boolean startCachingImmediately) {
        // A call made while a load is pending is ignored, and its mask and caching flag are
        // dropped.
        if (isInitializationStarted) {
            return;
        }
        isInitializationStarted = true;
        adTypeMask = mask;
        this.startCachingImmediately=startCachingImmediately;
        // Without INTERNET and ACCESS_NETWORK_STATE no credentials load starts, so neither
        // callback runs, and a later call may try again.
        if (!checkBasePermissions(activity)) {
            isInitializationStarted = false;
            return;
        }
        // Until a response arrives the waterfall counts as not initialized, and moderation and
        // in-house use are off.
        mediation.setIsWaterFallInitialized(false);
        mediation.setIsModerated(false);
        mediation.isInHouseUsed(false);

        // The load result always arrives through onCredentialsLoaded or onCredentialsLoadFailed.
        credentialsService.loadCredentials(TypeConverter.getFormatsFromMask(mask), this);
    }

    /**
     * The credentials callbacks come on a network thread; the set-up runs on the main thread.
     */
    private boolean postedToMainThread(Runnable runnable) {
        // On the main thread this returns false and the caller carries on inline. Otherwise the
        // runnable re-enters the same callback on the main thread, where this check then returns
        // false.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(runnable);
        return true;
    }

    @Override
    public void onCredentialsLoaded(@NonNull CredentialsResponse credentialsResponse) {
        if (postedToMainThread(() -> onCredentialsLoaded(credentialsResponse))) {
            return;
        }
        // Cleared before the set-up work, so a later initializeSDK call can load credentials
        // again.
        isInitializationStarted = false;
        Context context = mediation.getContext();
        if (context != null) {
            // Skipped when mediation has no context.
            Utilities.findAndRemoveInHouseClickId(context);
        }
        boolean isInHouseUsed = credentialsResponse.isUseInhouse();
        AdsATALog.i("use_inhouse: " + isInHouseUsed);
        mediation.isInHouseUsed(isInHouseUsed);
        Activity activity = mediation.getActivity();
        // The in-house SDK starts only when there is a live activity. Its consent argument is true
        // for any consent value other than NOT_CONSENT.
        if (activity != null && isInHouseUsed) {
            WelviToInHouse.initializeSDK(activity, mediation.getSdkKey(), adTypeMask, mediation.getGdprUserConsent() != GDPRUserConsent.NOT_CONSENT);
        }
        mediation.setIsWaterFallInitialized(true);
        mediation.setIsModerated(credentialsResponse.isModerate());
        onLoad(credentialsResponse, startCachingImmediately);
        // True only when the native bit is set in the mask; for a mask of MASK_NATIVE combined
        // with other bits, the AND leaves exactly MASK_NATIVE.
        if ((adTypeMask & WelviTo.MASK_NATIVE) == WelviTo.MASK_NATIVE) {
            mediation.getNativeAdsManager().notifyNativeLoad();
        }
        if(listener!=null){
            listener.onInitializationSuccess(adTypeMask);
        }
    }

    @Override
    public void onCredentialsLoadFailed(@NonNull String error) {
        if (postedToMainThread(() -> onCredentialsLoadFailed(error))) {
            return;
        }
        // After a failure the mediation flags stay as initializeSDK reset them, with the waterfall
        // not initialized.
        isInitializationStarted = false;
        AdsATALog.i("WARNING: " + error);
        if ((adTypeMask & WelviTo.MASK_NATIVE) == WelviTo.MASK_NATIVE) {
            mediation.getNativeAdsManager().notifyNativeLoadFail(error);
        }
        if(listener!=null){
            listener.onInitializationFail(adTypeMask);
        }
    }

    private void onLoad(CredentialsResponse credentialsResponse, boolean startCachingImmediately) {
        mediation.prepareProviders(credentialsResponse);
        // After prepareProviders, which reads the response's GDPR flag that sendStat checks.
        sendStat();

        // A format gets its priority list only when the response has its config; the same format
        // name goes both to the manager and to the populate object.
        boolean hasInterstitial = credentialsResponse.getInterstitialAdFormatConfig() != null;
        if (hasInterstitial) {
            mediation.getInterstitialAdsManager().createProviderPriorityLists("interstitial", new InterstitialAdProviderPopulateBase(mediation, "interstitial"), startCachingImmediately);
        }

        boolean hasVideo = credentialsResponse.getVideoAdFormatConfig() != null;
        if (hasVideo) {
            mediation.getVideoAdsManager().createProviderPriorityLists("video", new InterstitialAdProviderPopulateBase(mediation, "video"), startCachingImmediately);
        }
        boolean hasImage = credentialsResponse.getImageAdFormatConfig() != null;
        if (hasImage) {
            mediation.getImageAdsManager().createProviderPriorityLists("image", new InterstitialAdProviderPopulateBase(mediation, "image"), startCachingImmediately);
        }
        boolean hasRewarded = credentialsResponse.getRewardAdFormatConfig() != null;
        if (hasRewarded) {
            mediation.getRewardedAdsManager().createProviderPriorityLists("reward", new InterstitialAdProviderPopulateBase(mediation, "reward"), startCachingImmediately);
        }
        boolean hasNative = credentialsResponse.getNativeAdFormatConfig() != null;
        if (hasNative) {
            // Native ads use their own list builder, which takes no caching flag.
            mediation.getNativeAdsManager().createProviderPriorityList();
        }
        // Banners build their waterfalls themselves when the initialization listeners hear of it.
    }



    private void sendStat() {
        // Statistics go out when GDPR does not apply, or when the consent is anything but
        // NOT_CONSENT.
        if (!isStatSent && (!mediation.isGDPRApplicable() || mediation.getGdprUserConsent() != GDPRUserConsent.NOT_CONSENT)) {
            statService.send();
            isStatSent = true;
        }
    }

}
