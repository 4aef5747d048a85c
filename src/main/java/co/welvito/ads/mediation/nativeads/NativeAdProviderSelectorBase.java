/*
 * Builds the native ad provider for a numeric network id by loading its class through reflection,
 * so providers whose classes are absent are skipped instead of failing. create resolves the id to
 * a class name, rejects networks the mediation context has disabled for native ads, asks the
 * class's static isProviderInstalled whether it can run, and only then calls its five-argument
 * constructor. Every failure path yields null.
 */
package co.welvito.ads.mediation.nativeads;

import android.content.Context;

import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.ads.mediation.logger.AdsATALog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Used for creation specific NativeAdProvider objects
 */
public class NativeAdProviderSelectorBase {

    /**
     * Numeric provider ids mapped to fully qualified class names; an id absent from this map makes
     * create return null.
     */
    private Map<Integer, String> providerMap = new HashMap<Integer, String>();

    NativeAdProviderSelectorBase() {
        providerMap.put(10, "co.welvito.ads.mediation.nativeads.WelviToNativeAdProvider");
        providerMap.put(21, "co.welvito.ads.mediation.nativeads.MyTargetNativeAdProvider");
        providerMap.put(3, "co.welvito.ads.mediation.nativeads.SmaatoNativeAdProvider");
        providerMap.put(7, "co.welvito.ads.mediation.nativeads.AdMobNativeAdProvider");
        providerMap.put(5, "co.welvito.ads.mediation.nativeads.StartAppNativeAdProvider");
        providerMap.put(31, "co.welvito.ads.mediation.nativeads.FacebookNativeAdProvider");
        providerMap.put(18, "co.welvito.ads.mediation.nativeads.MoPubNativeAdProvider");
        providerMap.put(6, "co.welvito.ads.mediation.nativeads.InMobiNativeAdProvider");
    }

    @SuppressWarnings("unchecked")
    protected NativeAdProvider create(final Context context, final int providerId, final AdNetworkConfig adNetworkConfig, NativeAdsManager nativeAdsManager, NativeAdProvider.OnAdLoadListener onAdLoadListener) {
        final MediationContext mediationContext = nativeAdsManager.getMediationContext();
        final String networkName = adNetworkConfig.getName();
        // Id 7 resolves to the AdMob provider class name, while an unmapped id such as 4 gives
        // null and stops here before any reflection.
        String className = providerMap.get(providerId);
        if (className == null || mediationContext.isAdNetworkDisabled("native", networkName)) {
            return null;
        }
        try {
            Class reflectionClass = Class.forName(className);
            // Invoked with a null receiver, so each listed class must declare this no-argument
            // boolean method as static.
            Method providerIsInstalled = reflectionClass.getDeclaredMethod("isProviderInstalled");
            providerIsInstalled.setAccessible(true);
            boolean isProviderInstalled = (boolean) providerIsInstalled.invoke(null);
            if (isProviderInstalled) {
                AdsATALog.i("==== Native Provider " + adNetworkConfig.getName() + " is installed");
            } else {
                AdsATALog.i("==== Native Provider " + adNetworkConfig.getName() + " is not installed");
                return null;
            }
            // The parameter list must match exactly, with Integer rather than int for the id,
            // which the autoboxed providerId then fills.
            final Constructor<NativeAdProvider> constructor = reflectionClass.getDeclaredConstructor(Context.class, Integer.class, AdNetworkConfig.class, NativeAdsManager.class, NativeAdProvider.OnAdLoadListener.class);

            return constructor.newInstance(context, providerId, adNetworkConfig, nativeAdsManager, onAdLoadListener);
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
            AdsATALog.i("==== Native Provider " + adNetworkConfig.getName() + " is not installed");
        } catch (Throwable e) {
            AdsATALog.e("==== Native Provider " + adNetworkConfig.getName() + " instantiate error: " + e.getMessage());
        }
        return null;
    }
}
