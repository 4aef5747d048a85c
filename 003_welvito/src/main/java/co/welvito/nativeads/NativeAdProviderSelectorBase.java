/*
 * Turns a numeric native ad provider id into a NativeAdProvider instance, built by reflection so
 * that provider classes absent from the build are skipped. The id-to-class-name table is filled in
 * the constructor, and create looks the id up, checks the context's "native" disable list, asks
 * the class's static isProviderInstalled, then calls its five-argument constructor. Every failure
 * path returns null.
 */
package co.welvito.nativeads;

import android.content.Context;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.logger.AdsATALog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class NativeAdProviderSelectorBase {
    /**
     * Keys are provider ids, values are fully qualified class names; an id not listed here makes
     * create return null.
     */
    private Map<Integer, String> providerMap = new HashMap<>();

    NativeAdProviderSelectorBase() {
        providerMap.put(8, "co.welvito.nativeads.ApplovinNativeAdProvider");
        providerMap.put(21, "co.welvito.nativeads.MyTargetNativeAdProvider");
        providerMap.put(3, "co.welvito.nativeads.SmaatoNativeAdProvider");
        providerMap.put(26, "co.welvito.nativeads.YandexNativeAdProvider");
        providerMap.put(7, "co.welvito.nativeads.AdMobNativeAdProvider");
        providerMap.put(5, "co.welvito.nativeads.StartAppNativeAdProvider");
        providerMap.put(31, "co.welvito.nativeads.FacebookNativeAdProvider");
        providerMap.put(18, "co.welvito.nativeads.MoPubNativeAdProvider");
        providerMap.put(6, "co.welvito.nativeads.InMobiNativeAdProvider");
    }

    /**
     * nativeAdsManager and provider are dereferenced before the id lookup, so neither may be null
     * even for unknown ids.
     */
    protected NativeAdProvider create(Context context, int providerId, AdProviderDTO provider, NativeAdsManager nativeAdsManager, NativeAdProvider.OnAdLoadListener onAdLoadListener) {
        WelviToContext aContext = nativeAdsManager.getWelviToContext();
        String providerName = provider.getProviderName();
        String className = providerMap.get(providerId);
        if (className != null) {
            if (!aContext.isProviderDisabled("native", providerName)) {
                try {
                    // When the class is not on the classpath this throws ClassNotFoundException,
                    // which is logged below as "not installed".
                    Class clazz = Class.forName(className);
                    Method isProviderInstalled = clazz.getDeclaredMethod("isProviderInstalled");
                    isProviderInstalled.setAccessible(true);
                    // The method is static, so the receiver is null; it must return a Boolean, or
                    // the cast fails and is logged as an error.
                    boolean installed = (Boolean) isProviderInstalled.invoke(null);
                    if (installed) {
                        AdsATALog.i("==== Native Provider " + provider.getProviderName() + " is installed");
                        // The id parameter is Integer, not int, so the provider class must declare
                        // exactly this signature.
                        Constructor ctor = clazz.getDeclaredConstructor(Context.class,
                                Integer.class,
                                AdProviderDTO.class,
                                NativeAdsManager.class,
                                NativeAdProvider.OnAdLoadListener.class);
                        NativeAdProvider nativeAdProvider = (NativeAdProvider) ctor.newInstance(context,
                                providerId,
                                provider,
                                nativeAdsManager,
                                onAdLoadListener);
                        return nativeAdProvider;
                    }
                    AdsATALog.i("==== Native Provider " + provider.getProviderName() + " is not installed");
                } catch (NoClassDefFoundError | ClassNotFoundException e) {
                    AdsATALog.i("==== Native Provider " + provider.getProviderName() + " is not installed");
                } catch (Throwable e) {
                    AdsATALog.e("==== Native Provider " + provider.getProviderName() + " instantiate error: " + e.getMessage());
                }
            }
        }
        return null;
    }

}
