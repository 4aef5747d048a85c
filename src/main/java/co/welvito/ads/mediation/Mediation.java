/*
 * Holds one SDK instance's ad state and routes calls to four interstitial-style managers
 * (interstitial, image, video, rewarded) and one native manager, each built with this object. init
 * stores the activity and key, then hands loading to the AdTypeInitializer, whose success or
 * failure is passed on to every registered initialization and banner listener. prepareProviders
 * stores a credentials response's per-format waterfalls, flags and reward currency. Providers live
 * in a name-to-type table, which getAdNetworkConfig falls back on for networks the server's
 * waterfall does not list. Session timing is kept in resumeTime and pauseTime, where -1 means
 * unset.
 */
package co.welvito.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.mediation.adbanner.BannerInitializationListener;
import co.welvito.ads.mediation.common.AdProviderConverter;
import co.welvito.ads.mediation.common.AdProviderDTO;
import co.welvito.ads.mediation.common.CacheSettings;
import co.welvito.ads.mediation.common.GDPRUserConsent;
import co.welvito.ads.mediation.common.ProviderUpdateAction;
import co.welvito.ads.mediation.common.WelviToPluginName;
import co.welvito.ads.mediation.common.WelviToSdkPlugin;
import co.welvito.ads.mediation.interstitialads.InterstitialAdTest;
import co.welvito.ads.mediation.interstitialads.InterstitialAdsManager;
import co.welvito.ads.mediation.interstitialads.InterstitialListener;
import co.welvito.ads.mediation.interstitialads.RewardedAdValues;
import co.welvito.ads.mediation.nativeads.NativeAdsManager;
import co.welvito.ads.mediation.nativeads.WelviToNative;
import co.welvito.toolkit.ListExt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one app's ad state: the format managers, provider tables, targeting, consent and session
 * timing; WelviTo hands its calls to it.
 */
public final class Mediation implements MediationContext {
    /**
     * Holds the activity weakly so this object does not keep it alive, which means getActivity and
     * getContext can return null once it is collected. The reference starts with a null referent,
     * so reads before setContext give null instead of throwing.
     */
    private WeakReference<Activity> contextRef =
            new WeakReference<Activity>(null);

    /**
     * The four managers share one class: getManager picks one by ad type string, and getManagers
     * returns them in a fixed order for the bulk start, stop, dismiss and update calls.
     */
    private InterstitialAdsManager  interstitialAdsManager;
    private InterstitialAdsManager  imageAdsManager;
    private InterstitialAdsManager  videoAdsManager;
    private InterstitialAdsManager  rewardedAdsManager;

    private NativeAdsManager        nativeAdsManager;

    private final AdTypeInitializer adTypeInitializer;
    /**
     * CopyOnWriteArrayList lets a listener add or remove listeners while the callback loops below
     * are iterating, without a ConcurrentModificationException.
     */
    private final List<WelviToInitializationListener> initializationListeners = new CopyOnWriteArrayList<>();
    private final List<BannerInitializationListener> bannerInitializationListeners = new CopyOnWriteArrayList<>();

    private InterstitialListener interstitialListener;

    private String welvitoSdkKey;
    private WelviToSdkPlugin welvitoSdkPlugin;
    private String adId;

    /**
     * One ProviderItem per network name, each mapping a format type to that network's DTO; every
     * lookup is a linear scan by name.
     */
    private List<ProviderItem> providersList;

    /**
     * Per format, the network names in waterfall order; generateSessionId and getAdFormatConfig
     * walk these lists in that order.
     */
    private Map<String, List<String>> providersQueues;

    private Map<String, String> targetingParams;

    /**
     * Per format, the provider session IDs switched off by disableProvider; this class only ever
     * adds to these lists.
     */
    private Map<String, List<String>> disabledProviders;

    private Map<String, CacheSettings> waterfallCacheSettings;

    /**
     * The waterfalls of the last credentials response, by format.
     */
    private final Map<String, AdFormatConfig> formatConfigs = new HashMap<>();

    private RewardAdFormatConfig rewardAdFormatConfig;

    /**
     * Changed only through setIsWaterFallInitialized; addBannerInitializationListener and
     * isAvailableAd read it to decide whether the waterfalls are ready.
     */
    private Boolean isWaterFallInitialized = false;

    private Boolean isModerated = false;

    private Boolean isInHouseUsed = false;

    /**
     * Default reward currency with an empty name and amount "0", replaced by prepareProviders only
     * when a response carries a reward config.
     */
    private RewardedAdValues currencySettings = new RewardedAdValues("", "0");

    /**
     * The server's flag alone; isGDPRApplicable also requires that the user has answered.
     */
    private boolean isGDPRApplicable = false;

    private GDPRUserConsent gdprUserConsent = GDPRUserConsent.UNDEFINED;

    private WelviToPluginName pluginName;

    private boolean mute = false;

    /**
     * Epoch milliseconds; -1 means no session has started yet.
     */
    private long resumeTime = -1;

    /**
     * Epoch milliseconds of the last pause; -1 means the session is not paused.
     */
    private long pauseTime = -1;

    /**
     * The services the credentials load, the device stat and the SDK logs go through.
     */
    public Mediation(@NonNull CredentialsService credentialsService, @NonNull StatService statService,
                     @NonNull LogService logService) {
        interstitialAdsManager = new InterstitialAdsManager(this);
        imageAdsManager         = new InterstitialAdsManager(this);
        videoAdsManager         = new InterstitialAdsManager(this);
        rewardedAdsManager      = new InterstitialAdsManager(this);

        nativeAdsManager        = new NativeAdsManager(this);

        adTypeInitializer = new AdTypeInitializer(this, credentialsService, statService);
        // A single listener on the initializer passes each result on to both lists: initialization
        // listeners get the mask, banner listeners get this Mediation.
        adTypeInitializer.setInitializationListener(new WelviToInitializationListener() {
            @Override
            public void onInitializationSuccess(int adTypeMask) {
                for (WelviToInitializationListener listener : initializationListeners) {
                    listener.onInitializationSuccess(adTypeMask);
                }
                for (BannerInitializationListener listener : bannerInitializationListeners) {
                    listener.onInitializationSuccess(Mediation.this);
                }
            }

            @Override
            public void onInitializationFail(int adTypeMask) {
                for (WelviToInitializationListener listener : initializationListeners) {
                    listener.onInitializationFail(adTypeMask);
                }
                for (BannerInitializationListener listener : bannerInitializationListeners) {
                    listener.onInitializationFail(Mediation.this);
                }
            }
        });

        providersList = new ArrayList<ProviderItem>();
        providersQueues = new HashMap<>();
        targetingParams = new HashMap<>();
        disabledProviders = new HashMap<>();
        waterfallCacheSettings = new HashMap<>();
    }

    public InterstitialAdsManager getInterstitialAdsManager() {
        return interstitialAdsManager;
    }

    public InterstitialAdsManager getImageAdsManager() {
        return imageAdsManager;
    }

    public InterstitialAdsManager getVideoAdsManager() {
        return videoAdsManager;
    }

    public InterstitialAdsManager getRewardedAdsManager() {
        return rewardedAdsManager;
    }

    public NativeAdsManager getNativeAdsManager() {
        return nativeAdsManager;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public InterstitialListener getInterstitialListener() {
        return interstitialListener;
    }

    /**
     * Replaces the weak reference and reloads plugin metadata; loadMetadata returns early once a
     * plugin has been resolved.
     */
    public void setContext(Activity context) {
        contextRef = new WeakReference<Activity>(context);

        loadMetadata();
    }

    /**
     * Resolves the plugin right away, so a later loadMetadata returns early and never reads
     * manifest meta-data, provided fromName gives a non-null value.
     */
    public void setPluginName(WelviToPluginName pluginName) {
        this.pluginName = pluginName;
        this.welvitoSdkPlugin = WelviToSdkPlugin.fromName(pluginName.getValue());
    }

    @Nullable
    public Activity getActivity() {
        return contextRef.get();
    }

    @Nullable
    public Context getContext() {
        return contextRef.get();
    }

    public String getSdkKey() {
        return welvitoSdkKey;
    }

    public void setSdkKey(String sdkKey) {
        this.welvitoSdkKey = sdkKey;
    }

    /**
     * Resolution order: keep an already resolved plugin; otherwise set ANDROID as the default,
     * then override it from pluginName or from the manifest meta-data. On any failure the error is
     * logged and ANDROID stays.
     */
    private void loadMetadata() {
        Activity context = contextRef.get();
        if (context == null)
            return;

        if (welvitoSdkPlugin != null) {
            return;
        }

        welvitoSdkPlugin = WelviToSdkPlugin.ANDROID;

        try {
            String plugin = null;

            if(pluginName != null){
                plugin = pluginName.getValue();
            } else{
                // The manifest is read only when setPluginName was never called. If the app
                // declares no meta-data, metaData is null and getString throws a
                // NullPointerException, which the generic catch below logs.
                ApplicationInfo applicationInfo = context
                        .getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                Bundle bundle = applicationInfo.metaData;
                plugin = bundle.getString("welvito.sdk.plugin");
            }
            if (plugin == null) {
                Log.e("WelviToSDK", "Failed to load meta-data, NameNotFound: welvito.sdk.plugin");
                return;
            }
            welvitoSdkPlugin = WelviToSdkPlugin.fromName(plugin);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("WelviToSDK",
                    "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch(Exception e){
            Log.e("WelviToSDK",
                    "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
    }

    public static class ProviderItem {
        String name;
        Map<String, AdProviderDTO> types;
    }

    /**
     * Copies the server's waterfalls into formatConfigs keyed by AdType; a format absent from the
     * response is stored with a null value. The rewarded config is kept in its own field and also
     * under REWARDED.
     */
    public void prepareProviders(CredentialsResponse response) {

        isGDPRApplicable = response.isGDPRApplicable();
        mute = response.isMute();
        rewardAdFormatConfig = response.getRewardAdFormatConfig();
        formatConfigs.put(AdType.BANNER, response.getBannerAdFormatConfig());
        formatConfigs.put(AdType.IMAGE, response.getImageAdFormatConfig());
        formatConfigs.put(AdType.INTERSTITIAL, response.getInterstitialAdFormatConfig());
        formatConfigs.put(AdType.NATIVE, response.getNativeAdFormatConfig());
        formatConfigs.put(AdType.REWARDED, response.getRewardAdFormatConfig());
        formatConfigs.put(AdType.VIDEO, response.getVideoAdFormatConfig());
        formatConfigs.put(AdType.AUDIO, response.getAudioAdFormatConfig());

        AdProviderConverter converter = new AdProviderConverter(this);
        converter.convert(response);

        // Without a reward config, the previous currencySettings stay in place.
        if (rewardAdFormatConfig != null) {
            RewardSettings rewardSettings = rewardAdFormatConfig.getSettings();
            currencySettings = new RewardedAdValues(rewardSettings.getCurrencyName(),
                    rewardSettings.getCurrencyAmount());
        }
    }

    public RewardedAdValues getCurrencySettings() {
        return currencySettings;
    }

    public Map<String, List<String>> getProvidersQueues() {
        return providersQueues;
    }

    /**
     * Maps each queued network of the type to its numeric provider ID and hands that list to
     * SessionIdGenerator. The mapper returns null for a network that has no DTO for the type. For
     * example, a queue of A and B with IDs "12" and "7" yields [12, 7]. A type with no queue gives
     * an empty string, and a non-numeric ID makes parseInt throw NumberFormatException.
     */
    public String generateSessionId(final String type) {
        List<String> providers = getProvidersQueues().get(type);

        if (providers == null) {
            return "";
        }

        List<Integer> ids = ListExt.map(providers, new ListExt.Mapper<String, Integer>() {
            @Nullable
            @Override
            public Integer map(@NonNull String name) {
                AdProviderDTO providerDTO = getProvider(name, type);
                if (providerDTO == null) {
                    return null;
                }

                return Integer.parseInt(providerDTO.getProviderId());
            }
        });

        return SessionIdGenerator.generateSessionId(ids);
    }

    /**
     * Upsert: finds the network's item by name, where TextUtils.equals treats two nulls as equal,
     * creates the item on first sight, then sets or replaces the DTO for the type.
     */
    public void putProvider(String name, String type, AdProviderDTO provider) {
        Map<String, AdProviderDTO> types = null;

        for(ProviderItem item: providersList) {
            if(TextUtils.equals(item.name, name)) {
                types = item.types;
                break;
            }
        }

        if(types == null) {
            types = new HashMap<String, AdProviderDTO>();

            ProviderItem item = new ProviderItem();
            item.name = name;
            item.types = types;

            providersList.add(item);
        }

        types.put(type, provider);
    }

    /**
     * Returns the live type map, so changes to it affect stored providers; null when the name is
     * unknown.
     */
    public Map<String, AdProviderDTO> getProvider(String name) {
        Map<String, AdProviderDTO> types = null;

        for(ProviderItem item: providersList) {
            if(TextUtils.equals(item.name, name)) {
                types = item.types;
                break;
            }
        }

        return types;
    }

    /**
     * Null when the name is unknown or the network has no entry for this type.
     */
    public AdProviderDTO getProvider(String name, String type) {
        Map<String, AdProviderDTO> types = null;

        for(ProviderItem item: providersList) {
            if(TextUtils.equals(item.name, name)) {
                types = item.types;
                break;
            }
        }

        if(types != null) {
            return types.get(type);
        }

        return null;
    }

    public void setTargetingParam(String paramName, String paramValue) {
        targetingParams.put(paramName, paramValue);
    }

    public String getTargetingParam(String paramName) {
        return targetingParams.get(paramName);
    }

    public Map<String, String> getTargetingParams() {
        return targetingParams;
    }

    /**
     * The list for a format is created lazily, and a session ID already present is not added
     * again.
     */
    public void disableProvider(String formatName, String providerSessionID) {
        List<String> disabledProvidersForType = disabledProviders.get(formatName);
        if (disabledProvidersForType == null){
            disabledProvidersForType = new ArrayList<String>();
            disabledProviders.put(formatName, disabledProvidersForType);
        }
        if (!disabledProvidersForType.contains(providerSessionID)) {
            disabledProvidersForType.add(providerSessionID);
        }
    }

    @Override
    public boolean isAdNetworkDisabled(String formatName, String providerSessionID) {
        // A format with nothing disabled has no list yet, so it reports false.
        List<String> disabledProvidersForType = disabledProviders.get(formatName);

        if (disabledProvidersForType == null){
            return false;
        }

        return disabledProvidersForType.contains(providerSessionID);
    }

    public boolean isWaterFallInitialized() {
        return isWaterFallInitialized;
    }

    public void setIsWaterFallInitialized(Boolean initialized) {
        isWaterFallInitialized = initialized;
    }

    public boolean isModerated() {
        return isModerated;
    }

    public void setIsModerated(Boolean isModerated) {
        this.isModerated = isModerated;
    }

    public Boolean isInHouseUsed() {
        return isInHouseUsed;
    }

    public void isInHouseUsed(Boolean isInHouseUsed) {
        this.isInHouseUsed = isInHouseUsed;
    }

    public void setUserConsent(boolean userConsent) {
        this.gdprUserConsent = userConsent ? GDPRUserConsent.CONSENT : GDPRUserConsent.NOT_CONSENT;
    }

    /**
     * True only when the server says GDPR applies and setUserConsent has been called; while
     * consent is UNDEFINED, for example before the user answers, this returns false even if the
     * server flag is true.
     */
    public boolean isGDPRApplicable() {
        return isGDPRApplicable && gdprUserConsent != GDPRUserConsent.UNDEFINED;
    }

    public GDPRUserConsent getGdprUserConsent() {
        return gdprUserConsent;
    }

    public Map<String, CacheSettings> getWaterfallCacheSettings() {
        return waterfallCacheSettings;
    }

    public boolean isMute() {
        return mute;
    }

    /**
     * Adjusts or restarts the session first, then clears the pause so getSessionTimeSec counts
     * live time again.
     */
    public void resumeSession() {
        checkNeedLogSessionTime();
        pauseTime = -1;
    }

    public void pauseSession() {
        pauseTime = new Date().getTime();
    }

    /**
     * Before the first resume the result is 0. While running it is now minus resumeTime; while
     * paused it stays frozen at pauseTime minus resumeTime. For example, a resume at 1,000,000 ms
     * and a pause at 1,045,500 ms give 45 s after integer division.
     */
    public long getSessionTimeSec() {
        if(resumeTime == -1)
            return 0;

        if(pauseTime == -1){
            return (new Date().getTime() - resumeTime) / 1000;
        }

        return (pauseTime - resumeTime) / 1000;
    }

    /**
     * If the session is running and was never paused, nothing changes. A pause of up to 30 s
     * shifts resumeTime forward by the gap so paused time is not counted: with resumeTime 0, a
     * pause at 60,000 and a resume at 80,000, resumeTime becomes 20,000 and session time stays 60
     * s. A longer pause logs the finished session and starts a new one. With no session yet, one
     * starts now.
     */
    private void checkNeedLogSessionTime() {
        long currTime = new Date().getTime();

        boolean sessionStarted = resumeTime != -1;
        boolean sessionWasPaused = pauseTime != -1;
        long timeAfterPause = sessionWasPaused ?  (currTime - pauseTime) : 0;

        if(sessionStarted && sessionWasPaused && timeAfterPause <= 30 * 1000){
            resumeTime += timeAfterPause;
        } else if(sessionStarted && sessionWasPaused && timeAfterPause > 30 * 1000){
            // The log carries fixed format, index and error code values, along with the session
            // length.
            SdkLog sdkLog = new SdkLog.Builder()
                    .format("banner")
                    .waterfallIndex(-91)
                    .errorCode(73628)
                    .sessionTime(getSessionTimeSec())
                    .build();
            // getSessionTimeSec ran in the builder above while resumeTime and pauseTime still held
            // the old values, so the log reports the time up to the pause. The reset comes only
            // after that.
            sendLog(sdkLog);
            resumeTime = new Date().getTime();
        } else if(!sessionStarted){
            resumeTime = new Date().getTime();
        }
    }

    /**
     * When no log service is registered, the log is dropped.
     */
    private void sendLog(SdkLog sdkLog) {
        LogService logService = MediationDependenciesFactory.logService();
        if(logService == null)
            return;
        logService.send(sdkLog);
    }

    /**
     * Starts the SDK for the activity and key: loads the waterfalls of the formats in the mask
     * (WelviTo.MASK_*) and builds their providers; caching starts at once if asked.
     */
    public void init(@NonNull Activity activity, @NonNull String sdkKey, int types, boolean startCachingImmediately) {
        // The context and key are set before the initializer runs, so both are already in place
        // when it starts.
        setContext(activity);
        setSdkKey(sdkKey);
        adTypeInitializer.initializeSDK(activity, types, startCachingImmediately);
    }

    public void addInitializationListener(@NonNull WelviToInitializationListener listener) {
        initializationListeners.add(listener);
    }

    public void removeInitializationListener(@NonNull WelviToInitializationListener listener) {
        initializationListeners.remove(listener);
    }

    /**
     * A banner that comes after the waterfalls have loaded hears of it at once.
     */
    public void addBannerInitializationListener(@NonNull BannerInitializationListener listener) {
        // The listener is added before the immediate callback, so it also hears later
        // initialization results.
        bannerInitializationListeners.add(listener);
        if (isWaterFallInitialized()) {
            listener.onInitializationSuccess(this);
        }
    }

    public void removeBannerInitializationListener(@NonNull BannerInitializationListener listener) {
        bannerInitializationListeners.remove(listener);
    }

    /**
     * A null type or any type other than these four, such as native or banner, gives null, and
     * callers then skip the call.
     */
    @Nullable
    private InterstitialAdsManager getManager(@Nullable String adType) {
        if (AdType.INTERSTITIAL.equals(adType)) return interstitialAdsManager;
        if (AdType.IMAGE.equals(adType)) return imageAdsManager;
        if (AdType.VIDEO.equals(adType)) return videoAdsManager;
        if (AdType.REWARDED.equals(adType)) return rewardedAdsManager;
        return null;
    }

    @NonNull
    private InterstitialAdsManager[] getManagers() {
        return new InterstitialAdsManager[]{interstitialAdsManager, imageAdsManager, videoAdsManager, rewardedAdsManager};
    }

    public void startCaching() {
        for (InterstitialAdsManager manager : getManagers()) {
            manager.initializeAllProviders();
        }
    }

    public void stopCaching() {
        for (InterstitialAdsManager manager : getManagers()) {
            manager.stop();
        }
    }

    /**
     * True as soon as any one of the four managers reports that initialization has started.
     */
    public boolean isCachingStarted() {
        for (InterstitialAdsManager manager : getManagers()) {
            if (manager.isInitializationStarted()) return true;
        }
        return false;
    }

    /**
     * Shows an ad of the type (null for interstitial) through its waterfall; in test mode the state
     * dialog of the type is shown instead.
     */
    public void showInterstitialAd(@Nullable String adType, @Nullable String zone) {
        // A null type means interstitial; the same value is passed on to the manager as the type.
        final String type = adType == null ? AdType.INTERSTITIAL : adType;
        final Activity activity = getActivity();
        // In test mode no real ad is shown: the dialog runs on the UI thread, any type other than
        // video or rewarded shows the image dialog, and nothing appears if the activity is gone.
        if (WelviTo.isTestModeEnabled()) {
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AdType.VIDEO.equals(type)) {
                        InterstitialAdTest.displayTestVideo(activity, isWaterFallInitialized(), isModerated());
                    } else if (AdType.REWARDED.equals(type)) {
                        InterstitialAdTest.displayTestRewarded(activity, isWaterFallInitialized(), isModerated());
                    } else {
                        InterstitialAdTest.displayTestImage(activity, isWaterFallInitialized(), isModerated());
                    }
                }
            });
            return;
        }
        // Types that have no manager are ignored without any callback.
        InterstitialAdsManager manager = getManager(type);
        if (manager != null) {
            manager.showInterstitial(type, zone);
        }
    }

    public void showInterstitialAdForZone(@Nullable String zone) {
        showInterstitialAd(AdType.INTERSTITIAL, zone);
    }

    /**
     * True when the type's waterfall has loaded and has an ad to show.
     */
    public boolean isAvailableAd(@Nullable String adType, @Nullable String zone) {
        InterstitialAdsManager manager = getManager(adType);
        // The checks short-circuit in order, so a null manager is never called and nothing reports
        // available before the waterfalls load.
        return isWaterFallInitialized() && manager != null && manager.isInitialized() && manager.isAvailable(adType, zone);
    }

    public void hideInterstitial() {
        for (InterstitialAdsManager manager : getManagers()) {
            manager.dismiss();
        }
    }

    public void updateProvidersSDK(ProviderUpdateAction action, Activity activity) {
        for (InterstitialAdsManager manager : getManagers()) {
            manager.updateProvidersSDK(action, activity);
        }
    }

    public void loadNativeAd(@NonNull Context context, @Nullable String zoneName, @NonNull WelviToNative.AdLoadListener adLoadListener) {
        nativeAdsManager.loadNativeAd(context, zoneName, adLoadListener);
    }

    public void loadNativeAd(@NonNull Context context, @Nullable String zoneName, int count, boolean random, boolean async,
                             @NonNull WelviToNative.AdLoadListener adLoadListener) {
        nativeAdsManager.loadNativeAd(context, zoneName, count, random, async, adLoadListener);
    }

    @Nullable
    public RewardAdFormatConfig getRewardedAdFormatConfig() {
        return rewardAdFormatConfig;
    }

    @Nullable
    @Override
    public AdFormatConfig getAdFormatConfig(String type) {
        // Rebuilds the config in providersQueues order, so networks the SDK added itself appear in
        // their queue position, and names that resolve to no config are dropped. Without a queue,
        // the server's config is returned as is. The useInhouse flag is always carried over.
        AdFormatConfig config = formatConfigs.get(type);
        List<String> queue = providersQueues.get(type);
        if (config == null || queue == null) {
            return config;
        }
        List<AdNetworkConfig> networks = new ArrayList<>();
        for (String name : queue) {
            AdNetworkConfig network = getAdNetworkConfig(name, type);
            if (network != null) networks.add(network);
        }
        return new AdFormatConfig(config.isUseInhouse(), networks);
    }

    /**
     * The server's config of the network; for a network the SDK added itself (InHouse), one built
     * from its provider settings.
     */
    @Nullable
    @Override
    public AdNetworkConfig getAdNetworkConfig(String networkName, String type) {
        // Checks the server's list by name first. The fallback builds a config from the provider's
        // ID and weight strings, and parseInt throws if either one is not numeric.
        AdFormatConfig config = formatConfigs.get(type);
        if (config == null) {
            return null;
        }
        for (AdNetworkConfig network : config.getAdNetworksConfigs()) {
            if (network.getName().equals(networkName)) return network;
        }
        AdProviderDTO provider = getProvider(networkName, type);
        if (provider == null) {
            return null;
        }
        return new AdNetworkConfig.Builder(Integer.parseInt(provider.getProviderId()), networkName)
                .weight(Integer.parseInt(provider.getProviderWeight())).build();
    }

    @Override
    public Map<String, AdNetworkConfig> getAdNetworkConfigForAllTypes(String networkName) {
        // Only types stored in formatConfigs are tried. A type stored with a null config, or
        // lacking the network, gives null and is left out of the map.
        Map<String, AdNetworkConfig> configs = new HashMap<>();
        for (String type : formatConfigs.keySet()) {
            AdNetworkConfig config = getAdNetworkConfig(networkName, type);
            if (config != null) configs.put(type, config);
        }
        return configs;
    }
}
