package co.welvito.ads.mediation.nativeads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.mediation.AdFormatConfig;
import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.AdType;
import co.welvito.ads.mediation.MediationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the native waterfall and runs native requests over it; requests made before the
 * credentials have loaded wait for them.
 */
public class NativeAdsManager {
    @NonNull
    private final MediationContext mediationContext;
    @Nullable
    private List<AdNetworkConfig> waterfall;
    private final List<WelviToNative> pendingRequests = new ArrayList<>();

    public NativeAdsManager(@NonNull MediationContext mediationContext) {
        this.mediationContext = mediationContext;
    }

    @NonNull
    public MediationContext getMediationContext() {
        return mediationContext;
    }

    /**
     * Takes the native waterfall of the credentials that have just loaded.
     */
    public void createProviderPriorityList() {
        AdFormatConfig config = mediationContext.getAdFormatConfig(AdType.NATIVE);
        waterfall = config == null ? new ArrayList<AdNetworkConfig>() : config.getAdNetworksConfigs();
    }

    public void loadNativeAd(@NonNull Context context, @Nullable String zoneName,
                             @NonNull WelviToNative.AdLoadListener adLoadListener) {
        loadNativeAd(context, zoneName, 1, false, false, adLoadListener);
    }

    public void loadNativeAd(@NonNull Context context, @Nullable String zoneName, int count, boolean random,
                             boolean async, @NonNull WelviToNative.AdLoadListener adLoadListener) {
        WelviToNative request = new WelviToNative(context, this, zoneName, count, random, async, adLoadListener);
        synchronized (pendingRequests) {
            if (waterfall == null && !mediationContext.isWaterFallInitialized()) {
                pendingRequests.add(request);
                return;
            }
        }
        // Credentials without a native waterfall answer as an empty waterfall does.
        request.load(waterfall == null ? new ArrayList<AdNetworkConfig>() : waterfall);
    }

    /**
     * The waterfall has loaded: the waiting requests run.
     */
    public void notifyNativeLoad() {
        for (WelviToNative request : takePendingRequests()) {
            request.load(waterfall == null ? new ArrayList<AdNetworkConfig>() : waterfall);
        }
    }

    /**
     * The waterfall could not be loaded: the waiting requests fail with the reason.
     */
    public void notifyNativeLoadFail(String error) {
        for (WelviToNative request : takePendingRequests()) {
            request.fail(error);
        }
    }

    @NonNull
    private List<WelviToNative> takePendingRequests() {
        synchronized (pendingRequests) {
            List<WelviToNative> requests = new ArrayList<>(pendingRequests);
            pendingRequests.clear();
            return requests;
        }
    }
}
