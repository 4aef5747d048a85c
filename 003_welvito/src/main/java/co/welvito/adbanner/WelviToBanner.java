package co.welvito.adbanner;

import android.app.Activity;
import android.os.Handler;

import co.welvito.ads.mediation.DefaultDependenciesFactory;
import co.welvito.ads.mediation.LogService;
import co.welvito.ads.mediation.SdkLog;
import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.init.WelviTo;
import co.welvito.logger.AdsATALog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs the banner waterfall: adProvidersList holds the providers in queue order and
 * adProviderIndex points at the one being tried. Failures and timeouts advance the index, and a
 * success stops the advance.
 */
public final class WelviToBanner implements BannerAdsManager.OnPriorityListCreatedListener {
    private static final int ATTEMPT_COUNT = 10;
    private static final int TIMEOUT_SEC = 15;
    private static final int INIT_TIMEOUT_SEC = 5;

    /**
     * This is static, so it is shared by every banner instance. initializeProvider clears it and
     * providerLoadedSuccess sets it.
     */
    static  Boolean     isBannerAvailable = false;
    private List<BannerProvider> adProvidersList    = new ArrayList<>();
    private BannerAdsManager                  bannerAdsManager;

    private int adProviderIndex = 0;
    /**
     * Counts provider switches since the last success. nextProviderToShowAd uses it to pace the
     * retries and to give up.
     */
    private int attemptNextCount = 0;
    private String lastLoadedProvider;
    private BannerAdContainer bac;

    private ScheduledExecutorService bannerInitWorker, bannerReInitWorker;
    private ScheduledFuture bannerInitFuture, bannerReInitFuture;
    private String sessionId = "";

    public static boolean isBannerAvailable() {
        return isBannerAvailable;
    }
    protected BannerAdsManager getBannerAdsManager() { return bannerAdsManager; }

    protected WelviToBanner(BannerAdContainer bac) {
        this.bac = bac;
        bannerAdsManager = WelviTo.getWelviToContextForBanner(this).getBannerAdsManager();
    }


    void attach() {
        bannerAdsManager.addOnPriorityListCreatedListener(WelviToBanner.this);
    }

    void destroy() {
        bannerAdsManager.removeOnPriorityListCreatedListener(WelviToBanner.this);
    }

    @Override
    public void onPriorityListCreated() {
        if(WelviTo.isTestModeEnabled()) {
            WelviToContext aContext = WelviTo.getWelviToContextForBanner(this);
            BannerAdTest testBanner = new BannerAdTest(bac.getContext());
            testBanner.createBanner(bac, aContext.isWaterFallInitialized(), aContext.isModerated());
        } else {
            createProviderPriorityLists();
        }
    }

    protected boolean isProviderActive(String providerName) {
        // After a switch the index can equal the list size, so it is bounds-checked before get().
        if(adProvidersList.size()>0 && (adProviderIndex < adProvidersList.size()) && adProvidersList.get(adProviderIndex).getProviderDTO().getProviderName().equals(providerName))
            return true;
        return false;
    }

    protected boolean isProviderHighestECPM(String providerName) {
        // Position 0 is taken as the highest eCPM entry. That is the provider initialized first
        // after the list is built.
        if(adProvidersList.size()>0 && adProvidersList.get(0).getProviderDTO().getProviderName().equals(providerName))
            return true;
        else return false;
    }

    /*
       if no banner becomes available within INIT_TIMEOUT_SEC - switch to next provider
     */
    private void startCheckInit() {
        // Only one init check may be pending. A call made while one is scheduled returns without
        // rescheduling.
        if(bannerInitWorker != null && bannerInitFuture != null) { return; }
        // The index is captured so that a timeout from an earlier provider does not skip the
        // provider now being tried.
        final int checkIndex = adProviderIndex;
        Runnable checkInit = new Runnable() {
            public void run() {
                // The references are cleared first so that the guard at the top lets the next
                // provider schedule its own check.
                if(bannerInitFuture != null) {
                    bannerInitFuture = null;
                }
                if(bannerInitWorker != null) {
                    bannerInitWorker = null;
                }
                if(checkIndex == adProviderIndex && !isBannerAvailable()) {
                    AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: INITIALIZATION TIMED OUT");
                    nextProviderToShowAd();
                }
            }
        };

        if(bannerInitFuture != null) {
            bannerInitFuture.cancel(true);
            bannerInitFuture = null;
        }
        if(bannerInitWorker != null) {
            bannerInitWorker = null;
        }
        bannerInitWorker = Executors.newSingleThreadScheduledExecutor();
        bannerInitFuture = bannerInitWorker.schedule(checkInit, INIT_TIMEOUT_SEC, TimeUnit.SECONDS);
    }

    protected void initializeProvider() {
        // Cleared before the next provider starts, so the init timeout counts only this provider's
        // success.
        isBannerAvailable = false;
        if(adProviderIndex < adProvidersList.size()) {
            final BannerProvider provider = adProvidersList.get(adProviderIndex);
            // The SDK init is posted to the main looper, while the timeout starts now rather than
            // when the post runs.
            new Handler(bac.getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    provider.initializeProviderSDK(bac.getContext(), bac);
                }
            });
            startCheckInit();
        } else {
            // The index is past the end, so advancing wraps it back to 0.
            nextProviderToShowAd();
        }
    }

    void providerLoadedFail() {
        BannerProvider providerInst = null;
        AdProviderDTO providerDto = null;
        // The index can be -1 after loadNextAd fails, hence the lower bound check.
        if(adProviderIndex < adProvidersList.size() && adProviderIndex >= 0) {
            providerInst = adProvidersList.get(adProviderIndex);
            providerDto = providerInst.getProviderDTO();
            bac.notifyBannerFailedToLoad(providerDto.getProviderName());
        }

        if(providerInst != null && providerDto != null) {
            sendLog(new SdkLog.Builder()
                    .isOK(true)
                    .waterfallIndex(adProviderIndex)
                    .providerId(Integer.parseInt(providerDto.getProviderId()))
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
        // While a delayed retry is pending, further failures are ignored and the pending run
        // continues the waterfall.
        if(bannerReInitWorker != null && bannerReInitFuture != null) { return; }
        lastLoadedProvider = null;
        if(adProvidersList.size() > 0) {
            if(adProviderIndex < adProvidersList.size() && adProviderIndex >= 0) {
                BannerProvider providerInst = adProvidersList.get(adProviderIndex);
                AdProviderDTO providerDto = providerInst.getProviderDTO();
                sendLog(new SdkLog.Builder()
                        .waterfallIndex(adProviderIndex)
                        .providerId(Integer.parseInt(providerDto.getProviderId()))
                        .rtbProviderId(providerInst.getRtbProviderId())
                        .errorCode(72414)
                        .format("banner")
                        .sessionId(sessionId)
                        .build());
            }

            // Past the last provider the index wraps to 0 and a full-pass failure is reported. For
            // example, with size 3, index 2 becomes 3 and then 0.
            adProviderIndex++;
            if(adProvidersList.size() <= adProviderIndex) {
                adProviderIndex = 0;
                bac.notifyBannerFailedToLoad();
            }

            final Runnable switchProvider = new Runnable() {
                public void run() {
                    // Skipped if a banner is already shown by the time a delayed run fires.
                    if(isBannerAvailable && bac.getChildCount() > 0) { return; }
                    attemptNextCount++;
                    if(adProviderIndex < adProvidersList.size()) {
                        AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: SWITCHED TO THE PROVIDER: " + adProvidersList.get(adProviderIndex).getProviderDTO().getProviderName() + " attempt " + attemptNextCount);
                    }
                    // The references are cleared so that the next failure is not blocked by the
                    // guard at the top.
                    if(bannerReInitFuture != null) {
                        bannerReInitFuture = null;
                    }
                    if(bannerReInitWorker != null) {
                        bannerReInitWorker = null;
                    }
                    initializeProvider();
                }
            };
            // Gives up after more than ATTEMPT_COUNT full passes. Integer division applies: with 3
            // providers, a count of 33 gives 33/3 = 11 > 10, which stops the waterfall and resets
            // it to the top.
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
                    bannerReInitWorker = null;
                }
                bannerReInitWorker = Executors.newSingleThreadScheduledExecutor();
                bannerReInitFuture = bannerReInitWorker.schedule(switchProvider, TIMEOUT_SEC, TimeUnit.SECONDS);
            } else {
                switchProvider.run();
            }
        } else {
            AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available Banner AdProvider for further initialization.");
        }
    }

    /**
     * Only logs the crash. The waterfall position is left unchanged.
     */
    protected void initializeProviderCrash(String provider, Activity activity) {
        String msg = String.format("#ADSMANAGER-BANNER NOTIFICATION: Provider %s initialize crash.", provider);
        AdsATALog.i(msg);
        for(int inx=0; inx < adProvidersList.size(); inx++) {
            BannerProvider providerInst = adProvidersList.get(inx);
            AdProviderDTO providerDto = providerInst.getProviderDTO();
            if (providerDto.getProviderName().equals(provider)) {

                sendLog(new SdkLog.Builder()
                        .format("banner")
                        .waterfallIndex(-3)
                        .providerId(Integer.parseInt(providerDto.getProviderId()))
                        .rtbProviderId(providerInst.getRtbProviderId())
                        .errorCode(72418)
                        .sessionId("I")
                        .build());
                break;
            }
        }
    }

    protected void providerLoadedSuccess(String provider) {
        // Set first so that a pending init timeout sees the success and does not switch providers.
        isBannerAvailable = true;
        if(adProviderIndex < adProvidersList.size() && adProviderIndex >= 0) {
            BannerProvider providerInst = adProvidersList.get(adProviderIndex);
            AdProviderDTO providerDto = providerInst.getProviderDTO();
            int providerId = Integer.parseInt(providerDto.getProviderId());
            sendLog(new SdkLog.Builder()
                    .isOK(true)
                    .waterfallIndex(adProviderIndex)
                    .providerId(providerId)
                    .rtbProviderId(providerInst.getRtbProviderId())
                    .sessionId(sessionId)
                    .format("banner")
                    .build());
            // A second record using the "_X" session suffix, matching the failure record in
            // providerLoadedFail.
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
        // The reset means the retry limit counts only failures since the last success.
        attemptNextCount = 0;
    }

    void providerClick() {
        if(adProviderIndex < adProvidersList.size() && adProviderIndex >= 0) {
            BannerProvider providerInst = adProvidersList.get(adProviderIndex);
            AdProviderDTO providerDto = providerInst.getProviderDTO();
            sendLog(new SdkLog.Builder()
                    .isOK(true)
                    .isClicked(true)
                    .waterfallIndex(adProviderIndex)
                    .providerId(Integer.parseInt(providerDto.getProviderId()))
                    .rtbProviderId(providerInst.getRtbProviderId())
                    .sessionId(sessionId)
                    .format("banner")
                    .build());
        }
    }

    private String generateSessionId() {
        WelviToContext aContext = bannerAdsManager.getWelviToContext();
        return aContext.generateSessionId("banner");
    }

    protected void createProviderPriorityLists() {
        AdsATALog.i("WelviToSDK: Banner module initialization started.");
        WelviToContext aContext = bannerAdsManager.getWelviToContext();
        BannerAdProviderPopulateAdapter populateAdapter = new BannerAdProviderPopulateBase(aContext);
        try {
            // A fresh list replaces the old one. Providers in the previous list no longer receive
            // updates or auto-refresh settings.
            adProvidersList = new ArrayList<>();
            List<String> queue    = aContext.getProvidersQueues().get("banner");
            populateAdapter.populate(adProvidersList, queue);
            adProviderIndex    = 0;

            if(adProvidersList.size() > 0) {

                // A new session id per list build, used by every log record until the next
                // rebuild.
                sessionId = generateSessionId();
                initializeProvider();
                AdsATALog.i("==========\nWelviToSDK: Instantiating BannerProvider with the highest eCPM...");
            } else {
                AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available Banner AdProvider for further initialization.");
                bac.notifyBannerFailedToLoad();
            }
        } catch (NullPointerException e) {
            AdsATALog.e("WelviToBanner error: " + e.getMessage());
        }

    }
    private void stopWorkers() {
        if(bannerInitFuture != null) {
            bannerInitFuture.cancel(true);
            bannerInitFuture = null;
        }
        if(bannerInitWorker != null) {
            bannerInitWorker = null;
        }

        if(bannerReInitFuture != null) {
            bannerReInitFuture.cancel(true);
            bannerReInitFuture = null;
        }
        if(bannerReInitWorker != null) {
            bannerReInitWorker = null;
        }
    }

    protected void updateProvidersSDK(ProviderUpdateAction action, Activity activity) {
        AdsATALog.i("WelviToSDK: "+this.getClass().getName()+".updateProvidersSDK("+action+")");
        // Only PAUSE stops the timers. RESUME does not restart them.
        if(action == ProviderUpdateAction.PAUSE) { stopWorkers(); }
        for(int inx=0; inx < adProvidersList.size(); inx++) {
            try {
                BannerProvider providerIns = adProvidersList.get(inx);
                // Providers with initialization state 0 are skipped. A throwable from one provider
                // is logged so that the remaining providers still get the update.
                if (providerIns != null && providerIns.getInitializationState() != 0)
                    providerIns.updateProviderSDK(action, activity);
            } catch (Throwable e) {
                AdsATALog.e(e.getMessage(), e);
            }
        }
    }
    protected void setAutoRefreshProvidersSDK(boolean autoRefresh) {
        AdsATALog.i("WelviToSDK: "+this.getClass().getName()+".setAutoRefresh("+autoRefresh+")");

        for(int inx=0; inx < adProvidersList.size(); inx++) {
            BannerProvider providerIns = adProvidersList.get(inx);
            if(providerIns != null) {
                providerIns.setAutoRefresh(autoRefresh);
            }
        }
    }

    protected void loadNextAd() {
        if(adProvidersList.size() == 0) {
            return;
        }

        try {
            // A reload always restarts from the top provider, not the current one.
            adProviderIndex = 0;
            adProvidersList.get(adProviderIndex).loadNextAd();
        } catch (NullPointerException e) {
            AdsATALog.i("#ADSMANAGER-BANNER NOTIFICATION: There is no available Banner AdProvider. Probably you didn't initialize this adType.");
            isBannerAvailable = false;
            // -1 makes the increment in nextProviderToShowAd land on 0 and skips its log for the
            // current index.
            adProviderIndex = -1;
            nextProviderToShowAd();
        }
    }

    private void sendLog(final SdkLog sdkLog) {
        final LogService logService = DefaultDependenciesFactory.logService();
        // With no log service the record is dropped silently.
        if (logService == null) {
            return;
        }
        logService.send(sdkLog);

    }
}
