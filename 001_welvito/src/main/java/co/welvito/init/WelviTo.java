package co.welvito.init;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import co.welvito.adbanner.WelviToBanner;
import co.welvito.ads.base.SdkPlugin;
import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.CredentialsService;
import co.welvito.ads.mediation.DefaultDependenciesFactory;
import co.welvito.ads.mediation.DependenciesFactory;
import co.welvito.ads.mediation.LogService;
import co.welvito.ads.mediation.Mediation;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.ads.mediation.RewardAdFormatConfig;
import co.welvito.ads.mediation.RewardSettings;
import co.welvito.ads.mediation.StatService;
import co.welvito.ads.rtb.AudioAd;
import co.welvito.common.WelviToPluginName;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.TypeConverter;
import co.welvito.common.Utilities;
import co.welvito.interstitialads.InterstitialListener;
import co.welvito.logger.AdsATALog;
import co.welvito.logger.LogEventListener;
import co.welvito.nativeads.WelviToNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The entry point for initializing the SDK.
 */
public final class WelviTo implements AdType {
    public static final String VERSION = "1.13.1";

    /**
     * Each mask is its own bit (1, 2, 4 … 64), so formats can be combined with |. For example,
     * MASK_INTERSTITIAL | MASK_BANNER = 4 | 32 = 36.
     */
    public static final int MASK_IMAGE = 1;
    public static final int MASK_VIDEO = MASK_IMAGE << 1;
    public static final int MASK_INTERSTITIAL = MASK_IMAGE << 2;
    public static final int MASK_REWARDED = MASK_IMAGE << 3;
    public static final int MASK_NATIVE = MASK_IMAGE << 4;
    public static final int MASK_BANNER = MASK_IMAGE << 5;
    public static final int MASK_AUDIO = MASK_IMAGE << 6;


    private static WelviTo welvitoInstance;
    private static Boolean isTestModeEnabled = false;

    private Mediation mediation;
    private final List<WelviToInitializationListener> listeners = new ArrayList<>();
    private final List<WelviToBanner> bannerListeners = new ArrayList<>();
    private InterstitialListener interstitialListener;
    /**
     * True between a resume and the next pause or destroy. It keeps repeated onResume calls from
     * sending providers RESUME more than once.
     */
    private boolean resumed = false;

    @Nullable
    private WelviToPluginName welviToPluginName;

    /**
     * Lazily creates the single instance. The lock is taken only while the field is still null,
     * and the second null check keeps two racing threads from each creating one.
     */
    private static WelviTo getInstance() {
        if (welvitoInstance == null) {
            synchronized (WelviTo.class) {
                if (welvitoInstance == null) {
                    welvitoInstance = new WelviTo();
                }
            }
        }

        return welvitoInstance;
    }

    private WelviTo() {
    }

    private void setWelviToPluginName(WelviToPluginName welviToPluginName) {
        this.welviToPluginName = welviToPluginName;
    }

    /**
     * @see #initializeSDK(Activity, String, int, boolean)
     */
    public static void initializeSDK(Activity activity, String sdkKey, int adTypeMask) {
        WelviTo.initializeSDK(activity, sdkKey, adTypeMask, true);
    }

    /**
     * @see #initializeSDK(Activity, String, int)
     */
    public static void initializeSDK(Activity activity, String sdkKey, String... types) {
        // The format names are turned into the same bit mask the int overload takes.
        int adTypeMask = TypeConverter.getMaskFromTypes(types);
        WelviTo.initializeSDK(activity, sdkKey, adTypeMask);
    }

    /**
     * Initialize the SDK library.
     *
     * @param activity                current activity
     * @param sdkKey                  your identification token
     * @param adTypeMask              combination of ad formats (e.g. MASK_INTERSTITIAL | MASK_BANNER)
     * @param startCachingImmediately start download and cache ads
     */
    public static void initializeSDK(Activity activity, final String sdkKey, final int adTypeMask, final boolean startCachingImmediately) {
        WelviTo.getInstance().initialize(activity, sdkKey, adTypeMask, startCachingImmediately);
    }

    private void initialize(final Activity activity, final String sdkKey, final int adTypeMask, final boolean startCachingImmediately) {
        // Everything below runs later, on the UI thread. Until it has assigned mediation,
        // isSDKInitialized stays false, and calls that check it do nothing or return false/null.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dependencies get the application context rather than the activity itself.
                Context context = activity.getApplicationContext();

                SdkPlugin sdkPlugin = null;
                // A plugin name only takes effect if it is registered before this task runs.
                // Otherwise the factory is built with a null plugin.
                if (welviToPluginName != null) {
                    sdkPlugin = SdkPlugin.fromName(welviToPluginName.getValue());
                }

                DependenciesFactory dependenciesFactory = new DefaultDependenciesFactory(
                        context,
                        sdkKey,
                        sdkPlugin);

                CredentialsService credentialsService = dependenciesFactory.getCredentialsService();
                StatService statService = dependenciesFactory.getStatService();
                LogService logService = dependenciesFactory.getLogService();

                mediation = new Mediation(credentialsService, statService, logService);
                mediation.setInterstitialListener(interstitialListener);

                // Listeners and the interstitial listener registered before mediation existed are
                // handed over first. Once mediation is set, the add/remove methods talk to it
                // directly.
                for (WelviToInitializationListener listener : listeners) {
                    mediation.addInitializationListener(listener);
                }

                for (WelviToBanner listener : bannerListeners) {
                    mediation.addBannerInitializationListener(listener);
                }

                // The buffers are emptied once they are handed over, so a later initialize does
                // not pass the same listeners a second time.
                interstitialListener = null;
                listeners.clear();
                bannerListeners.clear();

                // Listeners are attached before init, so they are already in place when mediation
                // reports initialization state.
                mediation.init(activity, sdkKey, adTypeMask, startCachingImmediately);

                // This runs right after mediation is set, so onResume passes its isSDKInitialized
                // check. If the host has not yet reported a resume, the full resume path runs
                // (provider RESUME update included). Otherwise only the session is resumed.
                if (!getInstance().resumed) {
                    WelviTo.onResume(activity);
                } else {
                    mediation.resumeSession();
                }
            }
        });
    }

    /**
     * Null is ignored. Before initialization the listener is buffered, and afterwards it goes
     * straight to mediation.
     */
    private void addInitializationListenerInternal(WelviToInitializationListener listener) {
        if (listener == null) return;

        if (mediation == null) {
            listeners.add(listener);
        } else {
            mediation.addInitializationListener(listener);
        }
    }

    /**
     * Before initialization this removes the listener from the buffer, so it is never handed over.
     */
    private void removeInitializationListenerInternal(WelviToInitializationListener listener) {
        if (listener == null) return;

        if (mediation == null) {
            listeners.remove(listener);
        } else {
            mediation.removeInitializationListener(listener);
        }
    }

    /**
     * Add a listener to receive SDK initialization state
     *
     * @param listener a listener to add
     */
    public static void addInitializationListener(WelviToInitializationListener listener) {
        WelviTo.getInstance().addInitializationListenerInternal(listener);
    }

    /**
     * Remove the listener
     *
     * @param listener a listener to remove
     */
    public static void removeInitializationListener(WelviToInitializationListener listener) {
        WelviTo.getInstance().removeInitializationListenerInternal(listener);
    }

    private void addBannerInitializationListenerInternal(WelviToBanner banner) {
        if (banner == null) return;

        if (mediation == null) {
            bannerListeners.add(banner);
        } else {
            mediation.addBannerInitializationListener(banner);
        }
    }

    private void removeBannerInitializationListenerInternal(WelviToBanner banner) {
        if (banner == null) return;

        if (mediation == null) {
            bannerListeners.remove(banner);
        } else {
            mediation.removeBannerInitializationListener(banner);
        }
    }

    /**
     * Add a banner to receive SDK initialization state
     *
     * @param banner a listener to add
     */
    public static void addBannerInitializationListener(WelviToBanner banner) {
        WelviTo.getInstance().addBannerInitializationListenerInternal(banner);
    }

    /**
     * Remove the listener
     *
     * @param banner a listener to remove
     */
    public static void removeBannerInitializationListener(WelviToBanner banner) {
        WelviTo.getInstance().removeBannerInitializationListenerInternal(banner);
    }

    /**
     * Starts caching ads.
     */
    public static void startCaching() {
        if (!isSDKInitialized()) return;

        WelviTo.getInstance().mediation.startCaching();
    }

    /**
     * Stops caching ads.
     */
    public static void stopCaching() {
        if (!isSDKInitialized()) return;

        WelviTo.getInstance().mediation.stopCaching();
    }

    /**
     * Shows data is currently caching or not.
     */
    public static boolean isCachingStarted() {
        if (!isSDKInitialized()) return false;

        return WelviTo.getInstance().mediation.isCachingStarted();
    }

    /**
     * Sets a targeting parameter for your audience.
     *
     * @param name  the name of the targeting pair
     * @param value value associated with the targeting parameter key
     */
    public static void setTargetingParam(String name, String value) {
        // SDK initialized before call this method
        assert isSDKInitialized();
        // The assert above fires only when assertions are enabled. This check makes the call a
        // no-op in every other case.
        if (!isSDKInitialized()) return;

        WelviTo.getInstance().mediation.setTargetingParam(name, value);
    }

    /**
     * Enables or disables logging.
     */
    public static void setLogging(boolean logging) {
        AdsATALog.logEnabled = logging;
    }

    /**
     * Sets the listener to receive the events associated with logging.
     *
     * @param logEventListener a listener to add
     */
    public static void setLogEventListener(LogEventListener logEventListener) {
        AdsATALog.setLogEventListener(logEventListener);
    }

    /**
     * Check that SDK library is initialized and ready to work
     *
     * @return true if initialized
     */
    public static boolean isSDKInitialized() {
        // Checks the static field first so that a query alone never creates an instance. It is
        // true only once the UI-thread task has assigned mediation.
        return WelviTo.welvitoInstance != null && WelviTo.getInstance().mediation != null;
    }

    /**
     * Check that we have enabled the logging.
     *
     * @return true if enabled
     */
    public static boolean isLoggingEnabled() {
        return AdsATALog.logEnabled;
    }

    /**
     * Turns off the specified ad networks for the given ad formats.
     *
     * @param adTypeMask combination of ad formats (e.g. MASK_INTERSTITIAL | MASK_BANNER)
     * @param networks   names of the networks for the specified ad formats
     */
    public static void disableAdNetwork(int adTypeMask, String... networks) {
        // SDK initialized before call this method
        assert isSDKInitialized();
        // Like setTargetingParam, this is a no-op when the SDK is not initialized and assertions
        // are off.
        if (!isSDKInitialized()) return;

        // Each network is disabled once per bit set in the mask. A mask of 36 with two networks
        // makes four disableProvider calls ("interstitial" and "banner" for each network). An
        // empty network list does nothing.
        for (String network : networks) {

            if ((adTypeMask & MASK_IMAGE) == MASK_IMAGE) {
                WelviTo.getInstance().mediation.disableProvider("image", network);
            }
            if ((adTypeMask & MASK_VIDEO) == MASK_VIDEO) {
                WelviTo.getInstance().mediation.disableProvider("video", network);
            }
            if ((adTypeMask & MASK_INTERSTITIAL) == MASK_INTERSTITIAL) {
                WelviTo.getInstance().mediation.disableProvider("interstitial", network);
            }
            if ((adTypeMask & MASK_REWARDED) == MASK_REWARDED) {
                WelviTo.getInstance().mediation.disableProvider("reward", network);
            }
            if ((adTypeMask & MASK_NATIVE) == MASK_NATIVE) {
                WelviTo.getInstance().mediation.disableProvider("native", network);
            }
            if ((adTypeMask & MASK_BANNER) == MASK_BANNER) {
                WelviTo.getInstance().mediation.disableProvider("banner", network);
            }
            if ((adTypeMask & MASK_AUDIO) == MASK_AUDIO) {
                WelviTo.getInstance().mediation.disableProvider("audio", network);
            }
        }
    }

    /**
     * @see #showInterstitialAd(String, String)
     */
    public static void showInterstitialAd(final String adType) {
        showInterstitialAd(adType, null);
    }

    /**
     * Show ad by format
     *
     * @param adType ad format to show
     * @param zone   id of the zone for loading
     */
    public static void showInterstitialAd(final String adType, final String zone) {
        if (!isSDKInitialized()) return;

        WelviTo.getInstance().mediation.showInterstitialAd(adType, zone);
    }

    /**
     * @see #showInterstitialAdForZone(String)
     */
    public static void showInterstitialAd() {
        WelviTo.showInterstitialAdForZone(null);
    }

    /**
     * Show ad for the zone
     *
     * @param zone id of the zone for loading
     */
    public static void showInterstitialAdForZone(final String zone) {
        if (!isSDKInitialized()) return;

        WelviTo.getInstance().mediation.showInterstitialAdForZone(zone);
    }

    /**
     * Loads native ads and propagates them to the listener.
     *
     * @param activity       A current Activity
     * @param adLoadListener A listener for receiving native data.
     */
    public static void loadNativeAd(Activity activity, WelviToNative.AdLoadListener adLoadListener) {
        // The cast selects the Context overload; without it, this call would resolve back to
        // itself.
        WelviTo.loadNativeAd((Context) activity, adLoadListener);
    }

    /**
     * Loads native ads and propagates them to the listener.
     *
     * @param context        A context of the Activity
     * @param adLoadListener A listener for receiving native data.
     */
    public static void loadNativeAd(Context context, WelviToNative.AdLoadListener adLoadListener) {
        if (!isSDKInitialized()) return;

        WelviTo.getInstance().mediation.loadNativeAd(context, adLoadListener);
    }

    /**
     * Loads native ads and propagates them to the listener.
     *
     * @param context        A context of the Activity
     * @param count          Number of ads to load
     * @param random         Random selection flag
     * @param async          Asynchronous loading flag
     * @param adLoadListener A listener for receiving native data.
     */
    public static void loadNativeAd(Context context, final int count, final boolean random, final boolean async, WelviToNative.AdLoadListener adLoadListener) {
        if (!isSDKInitialized()) return;

        WelviTo.getInstance().mediation.loadNativeAd(context, count, random, async, adLoadListener);
    }

    /**
     * @see #isAvailableAd(String, String)
     */
    public static boolean isAvailableAd(final String adType) {
        return isAvailableAd(adType, null);
    }

    /**
     * Get the availability of ads for the given format.
     *
     * @param adType ad format to check
     * @param zone   id of the zone for loading
     * @return true if an ad is available
     */
    public static boolean isAvailableAd(final String adType, final String zone) {
        if (!isSDKInitialized()) return false;

        return WelviTo.getInstance().mediation.isAvailableAd(adType, zone);
    }

    /**
     * Before initialization the listener is kept here until initialize passes it on. After that,
     * mediation takes it directly. Null is stored or forwarded as given.
     */
    private void setInterstitialListenerInternal(InterstitialListener interstitialListener) {
        if (mediation == null)
            this.interstitialListener = interstitialListener;
        else
            mediation.setInterstitialListener(interstitialListener);
    }

    /**
     * Set the ad listener.
     */
    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        WelviTo.getInstance().setInterstitialListenerInternal(interstitialListener);
    }

    /**
     * Enables or disables test mode.
     *
     * @param testMode Parameter setting test mode
     */
    public static void setTestMode(Boolean testMode) {
        isTestModeEnabled = testMode;
    }

    /**
     * Checks whether the test mode is enabled.
     *
     * @return true if test mode enabled
     */
    public static boolean isTestModeEnabled() {
        return isTestModeEnabled;
    }

    /**
     * The flag is cleared even when mediation is null, so the next resume does the full provider
     * update.
     */
    private void pause(Activity activity) {
        resumed = false;
        if (mediation == null) return;

        mediation.updateProvidersSDK(ProviderUpdateAction.PAUSE, activity);
        mediation.pauseSession();
    }

    /**
     * Call the method to pause the session when your application is paused.
     *
     * @param activity current activity
     */
    public static void onPause(Activity activity) {
        if (!isSDKInitialized()) return;

        WelviTo.getInstance().pause(activity);
    }

    /**
     * resumeSession runs on every call. Utilities.onResume and the provider RESUME update run only
     * on the first resume after a pause, a destroy or a fresh instance, because pause and destroy
     * clear the flag.
     */
    private void resume(Activity activity) {
        if (mediation == null) return;

        mediation.resumeSession();
        if (resumed) return;

        resumed = true;
        Utilities.onResume();
        mediation.updateProvidersSDK(ProviderUpdateAction.RESUME, activity);
    }


    /**
     * Call the method to resume the session when your application has resumed its activity.
     *
     * @param activity current activity
     */
    public static void onResume(Activity activity) {
        if (!isSDKInitialized()) return;

        WelviTo.getInstance().resume(activity);
    }

    /**
     * Same as pause except that providers receive DESTROY. The session is only paused, and the
     * instance and mediation stay in place.
     */
    private void destroy(Activity activity) {
        resumed = false;
        if (mediation == null) return;

        mediation.updateProvidersSDK(ProviderUpdateAction.DESTROY, activity);
        mediation.pauseSession();
    }

    /**
     * Call the method to pause the session when your application has destroyed its activity.
     *
     * @param activity current activity
     */
    public static void onDestroy(Activity activity) {
        if (!isSDKInitialized()) return;

        WelviTo.getInstance().destroy(activity);
    }

    /**
     * Stops caching and releases the SDK instance.
     */
    public static void destroy() {
        // After the field is cleared, the next getInstance builds a fresh instance with no
        // mediation, listeners or plugin name. The SDK then reports not initialized until
        // initializeSDK runs again.
        if (!isSDKInitialized()) return;

        stopCaching();
        WelviTo.welvitoInstance = null;
    }

    /**
     * Gets the current reward settings value
     *
     * @return {@link RewardSettings} object when the SDK library is initialized and configured, otherwise null
     */
    @Nullable
    public static RewardSettings getRewardSettings() {
        // Returns null in two cases: when the SDK is not initialized, and when mediation has no
        // rewarded format config.
        if (!isSDKInitialized()) {
            return null;
        }

        RewardAdFormatConfig config = WelviTo.getInstance().mediation.getRewardedAdFormatConfig();
        if (config == null) {
            return null;
        }

        return config.getSettings();
    }

    /**
     * Sets data processing consents.
     *
     * @param userConsent - boolean data processing consent.
     */
    public static void setUserConsent(boolean userConsent) {
        assert isSDKInitialized();
        if (!isSDKInitialized()) return;
        WelviTo.getInstance().mediation.setUserConsent(userConsent);
    }

    /**
     * Hides the interstitial ad displayed on the screen.
     */
    public static void hideInterstitial() {
        if (!isSDKInitialized()) return;
        WelviTo.getInstance().mediation.hideInterstitial();
    }

    /**
     * Creates an audio ad
     *
     * @throws IllegalStateException if the SDK library is not initialized or is configured incorrectly.
     */
    public static AudioAd createAudioAd(Context context) throws IllegalStateException {
        // Unlike the other entry points, this one throws instead of returning quietly. It also
        // throws when no config exists for the audio network.
        if (!isSDKInitialized()) {
            throw new IllegalStateException("SDK not initialized");
        }
        MediationContext mediationContext = WelviTo.getInstance().mediation;

        AdNetworkConfig config = mediationContext.getAdNetworkConfig(
                "Instreamatic", "audio");
        if (config == null) {
            throw new IllegalStateException("SDK configured incorrectly");
        }
        // The audio ad takes the SDK key and credentials from mediation. The last argument is
        // always null here.
        return new AudioAd(context, mediationContext.getSdkKey(),
                config.getCredentials(), null);
    }

    public static void registerPluginName(WelviToPluginName pluginName) {
        WelviTo.getInstance().setWelviToPluginName(pluginName);
    }

    @Nullable
    public static String pluginName() {
        // Calling this creates the instance if it does not exist yet. It returns null until
        // registerPluginName has been called on the current instance.
        WelviToPluginName welviToPluginName = WelviTo.getInstance().welviToPluginName;
        if (welviToPluginName != null) {
            return welviToPluginName.getValue();
        }
        return null;
    }

}
