/*
 * Runs a banner waterfall: once WelviTo reports initialization, it builds a priority-ordered list
 * of BannerProvider objects from the "banner" format config and tries them one at a time from
 * index 0. initializeProvider starts the current provider's SDK on the main thread and arms a
 * five-second check. A load success hands the view to OnAdViewListener, while a failure or an
 * expired check makes nextProviderToShowAd move on. Switches pause fifteen seconds at each
 * multiple of the list size and stop after more than ten times it. These paths share the index,
 * attempt counter, static availability flag and two timers, and they log each outcome through
 * LogService.
 */
package co.welvito.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import co.welvito.ads.mediation.AdFormatConfig;
import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.LogService;
import co.welvito.ads.mediation.Mediation;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.ads.mediation.MediationDependenciesFactory;
import co.welvito.ads.mediation.SdkLog;
import co.welvito.ads.mediation.WelviTo;
import co.welvito.ads.mediation.common.ProviderUpdateAction;
import co.welvito.ads.mediation.interstitialads.InitializationState;
import co.welvito.ads.mediation.logger.AdsATALog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WelviToBanner implements BannerInitializationListener, BannerProvider.Listener,
        BannerProvider.BannerInfoProvider {

    /**
     * Shows the view of the provider that loaded, or takes it away.
     */
    interface OnAdViewListener {
        void onAdView(View view, ViewGroup.LayoutParams layoutParams);

        void onShouldRemoveView();
    }

    /**
     * The size of the container the banner is shown in.
     */
    interface BannerContainerInfoProvider {
        int getBannerContainerWidthDp();

        int getBannerContainerHeightDp();

        int getBannerContainerWidthPx();

        int getBannerContainerHeightPx();
    }

    /**
     * ATTEMPT_COUNT caps the switches at a multiple of the list size, TIMEOUT_SEC is the wait
     * between passes, and INIT_TIMEOUT_SEC is the time each provider has to load before the check
     * moves on.
     */
    private static final int ATTEMPT_COUNT = 10;
    private static final int TIMEOUT_SEC = 15;
    private static final int INIT_TIMEOUT_SEC = 5;

    /**
     * Static, so one value is shared by every instance: initializeProvider clears it and
     * providerLoadedSuccess sets it.
     */
    static Boolean isBannerAvailable = false;
    /**
     * isProviderHighestECPM treats index 0 as the highest eCPM; createProviderPriorityLists
     * replaces the whole list.
     */
    private List<BannerProvider> adProvidersList = new ArrayList<>();
    private final Context context;
    private final OnAdViewListener onAdViewListener;
    private final BannerContainerInfoProvider containerInfoProvider;
    @Nullable private MediationContext mediationContext;
    @Nullable private BannerListener bannerListener;
    @Nullable private String zone;
    private AdSize size = AdSize.BANNER_NOT_DEFINED;

    /**
     * Current waterfall position. loadNextAd sets it to -1 on failure, and the increment in
     * nextProviderToShowAd then brings it back to 0.
     */
    private int adProviderIndex = 0;
    /**
     * Counts switches since the last success; providerLoadedSuccess resets it, and
     * nextProviderToShowAd uses it to time waits and to stop.
     */
    private int attemptNextCount = 0;
    /**
     * Name of the provider whose load succeeded. It is cleared each time nextProviderToShowAd
     * moves on, and a delayed switch is skipped while it is set and a banner is available.
     */
    private String lastLoadedProvider;

    /**
     * Each worker holds one scheduled task; a non-null future marks that task as pending and is
     * cleared when the task runs or is stopped.
     */
    private ScheduledExecutorService bannerInitWorker, bannerReInitWorker;
    private ScheduledFuture bannerInitFuture, bannerReInitFuture;
    /**
     * The waterfall index that the pending init check watches.
     */
    private int bannerInitIndex;
    /**
     * Replaced by a new session id each time the provider lists are built.
     */
    private String sessionId = "";

    public static boolean isBannerAvailable() {
        return isBannerAvailable;
    }
    WelviToBanner(Context context, OnAdViewListener onAdViewListener, BannerContainerInfoProvider containerInfoProvider) {
        this.context = context;
        this.onAdViewListener = onAdViewListener;
        this.containerInfoProvider = containerInfoProvider;
    }

    void setZone(@Nullable String zone) {
        this.zone = zone;
    }

    void setSize(AdSize size) {
        this.size = size;
    }

    void setBannerListener(@Nullable BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * Runs the task now on the main thread, or posts it there.
     */
    void runOnMainThread(Runnable task) {
        // Compares the current thread's looper with the main one, so a call made on the main
        // thread runs synchronously.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * Waits for the SDK's waterfalls; a banner attached after they loaded starts at once.
     */
    void attach() {
        WelviTo.addBannerInitializationListener(this);
    }

    /**
     * Besides removing the listener, cancels any pending init check and delayed switch.
     */
    void detach() {
        WelviTo.removeBannerInitializationListener(this);
        stopWorkers();
    }

    @Override
    public void onInitializationSuccess(MediationContext mediationContext) {
        // Stored before the post so the posted code and later calls see it; this callback may come
        // from any thread.
        this.mediationContext = mediationContext;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // In test mode a BannerAdTest view, full width and wrapping its content, is shown
                // instead and no provider lists are built.
                if (WelviTo.isTestModeEnabled()) {
                    Mediation mediation = (Mediation) WelviToBanner.this.mediationContext;
                    BannerAdTest testBanner = new BannerAdTest(context);
                    testBanner.createBanner(mediation.isWaterFallInitialized(), mediation.isModerated());
                    onAdViewListener.onAdView(testBanner, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    createProviderPriorityLists();
                }
            }
        });
    }

    @Override
    public void onInitializationFail(MediationContext mediationContext) {
        // Only tells the listener; no waterfall is built.
        notifyBannerFailedToLoad();
    }

    @Override
    public AdSize getSize() {
        return size;
    }

    @Override
    public boolean isProviderActive(String providerName) {
        // Example: with providers [A, B] and the index at 1, only "B" is active; an empty list or
        // an index past the end gives false.
        return adProvidersList.size()>0 && (adProviderIndex < adProvidersList.size()) && adProvidersList.get(adProviderIndex).getAdNetworkConfig().getName().equals(providerName);
    }

    @Override
    public boolean isProviderHighestECPM(String providerName) {
        return adProvidersList.size()>0 && adProvidersList.get(0).getAdNetworkConfig().getName().equals(providerName);
    }

    @Override
    public int getContainerWidthDp() {
        return containerInfoProvider.getBannerContainerWidthDp();
    }

    @Override
    public int getContainerHeightDp() {
        return containerInfoProvider.getBannerContainerHeightDp();
    }

    @Override
    public int getContainerWidthPx() {
        return containerInfoProvider.getBannerContainerWidthPx();
    }

    @Override
    public int getContainerHeightPx() {
        return containerInfoProvider.getBannerContainerHeightPx();
    }

    @Override
    public void onInitializationFailed(boolean isFirstTime, String networkName) {
        // Only logs; moving on is left to the pending init check.
        initializeProviderCrash(networkName, null);
    }

    @Override
    public void onLoadSuccess(final String networkName, final View view, final ViewGroup.LayoutParams layoutParams) {
        // The success is recorded on the calling thread before the view is shown on the main
        // thread.
        providerLoadedSuccess(networkName);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onAdViewListener.onAdView(view, layoutParams);
                if (bannerListener != null) bannerListener.onBannerLoad();
            }
        });
    }

    @Override
    public void onLoadFailed() {
        providerLoadedFail();
    }

    /**
     * A clicked banner is replaced by the next ad.
     */
    @Override
    public void onClick() {
        providerClick();
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null) bannerListener.onBannerClicked();
            }
        });
        // loadNextAd restarts the waterfall from index 0.
        loadNextAd();
    }

    private void notifyBannerFailedToLoad() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null) bannerListener.onBannerFailedToLoad();
            }
        });
    }

    private void notifyBannerFailedToLoad(final String provider) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (bannerListener != null) bannerListener.onBannerFailedToLoadProvider(provider);
            }
        });
    }

    /*
       if no banner becomes available within INIT_TIMEOUT_SEC - switch to next provider
     */
    private void startCheckInit() {
        // Only one init check may be pending. A call for the provider it watches returns without
        // rescheduling; a call for another provider replaces it below.
        if(bannerInitWorker != null && bannerInitFuture != null && bannerInitIndex == adProviderIndex) { return; }
        // The captured index makes a check that fires after the waterfall moved on do nothing: a
        // check armed for index 2 skips once the waterfall is at 3.
        final int checkIndex = bannerInitIndex = adProviderIndex;
        Runnable checkInit = new Runnable() {
            public void run() {
                // The check clears its own references first, so the next startCheckInit arms a
                // fresh check instead of returning early.
                if(bannerInitFuture != null) {
                    bannerInitFuture = null;
                }
                if(bannerInitWorker != null) {
                    bannerInitWorker.shutdown();
                    bannerInitWorker = null;
                }
                // Moves on only if the waterfall is still at the same provider and no banner
                // loaded meanwhile.
                if(checkIndex == adProviderIndex && !isBannerAvailable()) {
                    AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: INITIALIZATION TIMED OUT");
                    nextProviderToShowAd();
                }
            }
        };

        // An older check for another provider is interrupted and its worker shut down before the
        // new one is created.
        if(bannerInitFuture != null) {
            bannerInitFuture.cancel(true);
            bannerInitFuture = null;
        }
        if(bannerInitWorker != null) {
            bannerInitWorker.shutdown();
            bannerInitWorker = null;
        }
        bannerInitWorker = Executors.newSingleThreadScheduledExecutor();
        // The check itself runs on the main thread, where the SDK callbacks move the waterfall.
        bannerInitFuture = bannerInitWorker.schedule(new Runnable() {
            public void run() {
                runOnMainThread(checkInit);
            }
        }, INIT_TIMEOUT_SEC, TimeUnit.SECONDS);
    }

    protected void initializeProvider() {
        // Cleared so the init check treats this provider as not loaded until its success callback.
        isBannerAvailable = false;
        if(adProviderIndex < adProvidersList.size()) {
            final BannerProvider provider = adProvidersList.get(adProviderIndex);
            // Posted even on the main thread, while the check is armed at once, so the five
            // seconds count from this call.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    provider.initializeProviderSDK(context, zone);
                }
            });
            startCheckInit();
        } else {
            // An index past the end goes through nextProviderToShowAd, which wraps it to 0.
            nextProviderToShowAd();
        }
    }

    void providerLoadedFail() {
        BannerProvider providerInst = null;
        AdNetworkConfig networkConfig = null;
        if(adProviderIndex < adProvidersList.size() && adProviderIndex >= 0) {
            providerInst = adProvidersList.get(adProviderIndex);
            networkConfig = providerInst.getAdNetworkConfig();
            // The listener hears the failing provider's name before the waterfall moves on.
            notifyBannerFailedToLoad(networkConfig.getName());
        }

        if(providerInst != null && networkConfig != null) {
            sendLog(new SdkLog.Builder()
                    .isOK(true)
                    .waterfallIndex(adProviderIndex)
                    .providerId(networkConfig.getId())
                    .rtbProviderId(providerInst.getRtbProviderId())
                    .errorCode(92786)
                    .sessionId(sessionId+"_X")
                    .format("banner")
                    .build());
        }
        nextProviderToShowAd();
    }

    /*
       in case of fail - switch to next provider; after each full pass over the list wait TIMEOUT_SEC
     */
    protected void nextProviderToShowAd() {
        // While a delayed switch is pending, further failures return here and leave the index as
        // it is.
        if(bannerReInitWorker != null && bannerReInitFuture != null) { return; }
        lastLoadedProvider = null;
        if(adProvidersList.size() > 0) {
            if(adProviderIndex < adProvidersList.size() && adProviderIndex >= 0) {
                BannerProvider providerInst = adProvidersList.get(adProviderIndex);
                AdNetworkConfig networkConfig = providerInst.getAdNetworkConfig();
                sendLog(new SdkLog.Builder()
                        .waterfallIndex(adProviderIndex)
                        .providerId(networkConfig.getId())
                        .rtbProviderId(providerInst.getRtbProviderId())
                        .errorCode(72414)
                        .format("banner")
                        .sessionId(sessionId)
                        .build());
            }

            // Example with three providers: a failure at index 2 gives 3, which wraps to 0 and
            // tells the listener that the whole pass failed.
            adProviderIndex++;
            if(adProvidersList.size() <= adProviderIndex) {
                adProviderIndex = 0;
                notifyBannerFailedToLoad();
            }

            final Runnable switchProvider = new Runnable() {
                public void run() {
                    // A delayed switch is dropped if a provider loaded during the wait.
                    if(isBannerAvailable && lastLoadedProvider != null) { return; }
                    attemptNextCount++;
                    if(adProviderIndex < adProvidersList.size()) {
                        AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: SWITCHED TO THE PROVIDER: " + adProvidersList.get(adProviderIndex).getAdNetworkConfig().getName() + " attempt " + attemptNextCount);
                    }
                    if(bannerReInitFuture != null) {
                        bannerReInitFuture = null;
                    }
                    if(bannerReInitWorker != null) {
                        bannerReInitWorker.shutdown();
                        bannerReInitWorker = null;
                    }
                    initializeProvider();
                }
            };
            // Worked count with three providers: when attemptNextCount reaches 3, 6, 9 and so on,
            // the next switch waits TIMEOUT_SEC. At 33, 33/3 = 11 is above ATTEMPT_COUNT, so the
            // counter and index reset to 0 and no switch is scheduled; nothing in this method
            // restarts it.
            if((attemptNextCount/adProvidersList.size()) > ATTEMPT_COUNT) {
                attemptNextCount = 0;
                adProviderIndex = 0;
                AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available Banner AdProvider for further initialization.");
            } else if(attemptNextCount>0 && (attemptNextCount % adProvidersList.size()) == 0) {
                if(bannerReInitFuture != null) {
                    bannerReInitFuture.cancel(true);
                    bannerReInitFuture = null;
                }
                if(bannerReInitWorker != null) {
                    bannerReInitWorker.shutdown();
                    bannerReInitWorker = null;
                }
                bannerReInitWorker = Executors.newSingleThreadScheduledExecutor();
                // As the init check, the delayed switch runs on the main thread.
                bannerReInitFuture = bannerReInitWorker.schedule(new Runnable() {
                    public void run() {
                        runOnMainThread(switchProvider);
                    }
                }, TIMEOUT_SEC, TimeUnit.SECONDS);
            } else {
                // Otherwise the switch runs at once on the calling thread.
                switchProvider.run();
            }
        } else {
            // With an empty list only a log is written.
            AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available Banner AdProvider for further initialization.");
        }
    }

    protected void initializeProviderCrash(String provider, Activity activity) {
        AdsATALog.i(String.format("#ADSMANAGER-BANNER NOTIFICATION: Provider %s initialize crash.", provider));
        // Only the first provider whose name matches is logged.
        for(int inx=0; inx < adProvidersList.size(); inx++) {
            BannerProvider providerInst = adProvidersList.get(inx);
            AdNetworkConfig networkConfig = providerInst.getAdNetworkConfig();
            if (networkConfig.getName().equals(provider)) {

                sendLog(new SdkLog.Builder()
                        .format("banner")
                        .waterfallIndex(-3)
                        .providerId(networkConfig.getId())
                        .rtbProviderId(providerInst.getRtbProviderId())
                        .errorCode(72418)
                        .sessionId("I")
                        .build());
                break;
            }
        }
    }

    protected void providerLoadedSuccess(String provider) {
        // Set before the index check, so it holds even when the index is out of range.
        isBannerAvailable = true;
        if(adProviderIndex < adProvidersList.size() && adProviderIndex >= 0) {
            BannerProvider providerInst = adProvidersList.get(adProviderIndex);
            AdNetworkConfig networkConfig = providerInst.getAdNetworkConfig();
            int providerId = networkConfig.getId();
            sendLog(new SdkLog.Builder()
                    .isOK(true)
                    .waterfallIndex(adProviderIndex)
                    .providerId(providerId)
                    .rtbProviderId(providerInst.getRtbProviderId())
                    .sessionId(sessionId)
                    .format("banner")
                    .build());
            sendLog(new SdkLog.Builder()
                    .isOK(true)
                    .waterfallIndex(adProviderIndex)
                    .providerId(providerId)
                    .rtbProviderId(providerInst.getRtbProviderId())
                    .errorCode(92785)
                    .sessionId(sessionId + "_X")
                    .format("banner")
                    .build());
        }
        lastLoadedProvider = provider;
        // Resetting the counter restarts the pass counting in nextProviderToShowAd after every
        // success.
        attemptNextCount = 0;
    }

    void providerClick() {
        if(adProviderIndex < adProvidersList.size() && adProviderIndex >= 0) {
            BannerProvider providerInst = adProvidersList.get(adProviderIndex);
            AdNetworkConfig networkConfig = providerInst.getAdNetworkConfig();
            sendLog(new SdkLog.Builder()
                    .isOK(true)
                    .isClicked(true)
                    .waterfallIndex(adProviderIndex)
                    .providerId(networkConfig.getId())
                    .rtbProviderId(providerInst.getRtbProviderId())
                    .sessionId(sessionId)
                    .format("banner")
                    .build());
        }
    }

    private String generateSessionId() {
        // Casts the stored context to Mediation.
        return ((Mediation) mediationContext).generateSessionId("banner");
    }

    protected void createProviderPriorityLists() {
        AdsATALog.i("WelviToSDK: Banner module initialization started.");
        BannerAdProviderPopulateAdapter populateAdapter = new BannerAdProviderPopulateBase(mediationContext);
        try {
            AdFormatConfig queue = mediationContext.getAdFormatConfig("banner");
            // This object, which implements both the provider listener and the info interface, is
            // handed to populate.
            adProvidersList = populateAdapter.populate(queue.getAdNetworksConfigs(), this);
            adProviderIndex = 0;

            if(adProvidersList.size() > 0) {

                // Each build gets a new session id and starts the waterfall at index 0.
                sessionId = generateSessionId();
                initializeProvider();
                AdsATALog.i("==========\nWelviToSDK: Instantiating BannerProvider with the highest eCPM...");
            } else {
                AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available Banner AdProvider for further initialization.");
                notifyBannerFailedToLoad();
            }
        } catch (NullPointerException e) {
            AdsATALog.e("WelviToBanner error: " + e.getMessage());
        }

    }
    /**
     * Cancels both pending timers with interruption and clears their references, which also lifts
     * the early return in nextProviderToShowAd.
     */
    private void stopWorkers() {
        if(bannerInitFuture != null) {
            bannerInitFuture.cancel(true);
            bannerInitFuture = null;
        }
        if(bannerInitWorker != null) {
            bannerInitWorker.shutdown();
            bannerInitWorker = null;
        }

        if(bannerReInitFuture != null) {
            bannerReInitFuture.cancel(true);
            bannerReInitFuture = null;
        }
        if(bannerReInitWorker != null) {
            bannerReInitWorker.shutdown();
            bannerReInitWorker = null;
        }
    }

    void updateProvidersSDK(ProviderUpdateAction action, Activity activity) {
        AdsATALog.i("WelviToSDK: "+this.getClass().getName()+".updateProvidersSDK("+action+")");
        // Only PAUSE touches the timers; other actions leave the waterfall timers as they are.
        if(action == ProviderUpdateAction.PAUSE) { stopWorkers(); }
        for(int inx=0; inx < adProvidersList.size(); inx++) {
            try {
                BannerProvider providerIns = adProvidersList.get(inx);
                // Providers not started yet are skipped. A throwable from one provider
                // is logged so that the remaining providers still get the update.
                if (providerIns != null && providerIns.getInitializationState() != InitializationState.NOT_STARTED)
                    providerIns.updateProviderSDK(action, activity);
            } catch (Throwable e) {
                AdsATALog.e(e.getMessage(), e);
            }
        }
    }
    /**
     * Applied to every non-null provider, whatever its initialization state.
     */
    void setAutoRefreshProvidersSDK(boolean autoRefresh) {
        AdsATALog.i("WelviToSDK: "+this.getClass().getName()+".setAutoRefresh("+autoRefresh+")");

        for(int inx=0; inx < adProvidersList.size(); inx++) {
            BannerProvider providerIns = adProvidersList.get(inx);
            if(providerIns != null) {
                providerIns.setAutoRefresh(autoRefresh);
            }
        }
    }

    void loadNextAd() {
        if(adProvidersList.size() == 0) {
            return;
        }

        try {
            // Always restarts from the top provider.
            adProviderIndex = 0;
            adProvidersList.get(adProviderIndex).loadNextAd();
        } catch (NullPointerException e) {
            AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available Banner AdProvider. Probably you didn't initialize this adType.");
            isBannerAvailable = false;
            // With -1, nextProviderToShowAd skips its log and increments to 0, so the next switch
            // goes back to the top provider.
            adProviderIndex = -1;
            nextProviderToShowAd();
        }
    }

    private void sendLog(final SdkLog sdkLog) {
        final LogService logService = MediationDependenciesFactory.logService();
        // Without a LogService from the factory, the entry is dropped.
        if (logService == null) {
            return;
        }
        logService.send(sdkLog);

    }
}
