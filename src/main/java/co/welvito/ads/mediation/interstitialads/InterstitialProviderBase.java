package co.welvito.ads.mediation.interstitialads;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.Nullable;

import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.ads.mediation.common.AdProviderDTO;
import co.welvito.ads.mediation.logger.AdsATALog;

import java.util.Map;

/**
 * State and manager callbacks shared by the interstitial providers. A subclass loads in init and
 * reports through loadSuccess, loadFail, the RTB init results, start, showFailed, click, close and
 * rewardComplete.
 */
public abstract class InterstitialProviderBase implements InterstitialProvider {
    private final String adType;
    private final Map<String, AdNetworkConfig> adNetworkConfigMap;
    private final MediationContext mediationContext;
    private final Listener listener;
    private int initializationState = InitializationState.NOT_STARTED;
    @Nullable
    private Activity activity;

    protected InterstitialProviderBase(String adType, Map<String, AdNetworkConfig> adNetworkConfigMap,
                                       MediationContext mediationContext, Listener listener) {
        this.adType = adType;
        this.adNetworkConfigMap = adNetworkConfigMap;
        this.mediationContext = mediationContext;
        this.listener = listener;
    }

    /**
     * Loads an ad for the zone (null for none).
     */
    protected abstract void init(Activity activity, String zone);

    @Override
    public String getAdType() {
        return adType;
    }

    protected MediationContext getMediationContext() {
        return mediationContext;
    }

    /**
     * This network's config for the provider's format.
     */
    protected AdNetworkConfig getAdNetworkConfig() {
        return adNetworkConfigMap.get(adType);
    }

    /**
     * The network's settings and show limits for the provider's format.
     */
    @Override
    public AdProviderDTO getProvider() {
        return mediationContext.getProvider(getAdNetworkConfig().getName(), adType);
    }

    @Override
    public void initializeProviderSDK(Activity activity, String zone) {
        this.activity = activity;
        if (Build.VERSION.SDK_INT < getMinAndroidApiVer()) {
            initializationState = InitializationState.FAILED;
            return;
        }
        initializationState = InitializationState.STARTED;
        try {
            init(activity, zone);
        } catch (Throwable e) {
            initializationState = InitializationState.FAILED;
            AdsATALog.e(String.format("#PROVIDER =%s=(%s) INSTANTIATE FAILED: %s",
                    getAdNetworkConfig().getName(), adType, e.getMessage()));
            listener.initializeProviderCrash(this);
        }
    }

    /**
     * True once the provider has loaded an ad.
     */
    @Override
    public boolean isAvailable(String zone) {
        return initializationState == InitializationState.LOADED;
    }

    @Override
    public int getInitializationState() {
        return initializationState;
    }

    protected void loadSuccess() {
        initializationState = InitializationState.LOADED;
        if (listener.isFirstAdLoad()) {
            listener.notifyFirstInterstitialLoad(getAdNetworkConfig().getName());
        }
        listener.providerLoadedSuccess(this, adType);
    }

    protected void loadFail(String error) {
        initializationState = InitializationState.FAILED;
        AdsATALog.i(String.format("#PROVIDER =%s=(%s) LOAD FAILED: %s", getAdNetworkConfig().getName(), adType, error));
    }

    /**
     * An RTB provider loaded at show time: the manager shows it.
     */
    protected void successInitRTBProvider() {
        initializationState = InitializationState.LOADED;
        if (listener.isFirstAdLoad()) {
            listener.notifyFirstInterstitialLoad(getAdNetworkConfig().getName());
        }
        listener.successInitRTBProvider(activity, this, adType);
    }

    /**
     * An RTB provider failed at show time: the manager goes on down the waterfall.
     */
    protected void failureInitRTBProvider(String error) {
        loadFail(error);
        listener.failureInitRTBProvider(activity, this, adType);
    }

    protected void start() {
        listener.notifyInterstitialStarted(adType, getAdNetworkConfig().getName());
    }

    protected void showFailed() {
        AdsATALog.i(String.format("#PROVIDER =%s=(%s) SHOW FAILED", getAdNetworkConfig().getName(), adType));
    }

    protected void click() {
        listener.notifyInterstitialClicked(this);
    }

    protected void close() {
        listener.notifyInterstitialClosed(adType, getAdNetworkConfig().getName());
    }

    protected void rewardComplete() {
        listener.notifyRewardedCompleted(getAdNetworkConfig().getName());
    }

    /**
     * Providers that can take their shown ad off the screen override this.
     */
    @Override
    public void dismiss() {
    }

    @Override
    public boolean isRTB() {
        return false;
    }

    @Override
    public int getRtbProviderId() {
        return 0;
    }

    @Override
    public int getMinAndroidApiVer() {
        return 14;
    }
}
