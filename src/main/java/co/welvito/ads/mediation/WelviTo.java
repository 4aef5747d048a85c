package co.welvito.ads.mediation;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.SdkPlugin;
import co.welvito.ads.mediation.adbanner.WelviToBanner;
import co.welvito.ads.mediation.common.WelviToPluginName;
import co.welvito.ads.mediation.common.ProviderUpdateAction;
import co.welvito.ads.mediation.common.TypeConverter;
import co.welvito.ads.mediation.common.Utilities;
import co.welvito.ads.mediation.interstitialads.InterstitialListener;
import co.welvito.ads.mediation.logger.AdsATALog;
import co.welvito.ads.mediation.logger.LogEventListener;
import co.welvito.ads.mediation.nativeads.WelviToNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide facade over Mediation. Until initialization has run on the UI thread, setters
 * buffer their values here and most other calls return early; once mediation is set, calls go
 * straight to it.
 */
public final class WelviTo implements AdType {

    public static final String VERSION = BuildConfig.VERSION_NAME;

    /**
     * Bit flags for the types argument and for disableAdNetwork; combine them with OR, e.g.
     * MASK_IMAGE | MASK_VIDEO == 0x3.
     */
    public final static int MASK_IMAGE = 0x1;
    public final static int MASK_VIDEO = 0x2;
    public final static int MASK_INTERSTITIAL = 0x4;
    public final static int MASK_REWARDED = 0x8;
    public final static int MASK_NATIVE = 0x10;
    public final static int MASK_BANNER = 0x20;
    /**
     * The bitmask for audio preloading
     */
    public final static int MASK_AUDIO = 0x40;

    /**
     * Cleared by destroy(); the next access then builds a fresh instance whose mediation is null.
     */
    private static WelviTo welvitoInstance;
    private static Boolean isTestModeEnabled = false;
    private static Map<String, String> targetingParams = new HashMap<>();
    /**
     * Keyed by mask, so repeating a mask before initialization replaces its names:
     * disableAdNetwork(0x1, "a") then disableAdNetwork(0x1, "b") keeps only "b".
     */
    private static Map<Integer, String[]> disabledAdNetworks = new HashMap<>();
    /**
     * Defaults to true and is handed to mediation at initialization unless setUserConsent ran
     * earlier.
     */
    private static boolean gdprUserConsent = true;
    private Mediation mediation;
    private final List<WelviToInitializationListener> listeners = new ArrayList<>();
    private final List<WelviToBanner> bannerListeners = new ArrayList<>();
    private InterstitialListener interstitialListener;
    @Nullable
    private WelviToPluginName welviToPluginName;
    /**
     * Set only by resume() once mediation exists; pause and destroy clear it so the next resume
     * notifies providers again.
     */
    private boolean resumed = false;

    /**
     * Lazy singleton with double-checked locking; the local copy means the field is read once on
     * the fast path.
     */
    private static WelviTo getInstance() {
        WelviTo localInstance = welvitoInstance;
        if (localInstance == null) {
            synchronized (WelviTo.class) {
                localInstance = welvitoInstance;
                if (localInstance == null) {
                    welvitoInstance = localInstance = new WelviTo();
                }
            }
        }
        return localInstance;
    }

    private WelviTo() {
    }

    public static MediationContext getMediationContext() {
        return getInstance().mediation;
    }

    private void setWelviToPluginName(WelviToPluginName welviToPluginName){
        this.welviToPluginName = welviToPluginName;
    }

    /**
     * Initializing SDK by providing [activity], [appKey]. Activity will be used as context to get information about platform.
     * Integer [types] is bitmask which describes which ads types will be preloaded.
     *
     * @param activity      App activity
     * @param appKey        The SDK key
     * @param types          The bitmask types which will be cached
     */
    public static void initializeSDK(@NonNull final Activity activity, @NonNull String appKey, final int types) {
        initializeSDK(activity, appKey, types, true);
    }

    /**
     * Initializing SDK by providing [activity], [appKey]. Activity will be used as context to get information about platform.
     * String [types] are used to describe which ads types will be preloaded.
     *
     * @param activity      App activity
     * @param appKey        The SDK key
     * @param types         The types which will be cached
     */
    public static void initializeSDK(@NonNull final Activity activity, @NonNull String appKey, String... types) {
        // Type names are converted to a bitmask, e.g. IMAGE and VIDEO give 0x3.
        int mask = TypeConverter.getMaskFromTypes(types);
        initializeSDK(activity, appKey, mask);
    }

    /**
     * Initializing SDK by providing [activity], [appKey]. Activity will be used as a context to get information about platform.
     * Integer [types] is bitmask which describes which ads types will be preloaded.
     *  @param activity             App activity
     * @param appKey               The SDK key
     * @param types                 The bitmask types which will be cached
     * @param startCachingImmediately If true we will startCaching immediately. Otherwise When calling startCaching function
     */
    public static void initializeSDK(@NonNull final Activity activity, @NonNull String appKey, final int types, final boolean startCachingImmediately) {
        getInstance().initialize(activity, appKey, types, startCachingImmediately);
    }

    private void initialize(@NonNull final Activity activity, @NonNull String appKey, final int types, final boolean startCachingImmediately) {
        // All setup runs on the UI thread, so mediation stays null, and isSDKInitialized false,
        // until this Runnable has run; calls made meanwhile are buffered or dropped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = activity.getApplicationContext();

                // The plugin name is read here, so registerPluginName must run before this
                // Runnable does for the name to be used.
                SdkPlugin sdkPlugin = null;
                if(welviToPluginName != null){
                    sdkPlugin = SdkPlugin.fromName(welviToPluginName.getValue());
                }
                DependenciesFactory dependenciesFactory = new MediationDependenciesFactory(context, appKey, sdkPlugin);
                CredentialsService credentialsService = dependenciesFactory.getCredentialsService();
                StatService statService = dependenciesFactory.getStatService();
                LogService logService = dependenciesFactory.getLogService();
                // Once mediation is assigned, the static setters route directly to it instead of
                // buffering again.
                mediation = new Mediation(credentialsService, statService, logService);

                // Consent, targeting, disabled networks and listeners are applied before init so
                // they are in place when mediation starts.
                mediation.setUserConsent(gdprUserConsent);
                for (String key : targetingParams.keySet()) {
                    mediation.setTargetingParam(key, targetingParams.get(key));
                }

                // Buffers are emptied after being replayed so a later initialization does not
                // apply old values again.
                targetingParams.clear();

                // Because mediation is already set, disableAdNetwork applies each entry directly
                // rather than storing it back into the map being iterated.
                for (int mask : disabledAdNetworks.keySet()) {
                    disableAdNetwork(mask, disabledAdNetworks.get(mask));
                }
                disabledAdNetworks.clear();

                mediation.setInterstitialListener(interstitialListener);
                for (WelviToInitializationListener listener : listeners) {
                    mediation.addInitializationListener(listener);
                }

                for (WelviToBanner listener : bannerListeners) {
                    mediation.addBannerInitializationListener(listener);
                }

                // The buffered listeners now belong to mediation; later add and remove calls go to
                // mediation.
                interstitialListener = null;
                listeners.clear();
                bannerListeners.clear();

                mediation.init(activity, appKey, types, startCachingImmediately);

                // Before the first initialization resumed is always false, because resume()
                // returns early while mediation is null, so onResume calls made by the host had no
                // effect and are replayed here. If already resumed, only the new session is
                // resumed.
                if (!getInstance().resumed) {
                    onResume(activity);
                }else {
                    mediation.resumeSession();
                }
            }
        });
    }

    /**
     * Adds listener for SDK and SDK networks initialization status.
     *
     * @param listener listener which will listen status of network initialization
     */
    private void addInitializationListenerInternal(@NonNull WelviToInitializationListener listener) {
        // A null listener is ignored rather than stored.
        if (listener == null)
            return;

        // Before initialization the listener waits in a local list and is handed to mediation when
        // initialize runs.
        if (mediation == null) {
            listeners.add(listener);
        } else {
            mediation.addInitializationListener(listener);
        }
    }

    /**
     * Removing initialization status listener
     *
     * @param listener listener which listens network initialization status
     */
    private void removeInitializationListenerInternal(@NonNull WelviToInitializationListener listener) {
        if (listener == null)
            return;

        // Removing before initialization only affects the local buffer.
        if (mediation == null) {
            listeners.remove(listener);
        } else {
            mediation.removeInitializationListener(listener);
        }
    }

    /**
     * Adds listener for SDK and SDK networks initialization status.
     *
     * @param listener listener which will listen status of network initialization
     */
    public static void addInitializationListener(@NonNull WelviToInitializationListener listener) {
        WelviTo.getInstance().addInitializationListenerInternal(listener);
    }

    /**
     * Removing initialization status listener
     *
     * @param listener listener which listens network initialization status
     */
    public static void removeInitializationListener(@NonNull WelviToInitializationListener listener) {
        WelviTo.getInstance().removeInitializationListenerInternal(listener);
    }

    /**
     * @hide
     */
    private void addBannerInitializationListenerInternal(@NonNull WelviToBanner listener) {
        if (listener == null) {
            return;
        }

        // Same buffering as for initialization listeners: held locally until mediation exists.
        if (mediation == null) {
            bannerListeners.add(listener);
        } else {
            mediation.addBannerInitializationListener(listener);
        }
    }

    /**
     * @hide
     */
    private void removeBannerInitializationListenerInternal(@NonNull WelviToBanner listener) {
        if (listener == null) {
            return;
        }
        if (mediation == null) {
            bannerListeners.remove(listener);
        } else {
            mediation.removeBannerInitializationListener(listener);
        }
    }

    /**
     * @hide
     */
    public static void addBannerInitializationListener(@NonNull WelviToBanner listener) {
        WelviTo.getInstance().addBannerInitializationListenerInternal(listener);
    }

    /**
     * @hide
     */
    public static void removeBannerInitializationListener(@NonNull WelviToBanner listener) {
        WelviTo.getInstance().removeBannerInitializationListenerInternal(listener);
    }

    /**
     * Start ads caching
     */
    public static void startCaching() {
        // A call made before initialization completes is dropped, not queued.
        if (!isSDKInitialized()) return;
        getInstance().mediation.startCaching();
    }

    /**
     * Stop ads caching
     */
    public static void stopCaching() {
        if (!isSDKInitialized()) return;
        getInstance().mediation.stopCaching();
    }

    /**
     * Checks if caching started.
     */
    public static boolean isCachingStarted() {
        if (!isSDKInitialized()) return false;
        return WelviTo.getInstance().mediation.isCachingStarted();
    }

    /**
     * Sets a targeting parameter.
     * Before SDK initialization the parameter is stored and applied during initialization.
     *
     * @param key   key of parameter
     * @param value value of parameter
     */
    public static void setTargetingParam(String key, String value) {
        // Before initialization the value is buffered; a repeated key keeps the last value.
        if (!isSDKInitialized()) {
            targetingParams.put(key, value);
            return;
        }
        WelviTo.getInstance().mediation.setTargetingParam(key, value);
    }


    /**
     * Enable/Disable SDK logging.
     *
     * @param enabled is enable/disable flag
     */
    public static void setLogging(boolean enabled) {
        // Logging is a global flag and works with or without initialization.
        AdsATALog.logEnabled = enabled;
    }

    /**
     * Adds lister for collecting emitted log messages
     *
     * @param logEventListener listener which need to be set
     */
    public static void setLogEventListener(@Nullable LogEventListener logEventListener) {
        AdsATALog.setLogEventListener(logEventListener);
    }

    /**
     * Detect if SDK initialized
     */
    public static boolean isSDKInitialized() {
        // Checking welvitoInstance first keeps this check from creating the singleton.
        return welvitoInstance != null && getInstance().mediation != null;
    }

    /**
     * Get logging state
     *
     * @return state of logging
     */
    public static boolean isLoggingEnabled() {
        return AdsATALog.logEnabled;
    }

    /**
     * Disable networks from loading
     *
     * @param mask           specifies types of disabled networks
     * @param adnetworkNames networks name that should be disabled
     */
    public static void disableAdNetwork(int mask, String... adnetworkNames) {
        // Before initialization the whole name list is buffered under its mask and replayed in
        // initialize.
        if (!isSDKInitialized()) {
            disabledAdNetworks.put(mask, adnetworkNames);
            return;
        }
        // Each set bit applies to every name, e.g. mask 0x5 disables the names for IMAGE and
        // INTERSTITIAL. An empty name list has no effect.
        for (String adnetworkName : adnetworkNames) {
            if ((mask & MASK_IMAGE) == MASK_IMAGE) {
                getInstance().mediation.disableProvider(IMAGE, adnetworkName);
            }
            if ((mask & MASK_VIDEO) == MASK_VIDEO) {
                getInstance().mediation.disableProvider(VIDEO, adnetworkName);
            }
            if ((mask & MASK_INTERSTITIAL) == MASK_INTERSTITIAL) {
                getInstance().mediation.disableProvider(INTERSTITIAL, adnetworkName);
            }
            if ((mask & MASK_REWARDED) == MASK_REWARDED) {
                getInstance().mediation.disableProvider(REWARDED, adnetworkName);
            }
            if ((mask & MASK_NATIVE) == MASK_NATIVE) {
                getInstance().mediation.disableProvider(NATIVE, adnetworkName);
            }
            if ((mask & MASK_BANNER) == MASK_BANNER) {
                getInstance().mediation.disableProvider(BANNER, adnetworkName);
            }
        }
    }

    /**
     * Show the interstitial ad
     *
     * @param adType the ad type of the interstitial
     */
    public static void showInterstitialAd(String adType) {
        showInterstitialAd(adType, null);
    }

    /**
     * Show the interstitial ad
     *
     * @param adType the ad type of the interstitial
     * @param zone   the name of the interstitial zone placement (@Nullable)
     */
    public static void showInterstitialAd(@Nullable String adType, @Nullable String zone) {
        if (!isSDKInitialized()) return;
        getInstance().mediation.showInterstitialAd(adType, zone);
    }

    /**
     * Show the interstitial ad
     */
    public static void showInterstitialAd() {
        showInterstitialAdForZone(null);
    }

    /**
     * Show the interstitial ad for specific zone
     *
     * @param zoneName the name of the interstitial zone placement (@Nullable)
     */
    public static void showInterstitialAdForZone(@Nullable String zoneName) {
        if (!isSDKInitialized()) return;
        getInstance().mediation.showInterstitialAdForZone(zoneName);
    }

    /**
     * Request for loading native ad
     *
     * @param activity        the activity in which the native ad will load
     * @param adLoadListener- listener for load request
     */
    public static void loadNativeAd(@NonNull Activity activity, @NonNull WelviToNative.AdLoadListener adLoadListener) {
        // The cast selects the Context overload; without it this call would resolve to this same
        // method.
        loadNativeAd((Context) activity, adLoadListener);
    }

    /**
     * Request for loading native ad
     *
     * @param context        the context in which the native ad will load
     * @param adLoadListener- listener for load request
     */
    public static void loadNativeAd(@NonNull Context context, @NonNull WelviToNative.AdLoadListener adLoadListener) {
        loadNativeAd(context, null, adLoadListener);
    }

    /**
     * Request for loading native ad
     *
     * @param context        the context in which the native ad will load
     * @param zoneName       name of zone which should be used for ads loading
     * @param adLoadListener- listener for load request
     */
    public static void loadNativeAd(@NonNull Context context, @Nullable String zoneName, @NonNull WelviToNative.AdLoadListener adLoadListener) {
        if (!isSDKInitialized()) return;
        getInstance().mediation.loadNativeAd(context, zoneName, adLoadListener);
    }

    /**
     * Request for loading several native ads
     *
     * @param context           the activity in which the native ad will load
     * @param count             number of ads that should be loaded
     * @param random            random flag of the request
     * @param async             asynchronous flag of the request
     * @param adLoadListener    - listener for load request
     */
    public static void loadNativeAd(@NonNull Context context, int count, boolean random, boolean async, @NonNull WelviToNative.AdLoadListener adLoadListener) {
        loadNativeAd(context, null, count, random, async, adLoadListener);
    }

    /**
     * Request for loading several native ads
     *
     * @param context           the activity in which the native ad will load
     * @param zoneName          name of zone which should be used for ads loading
     * @param count             number of ads that should be loaded
     * @param random            random flag of the request
     * @param async             asynchronous flag of the request
     * @param adLoadListener    - listener for load request
     */
    public static void loadNativeAd(@NonNull Context context, @Nullable String zoneName, int count, boolean random, boolean async, @NonNull WelviToNative.AdLoadListener adLoadListener) {
        if (!isSDKInitialized()) return;
        getInstance().mediation.loadNativeAd(context, zoneName, count, random, async, adLoadListener);
    }

    /**
     * Check if loaded ad is available for request
     *
     * @param adType - the ad type which user wants to validate
     *               A: WelviTo.IMAGE
     *               B: WelviTo.VIDEO
     *               C: WelviTo.REWARDED
     *               D: WelviTo.INTERSTITIAL
     */
    public static boolean isAvailableAd(String adType) {
        return isAvailableAd(adType, null);
    }

    /**
     * Check if loaded ad is available for request
     *
     * @param adType   - the ad type which user wants to validate
     *                 A: WelviTo.IMAGE
     *                 B: WelviTo.VIDEO
     *                 C: WelviTo.REWARDED
     *                 D: WelviTo.INTERSTITIAL
     * @param zoneName - name of zone to check ad availability
     */
    public static boolean isAvailableAd(String adType, @Nullable String zoneName) {
        if (!isSDKInitialized()) return false;
        return getInstance().mediation.isAvailableAd(adType, zoneName);
    }

    /**
     * @param interstitialListener - the listener for listening interstitial ad events
     */
    private void setInterstitialListenerInternal(@Nullable InterstitialListener interstitialListener) {
        // Before initialization the listener is stored and handed over in initialize; null clears
        // the stored one.
        if (mediation == null) {
            this.interstitialListener = interstitialListener;
        } else {
            mediation.setInterstitialListener(interstitialListener);
        }
    }

    /**
     * @param interstitialListener - the listener for listening interstitial ad events
     */
    public static void setInterstitialListener(@Nullable InterstitialListener interstitialListener) {
        getInstance().setInterstitialListenerInternal(interstitialListener);
    }

    /**
     * Set test mode flag
     *
     * @param isTest test mode flag
     */
    public static void setTestMode(Boolean isTest) {
        isTestModeEnabled = isTest;
    }

    /**
     * Detects if test mode is enabled
     *
     * @return Test mode flag
     */
    public static boolean isTestModeEnabled() {
        return isTestModeEnabled;
    }

    /**
     * Internal pause call
     *
     * @param activity - context that need to notify about pause
     */
    private void pause(Activity activity) {
        // resumed is cleared first so the next resume() sends RESUME to providers again.
        resumed = false;
        if (mediation == null) return;
        mediation.updateProvidersSDK(ProviderUpdateAction.PAUSE, activity);
        mediation.pauseSession();
    }

    /**
     * Call of this function notify about application pausing
     *
     * @param activity - context that need to notify about pause
     */
    public static void onPause(Activity activity) {
        if (!isSDKInitialized()) return;
        getInstance().pause(activity);
    }

    /**
     * Internal resume call
     *
     * @param activity - context that need to notify about resume
     */
    private void resume(Activity activity) {
        // The session is resumed on every call, but providers get RESUME only on the change from
        // not resumed; two onResume calls in a row send one RESUME.
        if (mediation == null) return;
        mediation.resumeSession();

        if (resumed) {
            return;
        }
        resumed = true;

        Utilities.onResume();
        mediation.updateProvidersSDK(ProviderUpdateAction.RESUME, activity);
    }

    /**
     * Call of this function notify about application resume
     *
     * @param activity - context that need to notify about resume
     */
    public static void onResume(Activity activity) {
        if (!isSDKInitialized()) return;
        getInstance().resume(activity);
    }

    /**
     * Internal destroy call
     *
     * @param activity - context that need to notify about destroy
     */
    private void destroy(Activity activity) {
        // Like pause, this leaves resumed false and pauses the session, but providers are told
        // DESTROY instead of PAUSE.
        resumed = false;
        if (mediation == null) return;
        mediation.updateProvidersSDK(ProviderUpdateAction.DESTROY, activity);
        mediation.pauseSession();
    }

    /**
     * Call of this function notify about application destroy
     *
     * @param activity - context that need to notify about destroy
     */
    public static void onDestroy(Activity activity) {
        if (!isSDKInitialized()) return;
        getInstance().destroy(activity);
    }

    /**
     * Stops caching, then drops the singleton; afterwards isSDKInitialized is false and setters
     * buffer again on a fresh instance. Listeners and the plugin name held by the dropped instance
     * are not carried over.
     */
    public static void destroy() {
        if (!isSDKInitialized()) return;
        // Must run while the instance is still set, since stopCaching returns early once
        // isSDKInitialized is false.
        stopCaching();
        welvitoInstance = null;
    }


    /**
     * Obtain data with reward ad settings
     *
     * @return models with all necessary configurations for reward ads
     */
    @Nullable
    public static RewardSettings getRewardSettings() {
        // Null before initialization, and when mediation has no rewarded format config.
        if (!isSDKInitialized()) return null;
        RewardAdFormatConfig rewardedAdFormatConfig = getInstance().mediation.getRewardedAdFormatConfig();
        return rewardedAdFormatConfig == null ? null : rewardedAdFormatConfig.getSettings();
    }

    /**
     * Update user consent
     *
     * @param consent - boolean value showing user has the right to use any ads
     */
    public static void setUserConsent(boolean consent) {
        // Before initialization consent is stored and applied in initialize.
        if (!isSDKInitialized()) {
            gdprUserConsent = consent;
            return;
        }
        getInstance().mediation.setUserConsent(consent);
    }

    /**
     * Hide interstitial ad
     */
    public static void hideInterstitial() {
        if (!isSDKInitialized()) return;
        getInstance().mediation.hideInterstitial();
    }

    /**
     * Register SDK plugin's name
     * </p>
     * This function is only for SDK plugins
     *
     * @param welviToPluginName - plugin's name
     */
    public static void registerPluginName(@NonNull WelviToPluginName welviToPluginName) {
        // Creates the singleton if needed; the name is used only by an initialize that runs
        // afterwards.
        getInstance().setWelviToPluginName(welviToPluginName);
    }

    /**
     * Retrieves plugin's name
     *
     * @return nullable string value
     */
    @Nullable
    public static String pluginName() {
        // Null until registerPluginName has been called on the current instance.
        WelviToPluginName welviToPluginName = getInstance().welviToPluginName;
        return welviToPluginName != null ? welviToPluginName.getValue() : null;
    }

}
