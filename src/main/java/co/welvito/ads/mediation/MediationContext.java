package co.welvito.ads.mediation;

import android.content.Context;

import androidx.annotation.Nullable;

import co.welvito.ads.mediation.common.AdProviderDTO;
import co.welvito.ads.mediation.common.CacheSettings;
import co.welvito.ads.mediation.common.GDPRUserConsent;

import java.util.List;
import java.util.Map;

/**
 * What the providers and managers read of the SDK's state: the key, targeting, consent, disabled
 * networks and the waterfalls the server sent.
 */
public interface MediationContext {

    String getSdkKey();

    @Nullable
    Context getContext();

    String getTargetingParam(String paramName);

    GDPRUserConsent getGdprUserConsent();

    boolean isGDPRApplicable();

    Boolean isInHouseUsed();

    boolean isAdNetworkDisabled(String formatName, String networkName);

    void putProvider(String name, String type, AdProviderDTO provider);

    AdProviderDTO getProvider(String name, String type);

    Map<String, List<String>> getProvidersQueues();

    Map<String, CacheSettings> getWaterfallCacheSettings();

    /**
     * True once the credentials of the current initialization have loaded.
     */
    boolean isWaterFallInitialized();

    /**
     * The waterfall of a format in queue order, or null when the server sent none.
     */
    @Nullable
    AdFormatConfig getAdFormatConfig(String type);

    /**
     * The network's config for one format, or null when the format's waterfall lacks it.
     */
    @Nullable
    AdNetworkConfig getAdNetworkConfig(String networkName, String type);

    /**
     * The network's config for every format whose waterfall holds it, keyed by format.
     */
    Map<String, AdNetworkConfig> getAdNetworkConfigForAllTypes(String networkName);
}
