/*
 * Turns an ordered queue of provider names into banner provider objects, using reflection. The
 * constructor fills a table from names to class names. populate walks the queue in order and skips
 * names that are unknown or disabled for banners. For each remaining name it asks the class's
 * static isProviderInstalled whether its SDK is present, then builds the provider from the
 * context's AdProviderDTO and appends it to the caller's list, so the list keeps queue order. A
 * failure on one name is logged and the loop goes on to the next.
 */
package co.welvito.adbanner;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.logger.AdsATALog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdProviderPopulateBase implements BannerAdProviderPopulateAdapter {

    private WelviToContext aContext;

    /**
     * Keys are the names expected in the queue and passed to aContext; values are fully qualified
     * names for Class.forName. A queue entry missing from this table is skipped without any log.
     */
    private Map<String, String> providerMap;

    BannerAdProviderPopulateBase(WelviToContext aContext) {
        this.aContext = aContext;
        providerMap = new HashMap<String, String>();
        providerMap.put("Google Admob", "co.welvito.adbanner.ProviderAdMob");
        providerMap.put("MyTarget", "co.welvito.adbanner.ProviderMyTarget");
        providerMap.put("StartApp", "co.welvito.adbanner.ProviderStartApp");
        providerMap.put("Smaato", "co.welvito.adbanner.ProviderSmaato");
        providerMap.put("Yandex", "co.welvito.adbanner.ProviderYandex");
        providerMap.put("Amazon Mobile Ads", "co.welvito.adbanner.ProviderAmazon");
        providerMap.put("Facebook", "co.welvito.adbanner.ProviderFacebook");
        providerMap.put("MoPub", "co.welvito.adbanner.ProviderMoPub");
        providerMap.put("RTB", "co.welvito.adbanner.ProviderWelviTo");
        providerMap.put("Applovin", "co.welvito.adbanner.ProviderApplovin");
        providerMap.put("UnityAds", "co.welvito.adbanner.ProviderUnityAds");
        providerMap.put("AdColony", "co.welvito.adbanner.ProviderAdColony");
        providerMap.put("InMobi", "co.welvito.adbanner.ProviderInMobi");
        providerMap.put("Criteo", "co.welvito.adbanner.ProviderCriteo");
        providerMap.put("Vungle", "co.welvito.adbanner.ProviderVungle");
    }

    @Override
    public void populate(List<BannerProvider> adProvidersList, List<String> queue) {
        for (String providerName : queue) {

            String className = providerMap.get(providerName);

            // "banner" is the ad type string used both here and in getProvider below.
            if (className == null || aContext.isProviderDisabled("banner", providerName)) {
                continue;
            }

            try {
                // Each provider class reports through a static method whether its SDK is present
                Class clazz = Class.forName(className);
                Method isProviderInstalled = clazz.getDeclaredMethod("isProviderInstalled");
                // setAccessible lets the call reach a package-private static method such as
                // ProviderWelviTo.isProviderInstalled; invoke gets a null target because the
                // method is static.
                isProviderInstalled.setAccessible(true);
                boolean installed = (boolean) isProviderInstalled.invoke(null);
                if (installed) {
                    AdsATALog.i("==== Banner Provider " + providerName + " is installed");
                    // An installed provider with no DTO from the context is left out of the list.
                    AdProviderDTO providerDTO = aContext.getProvider(providerName, "banner");
                    if (providerDTO != null) {
                        // Every provider class needs a constructor taking just an AdProviderDTO; a
                        // missing constructor or a failed cast lands in the Throwable catch below.
                        BannerProvider provider = (BannerProvider) clazz.getDeclaredConstructor(AdProviderDTO.class).newInstance(providerDTO);
                        adProvidersList.add(provider);
                    }

                } else {
                    AdsATALog.i("==== Banner Provider " + providerName + " is not installed");
                }
            } catch (NoClassDefFoundError | ClassNotFoundException e) {
                AdsATALog.i("==== Banner Provider " + providerName + " is not installed");
                continue;
            } catch (Throwable e) {
                AdsATALog.e("==== Banner Provider " + providerName + " instantiate failed: " + e.getMessage());
            }
        }
    }
}
