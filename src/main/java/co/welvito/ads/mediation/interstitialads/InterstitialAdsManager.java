package co.welvito.ads.mediation.interstitialads;

import android.app.Activity;

import co.welvito.ads.mediation.LogService;
import co.welvito.ads.mediation.Mediation;
import co.welvito.ads.mediation.MediationDependenciesFactory;
import co.welvito.ads.mediation.SdkLog;
import co.welvito.ads.mediation.common.CacheSettings;
import co.welvito.ads.mediation.common.ProviderUpdateAction;
import co.welvito.ads.mediation.logger.AdsATALog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This class manage loaded ad and provider, with showing ad
 * functionality.
 */
public final class InterstitialAdsManager implements InterstitialProvider.Listener {

    /**
     * Fallback cache size, used when the waterfall cache settings for this ad type give a size of
     * zero or less.
     */
    private static final int ACTIVE_PROVIDER_LIMIT = 2;

    /**
     * Delay between the periodic passes of checkInitialization, which repeat until some provider
     * has loaded.
     */
    private static final int REINIT_INTERVAL_SEC = 10;

    private Mediation mediation;
    private List<InterstitialProvider> adProvidersList = new ArrayList<InterstitialProvider>();
    /**
     * Waterfall cursor that persists between show attempts. It is reset to 0 after a successful
     * show or after a pass runs past the end of the list.
     */
    private int adProviderIndex = 0;
    private InterstitialProvider reservedProvider = null;
    private boolean initializationStarted = false;
    private boolean firstAdLoad = true;
    private boolean isShowing;
    private boolean isWithLimit;
    private boolean allInitialized = false;
    /**
     * True while an RTB provider is being initialized for a show. Show requests are ignored until
     * successInitRTBProvider or failureInitRTBProvider clears it.
     */
    private boolean isInitializedWaiting = false;
    /**
     * Number of successful loads since the last reset. Comparing it with getCacheSize decides
     * whether another provider should be started.
     */
    private int loadedProviderCount = 0;
    /**
     * The number of RTB providers that the last startInitializationNextProvider pass went over.
     * Each pass counts anew; createProviderPriorityLists and stop reset it.
     */
    private int rtbProviderCount = 0;
    private boolean tryShowWhenNotInitialized = false;
    private String zoneToShow = null;

    private String mAdType = "interstitial";
    protected String getAdType() {
        return mAdType;
    }

    private ScheduledExecutorService checkInitializationWorker = null;
    private ScheduledFuture checkInitializationFuture = null;

    private String sessionId = "";// to identify requests

    /**
     * Manager constructor. Need all parameters to the manager to function.
     */
    public InterstitialAdsManager(Mediation mediation) {
        if (mediation == null) {
            throw new IllegalArgumentException("Mediation can't be null");
        }
        this.mediation = mediation;
    }

    /**
     * Returns instance of Mediation which uses by Manager.
     * @return instance of Mediation.
     */
    public Mediation getMediation() {
        return mediation;
    }

    /**
     * Read cacheSize from settings of waterfall caching.
     * @return number of preferred simultaneously loaded dynamic providers.
     */
    private int getCacheSize() {
        // Example: a cache size of 0 in the settings gives ACTIVE_PROVIDER_LIMIT, so 2.
        CacheSettings cacheSettings = this.getMediation().getWaterfallCacheSettings().get(this.getAdType());
        if (cacheSettings.getCacheSize() > 0) {
            return cacheSettings.getCacheSize();
        }
        return ACTIVE_PROVIDER_LIMIT;
    }

    /**
     * Look through all providers list and find first which is available for show an ad
     *
     * @return weight of ready AdProvider.
     */
    public int getHighestAvailableWeight() {
        // List order is waterfall order, so the first available provider wins. Returns 0 when none
        // is available. A weight that is not numeric makes parseInt throw NumberFormatException.
        for (int inx = 0; inx < adProvidersList.size(); inx++) {
            InterstitialProvider providerInst = adProvidersList.get(inx);
            if (providerInst.isAvailable(zoneToShow)) {
                return Integer.parseInt(providerInst.getProvider().getProviderWeight());
            }
        }
        return 0;
    }

    /**
     * Check that some ad is showing by some provider.
     * @return true if some ad is showing, and false in another case.
     */
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Checks all providers to availability of advertising showing.
     * @param adType ad type to show; "interstitial" matches any provider
     * @return true if exists any provider which can show advertising for this adType
     */
    public boolean isAvailable(String adType, String zone) {
        // An all-RTB waterfall reports an ad as available, because RTB providers are only
        // initialized at show time.
        if (isOnlyRTBWaterfall()) {
            return true;
        }
        for (int inx = 0; inx < adProvidersList.size(); inx++) {
            InterstitialProvider providerInst = adProvidersList.get(inx);
            // "interstitial" works as a wildcard that matches providers of any ad type.
            if ((adType.equals("interstitial") ||
                 providerInst.getAdType().equals(adType))
                 && providerInst.isAvailable(zone)) {
                return true;
            }
        }
        // Side effect: when nothing is available and the cache is full, the load counter is reset
        // and the next provider is started.
        if (!allInitialized &&
            loadedProviderCount == getCacheSize()) {
            loadedProviderCount = 0;
            startInitializationNextProvider();
        }
        
        return false;
    }

    /**
     * Check that at least one AdProvider has been initialized.
     * @return true if at least one provider has been initilized.
     */
    public boolean isInitialized() {
        // True as soon as the list is populated, even if no provider has loaded an ad yet.
        return adProvidersList.size() > 0;
    }

    /**
     * Method iterate through all adProvider list and select which ready for showing Ad, and show the ad.
     * @param zone - zone identifier
     */
    public void showInterstitial(String zone) {
        if (!this.isInitializedWaiting) {
            displayInterstitial("interstitial", zone);
        }
    }

    /**
     * Method iterate through all adProvider list and select which ready for showing Ad, and show the ad.
     * @param adType type of ad.
     */
    public void showInterstitial(String adType, String zone) {
        if (!this.isInitializedWaiting) {
            displayInterstitial(adType, zone);
        }
    }

    /**
     * Method used to show ad
     * @param adType type of ad.
     */
    private void displayInterstitial(String adType, String zone) {
        // The zone is kept for the RTB callbacks that continue this search. The request is
        // remembered so providerLoadedSuccess can retry it once a load arrives. The search below
        // still runs.
        zoneToShow = zone;
        if (!this.isInitialized()) {
            tryShowWhenNotInitialized = true;
            SdkLog log = new SdkLog.Builder()
                    .format(adType)
                    .providerId(1)
                    .errorCode(72417)
                    .sessionId("2")
                    .build();
            sendLog(log);
        }
        Activity activity = mediation.getActivity();
        // With no activity, nothing is shown and the reserved-provider fallback is skipped.
        if (null != activity && !findProviderToShowAd(activity, adType, zone)) {
            boolean forceShow = true;
            if (null != mediation.getInterstitialListener()) {
                // The listener's return value decides whether the reserved provider is forced.
                // Without a listener the default is to force it.
                forceShow = mediation.getInterstitialListener().onInterstitialFailedToShow(adType);
            }
            //force show reserved if needed
            if (forceShow && null != reservedProvider) {
                try {
                    // An RTB provider is initialized instead of shown. The outcome arrives later
                    // through the RTB success or failure callback.
                    if (reservedProvider.isRTB()) {
                        reservedProvider.initializeProviderSDK(activity, zone);
                        this.isInitializedWaiting = true;
                    } else {
                        reservedProvider.showAd(zone);
                    }
                    AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %s AdProvider[reserved] =%s= show.",
                                                adType, reservedProvider.getProvider().getProviderName()));
                    
                } catch (Exception e) {
                    AdsATALog.e(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %s AdProvider[reserved] =%s= failed show: %s",
                                                adType, reservedProvider.getProvider().getProviderName(), e.getMessage()));
                }
            }
        }
    }

    /**
     * Method iterate through all adProviders list and select which ready for showing Ad, and show the ad.
     * @param activity Activity in which should be displayed.
     * @param adType type of ad.
     * @return true if we find a provider and showing inner provider ad, and false in other case.
     */
    protected boolean findProviderToShowAd(Activity activity, String adType, String zone) {
        return findProviderToShowAd(activity, adType, zone, true);
    }

    /**
     * Method iterate through all adProviders list and select which ready for showing Ad, and show the ad.
     * @param activity Activity in which should be displayed.
     * @param adType type of ad.
     * @return true if we find a provider and showing inner provider ad, and false in other case.
     */
    protected boolean findProviderToShowAd(Activity activity, String adType, String zone, boolean withLimit) {
        // Stored in a field so the asynchronous RTB callbacks continue the search in the same
        // limit mode.
        isWithLimit = withLimit;
        if (adProvidersList.size() > 0) {
            // The cursor has run past the end, so a whole pass ended without a show. The cursor is
            // reset and more caching may be started before giving up.
            if (adProvidersList.size() <= adProviderIndex) {
                adProviderIndex = 0;
                if (!allInitialized &&
                    loadedProviderCount == getCacheSize()) {
                    loadedProviderCount = 0;
                    startInitializationNextProvider();
                }
                AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no available %s AdProvider. " +
                                "Probably was initialized wrong adType.", adType));
                SdkLog log = new SdkLog.Builder()
                        .format(adType)
                        .sessionId(sessionId)
                        .waterfallIndex(-2)
                        .providerId(1)
                        .zone(zone)
                        .errorCode(72414)
                        .build();
                sendLog(log);
                return false;
            }
            
            InterstitialProvider providerInst = adProvidersList.get(adProviderIndex);
            // Providers of another ad type are skipped. Recursion depth grows at most with the
            // list size per pass.
            if (!adType.equals("interstitial") &&
                  !providerInst.getAdType().equals(adType)) {
                adProviderIndex++;
                return findProviderToShowAd(activity, adType, zone, withLimit);
            }
            // Returns true before anything is shown. isInitializedWaiting blocks further show
            // calls until the RTB callback settles the result.
            if (providerInst.isRTB()) {
                this.isInitializedWaiting = true;
                providerInst.initializeProviderSDK(activity, zone);
                return true;
            }
            // The provider's shouldShow limit is ignored during the second, unlimited pass.
            if (providerInst.isAvailable(zone) && 
               (providerInst.getProvider().shouldShow() || !isWithLimit)) {
                tryShowWhenNotInitialized = false;
                isShowing = true;
                providerInst.showAd(zone);
                providerInst.getProvider().incShow();

                AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %s AdProvider[%d] =%s= show.",
                                            adType, adProviderIndex, providerInst.getProvider().getProviderName()));
                SdkLog log = new SdkLog.Builder()
                        .format(adType)
                        .sessionId(sessionId)
                        .isOK(true)
                        .waterfallIndex(adProviderIndex)
                        .providerId(Integer.parseInt(providerInst.getProvider().getProviderId()))
                        .rtbProviderId(providerInst.getRtbProviderId())
                        .zone(zone)
                        .build();
                sendLog(log);

                // The provider just shown becomes the fallback for later failed shows.
                reservedProvider = providerInst;
                // Caching is resumed only when the shown provider was last in the list and the
                // cache was full. The counter is set to 1, so providerLoadedSuccess keeps starting
                // providers until the cache size is reached again.
                if (!allInitialized &&
                     loadedProviderCount == getCacheSize() &&
                     adProviderIndex == adProvidersList.size() - 1) {
                    loadedProviderCount = 1;
                    startInitializationNextProvider();
                }
                adProviderIndex = 0;
                return true;
            }
            // The unavailable provider is asked to load again with no zone, so it may be ready on
            // the next attempt. The cursor then advances.
            providerInst.initializeProviderSDK(activity, null);
            SdkLog log = new SdkLog.Builder()
                    .format(adType)
                    .sessionId(sessionId)
                    .waterfallIndex(adProviderIndex)
                    .providerId(Integer.parseInt(providerInst.getProvider().getProviderId()))
                    .rtbProviderId(providerInst.getRtbProviderId())
                    .zone(zone)
                    .errorCode(72414)
                    .build();
            sendLog(log);
            adProviderIndex++;
            // After a limited pass finds nothing, all bans are cleared and one unlimited pass
            // follows. Reaching the end of that pass returns false, so there are at most two
            // passes.
            if (isWithLimit && adProviderIndex >= adProvidersList.size()) {
                adProviderIndex = 0;
                resetBan();
                return findProviderToShowAd(activity, adType, zone, false);
            }
            return findProviderToShowAd(activity, adType, zone, isWithLimit);
        } else {
            AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no ready %s AdProviders. " +
                                      "Please check WelviTo.isAvailableAd(WelviTo.%s) method or use callbacks.",
                                       adType, adType.toUpperCase()));
            SdkLog log = new SdkLog.Builder()
                    .sessionId(sessionId)
                    .format(adType)
                    .providerId(1)
                    .zone(zone)
                    .errorCode(72416)
                    .build();
            sendLog(log);
            return false;
        }
    }

    private void resetBan() {
        for (int inx = 0; inx < adProvidersList.size(); inx++) {
            adProvidersList.get(inx).getProvider().resetBan();
        }
    }

    /**
     * Callback from AdProvider that Interstitial was successfully loaded, adType - recognize which provider is loaded Ad
     */
    @Override
    public void providerLoadedSuccess(InterstitialProvider provider, String adType) {
        // The counter is increased before the cache-size check. Example: with a cache size of 2,
        // the first load gives 1, which is below 2, so the next provider starts. The second load
        // gives 2 and caching stops.
        this.loadedProviderCount++;
        // Shows the ad that was requested before any provider was ready, unless an ad is already
        // on screen.
        if (this.tryShowWhenNotInitialized && !this.isShowing()) {
            displayInterstitial(adType, zoneToShow);
        }
        if (loadedProviderCount < getCacheSize()) {
            startInitializationNextProvider();
        }
        AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %sProvider %s loaded success.",
                                   adType, provider.getProvider().getProviderName()));
        // The most recently loaded provider replaces the reserved fallback.
        reservedProvider = provider;
    }

    void startInitializationNextProvider() {
        startInitializationNextProvider(true);
    }

    /**
     * Internal method, start initialize next not initialized AdProvider.
     * @param onlyNotStarted - if this parameter is true then initialize start for not started providers only.
     */
    void startInitializationNextProvider(boolean onlyNotStarted) {
        Activity activity = mediation.getActivity();
        // No-op without an activity, or once every provider has been started.
        if (null == activity || allInitialized) {
            return;
        }
        this.rtbProviderCount = 0;
        boolean forceInit = false;
        for (int inx = 0; inx < adProvidersList.size(); inx++) {
            InterstitialProvider providerInst = adProvidersList.get(inx);
            // RTB providers are never pre-initialized here. They are only counted.
            if (providerInst.isRTB()) {
                this.rtbProviderCount++;
                continue;
            }
            // At most one provider is started per call.
            // allInitialized becomes true only when the provider started is the last one in the
            // list.
            if (providerInst.getInitializationState() == InitializationState.NOT_STARTED || !onlyNotStarted) {
                providerInst.initializeProviderSDK(activity, null);
                if (inx == adProvidersList.size() - 1) {
                    allInitialized = true;
                }
                break;
            } else if (inx == adProvidersList.size() - 1){
                forceInit = true;
            }
        }
        if (isOnlyRTBWaterfall()) {
            this.allInitialized = true;
        }
        // The recursive call passes false, so this recursion happens at most once.
        if (forceInit && onlyNotStarted) {
            startInitializationNextProvider(false);
        }
    }

    /**
     * This method should be called when we plain initialization of provider in manager
     * and calls logic to initialize every adProviders from list
     * @param adType - ad type to initialize (task to solve)
     * @param populateAdapter - object of AdProviderPopulateAdapter used to fill this manager provider list
     */
    public void createProviderPriorityLists(String adType, InterstitialAdProviderPopulateAdapter populateAdapter,
                                                                boolean startCachingImmediately) {
        AdsATALog.i(String.format("WelviToSDK: %s module initialization started.", adType));
        try {
            // Set first, because getCacheSize and getAdType read it.
            this.mAdType = adType;

            this.adProviderIndex = 0;
            this.rtbProviderCount = 0;
            // The adapter builds a fresh list for each call and hands this manager to the
            // providers for their callbacks.
            this.adProvidersList = populateAdapter.populate(this);
            if (this.adProvidersList.size() > 0) {
                // The first provider is reserved so a failed show has a fallback before any load
                // has completed.
                this.reservedProvider = this.adProvidersList.get(0);//reserves one for safe
                this.sessionId = this.mediation.generateSessionId(this.getAdType());
                if (startCachingImmediately) {
                    initializeAllProviders();
                }
                AdsATALog.i(String.format("==========\nWelviToSDK: Instantiating %sProvider with the highest eCPM...", adType));
            } else {
                AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no available %s AdProvider for further initialization.", adType));
                // Caching asked for now counts as started, so the listener hears of the empty list.
                if (startCachingImmediately) {
                    this.initializationStarted = true;
                }
                this.notifyInterstitialLoadFail();
            }
        } catch (NullPointerException e) {
            AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: There is no available %s AdProvider for further initialization.", adType));
            this.notifyInterstitialLoadFail();
        }
    }

    public boolean isInitializationStarted() {
        return this.initializationStarted;
    }

    /**
     * This method should be called when we stop initialization of provider in manager
     * and stops logic to initialize every adProviders from list
     */
    public void stop() {
        // The provider list is kept so each provider can be stopped. The scheduled check is
        // cancelled and its thread ended; initializeAllProviders schedules a new one.
        if (this.checkInitializationFuture != null) {
            this.checkInitializationFuture.cancel(false);
            this.checkInitializationFuture = null;
        }
        if (this.checkInitializationWorker != null) {
            this.checkInitializationWorker.shutdown();
            this.checkInitializationWorker = null;
        }
        this.initializationStarted = false;
        this.firstAdLoad = true;
        this.adProviderIndex = 0;
        this.reservedProvider = null;
        this.allInitialized = false;
        this.loadedProviderCount = 0;
        this.rtbProviderCount = 0;
        this.tryShowWhenNotInitialized = false;

        for (int inx = 0; inx < adProvidersList.size(); inx++) {
            InterstitialProvider providerInst = adProvidersList.get(inx);
            providerInst.stop();
        }
    }

    public void initializeAllProviders() {
        this.initializationStarted = true;
        // Must run before isOnlyRTBWaterfall, because it is what counts the RTB providers.
        startInitializationNextProvider();
        if (isOnlyRTBWaterfall()) {
            return;//no need checking
        }
        this.checkInitialization();
    }

    void checkInitialization() {
        // The executor is created once and reused for all later checks, until stop ends it.
        if (this.checkInitializationWorker == null) {
            this.checkInitializationWorker = Executors.newSingleThreadScheduledExecutor();
        }
        // At most one check is pending at a time.
        if (this.checkInitializationFuture != null) {
            //reinit proc is running
            return;
        }
        this.checkInitializationFuture = this.checkInitializationWorker.schedule(new Runnable() {
            @Override
            public void run() {
                // Cleared first so the checkInitialization call below can schedule the next pass.
                InterstitialAdsManager.this.checkInitializationFuture = null;
                // Runs on the worker thread. It repeats every REINIT_INTERVAL_SEC while no load
                // has arrived. Resetting allInitialized lets a new round of initialization start.
                if (loadedProviderCount == 0) {
                    if (allInitialized && !isAvailable(mAdType, zoneToShow)) {
                        notifyInterstitialLoadFail();
                        allInitialized = false;
                    }
                    startInitializationNextProvider();
                    checkInitialization();
                }
            }
        }, REINIT_INTERVAL_SEC, TimeUnit.SECONDS);
    }

    /**
     * Make actual any reusable methods, like processing user interaction methods from activity;
     * (start, pause, resume, stop etc.)
     */
    public void updateProvidersSDK(ProviderUpdateAction action, Activity activity) {
        if (!this.initializationStarted) {
            return;
        }
        AdsATALog.i("WelviToSDK: " + this.getClass().getName() + ".updateProvidersSDK(" + action + ")");
        // Any lifecycle action other than RESUME cancels a show that is waiting for a load.
        if (action != ProviderUpdateAction.RESUME) {
            this.tryShowWhenNotInitialized = false;
        }
        for (int inx = 0; inx < this.adProvidersList.size(); inx++) {
            InterstitialProvider providerInst = this.adProvidersList.get(inx);
            // Providers that were never started are not updated.
            if (providerInst.getInitializationState() != InitializationState.NOT_STARTED) {
                providerInst.updateProviderSDK(action, activity);
            }
        }
    }

    /**
     * Handler initializeProviderCrash event on the adProvider
     */
    @Override
    public void initializeProviderCrash(InterstitialProvider providerInst) {
        AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: Provider %s initialize crash.",
                providerInst.getProvider().getProviderName()));
        if (providerInst == null || providerInst.getProvider() == null) {
            return;
        }
        SdkLog log = new SdkLog.Builder()
                .format(this.getAdType())
                .sessionId("I")
                .waterfallIndex(-3)
                .providerId(Integer.parseInt(providerInst.getProvider().getProviderId()))
                .rtbProviderId(providerInst.getRtbProviderId())
                .errorCode(72418)
                .build();
        sendLog(log);
    }

    /**
     * Method to dismiss Ad, that will be showing
     */
    public void dismiss() {
        if (null != reservedProvider) {
            reservedProvider.dismiss();
        }
    }

    @Override
    public boolean isFirstAdLoad() {
        return firstAdLoad;
    }
    
    /**
     * Ignored unless initialization has started. The listener is called on the UI thread.
     */
    @Override
    public void notifyFirstInterstitialLoad(String provider) {
        if (!initializationStarted) {
            return;
        }
        this.firstAdLoad = false;
        final Activity activity = mediation.getActivity();
        if (mediation.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediation.getInterstitialListener().onFirstInterstitialLoad(mAdType, provider);
                }
            });
        }
    }

    /**
     * Ignored unless initialization has started. The listener is called on the UI thread.
     */
    protected void notifyInterstitialLoadFail() {
        if (!initializationStarted) {
            return;
        }
        final Activity activity = mediation.getActivity();
        if (mediation.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediation.getInterstitialListener().onInterstitialFailLoad(mAdType, "No Fill");
                }
            });
        }
    }

    @Override
    public void notifyInterstitialStarted(final String adType, final String provider) {
        final Activity activity = mediation.getActivity();
        if (mediation.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediation.getInterstitialListener().onInterstitialStarted(adType, provider);
                }
            });
        }
    }

    @Override
    public void notifyInterstitialClicked(final InterstitialProvider providerInst) {
        final Activity activity = mediation.getActivity();
        if (mediation.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkLog log = new SdkLog.Builder()
                            .format(InterstitialAdsManager.this.getAdType())
                            .sessionId(sessionId)
                            .isOK(true)
                            .isClicked(true)
                            .waterfallIndex(InterstitialAdsManager.this.adProviderIndex)
                            .providerId(Integer.parseInt(providerInst.getProvider().getProviderId()))
                            .rtbProviderId(providerInst.getRtbProviderId())
                            .zone(zoneToShow)
                            .build();
                    sendLog(log);

                    mediation.getInterstitialListener().onInterstitialClicked(providerInst.getAdType(), providerInst.getProvider().getProviderName());
                }
            });
        }
    }

    @Override
    public void notifyInterstitialClosed(final String adType, final String provider) {
        // Each closed ad starts a new session id, so logs from the next show are grouped
        // separately.
        this.sessionId = this.mediation.generateSessionId(this.getAdType());
        this.isShowing = false;
        final Activity activity = mediation.getActivity();
        if (mediation.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediation.getInterstitialListener().onInterstitialClosed(adType, provider);
                }
            });
        }
    }

    @Override
    public void notifyRewardedCompleted(final String adProvider) {
        final Activity activity = mediation.getActivity();
        if (mediation.getInterstitialListener() != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RewardedAdValues currency = mediation.getCurrencySettings();
                    mediation.getInterstitialListener().onRewardedCompleted(adProvider, currency.getName(), currency.getValue());
                }
            });
        }
    }
    /**
     * @return true if current waterfall contains only RTB providers
     */
    protected boolean isOnlyRTBWaterfall() {
        // An empty list with a count of 0 also gives true.
        return this.rtbProviderCount == this.adProvidersList.size();
    }
    
    /**
     * Resumes the waterfall at the next provider in the same limit mode, following the same steps
     * as the non-RTB failure path. Without an activity the cursor still advances, but the search
     * stops. A search that ends without a show is reported to the listener on the UI thread.
     */
    @Override
    public void failureInitRTBProvider(Activity activity, InterstitialProvider providerInst, final String adType) {
        this.isInitializedWaiting = false;
        SdkLog log = new SdkLog.Builder()
                .format(adType)
                .sessionId(sessionId)
                .waterfallIndex(adProviderIndex)
                .providerId(Integer.parseInt(providerInst.getProvider().getProviderId()))
                .rtbProviderId(providerInst.getRtbProviderId())
                .zone(zoneToShow)
                .errorCode(72414)
                .build();
        sendLog(log);
        adProviderIndex++;
        boolean found = false;
        if (isWithLimit && adProviderIndex >= adProvidersList.size()) {
            adProviderIndex = 0;
            resetBan();
            if (null != activity) {
                found = findProviderToShowAd(activity, adType, zoneToShow, false);
            }
        } else if (null != activity) {
            found = findProviderToShowAd(activity, adType, zoneToShow, isWithLimit);
        }
        if (null != activity && !found && null != mediation.getInterstitialListener()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediation.getInterstitialListener().onInterstitialFailedToShow(adType);
                }
            });
        }
    }
    
    /**
     * Applies the same show rules as findProviderToShowAd. A provider that cannot show after
     * initializing is handled as a failure.
     */
    @Override
    public void successInitRTBProvider(Activity activity, InterstitialProvider providerInst, String adType) {
        this.isInitializedWaiting = false;
        if (providerInst.isAvailable(zoneToShow) && 
           (providerInst.getProvider().shouldShow() || !isWithLimit)) {
            tryShowWhenNotInitialized = false;
            isShowing = true;
            providerInst.showAd(zoneToShow);
            providerInst.getProvider().incShow();

            AdsATALog.i(String.format("#ADSMANAGER-INTERSTITIAL NOTIFICATION: %s AdProvider[%d] =%s= show.",
                                        adType, adProviderIndex, providerInst.getProvider().getProviderName()));
            SdkLog log = new SdkLog.Builder()
                    .format(adType)
                    .sessionId(sessionId)
                    .isOK(true)
                    .waterfallIndex(adProviderIndex)
                    .providerId(Integer.parseInt(providerInst.getProvider().getProviderId()))
                    .rtbProviderId(providerInst.getRtbProviderId())
                    .build();
            sendLog(log);

            reservedProvider = providerInst;
            if (!this.allInitialized &&
                 this.loadedProviderCount == this.getCacheSize() &&
                 this.adProviderIndex == this.adProvidersList.size() - 1) {
                this.loadedProviderCount = 1;
                this.startInitializationNextProvider();
            }
            adProviderIndex = 0;
        } else {
            failureInitRTBProvider(activity, providerInst, adType);
        }
    }

    private void sendLog(SdkLog sdkLog) {
        LogService logService = MediationDependenciesFactory.logService();
        // Logging is skipped silently when no log service is available.
        if (logService == null) {
            return;
        }

        logService.send(sdkLog);
    }
}
