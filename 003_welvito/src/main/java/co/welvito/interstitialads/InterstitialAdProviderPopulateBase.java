package co.welvito.interstitialads;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.logger.AdsATALog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterstitialAdProviderPopulateBase implements InterstitialAdProviderPopulateAdapter {
    private WelviToContext aContext;
    private Map<String, String> providerMap;
    private String adType;

    public InterstitialAdProviderPopulateBase(WelviToContext aContext, String adType) {
        this.aContext = aContext;
        this.adType = adType;

        providerMap = new HashMap<>();
        populateClasses(providerMap);
    }

    protected void populateClasses(Map<String, String> providerMap) {
        providerMap.put("Google Admob",     "co.welvito.interstitialads.ProviderAdMob");
        providerMap.put("AdColony",         "co.welvito.interstitialads.ProviderAdColony");
        providerMap.put("Applovin",         "co.welvito.interstitialads.ProviderAppLovin");
        providerMap.put("MyTarget",         "co.welvito.interstitialads.ProviderMyTarget");
        providerMap.put("StartApp",         "co.welvito.interstitialads.ProviderStartApp");
        providerMap.put("UnityAds",         "co.welvito.interstitialads.ProviderUnityAds");
        providerMap.put("Smaato",           "co.welvito.interstitialads.ProviderSmaato");
        providerMap.put("Yandex",           "co.welvito.interstitialads.ProviderYandex");
        providerMap.put("Amazon Mobile Ads","co.welvito.interstitialads.ProviderAmazon");
        providerMap.put("Vungle",           "co.welvito.interstitialads.ProviderVungle");
        providerMap.put("Supersonic",       "co.welvito.interstitialads.ProviderSupersonic");
        providerMap.put("Facebook",         "co.welvito.interstitialads.ProviderFacebook");
        providerMap.put("InHouse",          "co.welvito.interstitialads.ProviderInHouse");
        providerMap.put("MoPub",            "co.welvito.interstitialads.ProviderMoPub");
        providerMap.put("RTB",              "co.welvito.interstitialads.ProviderWelviTo");
        providerMap.put("Tapjoy",           "co.welvito.interstitialads.ProviderTapjoy");
        providerMap.put("Ogury",            "co.welvito.interstitialads.ProviderOgury");
        providerMap.put("InMobi",           "co.welvito.interstitialads.ProviderInMobi");
        providerMap.put("Criteo",           "co.welvito.interstitialads.ProviderCriteo");
        providerMap.put("Tiktok",           "co.welvito.interstitialads.ProviderTiktok");
    }

    @Override
    public void populate(List<InterstitialProvider> adProvidersList, InterstitialAdsManager interstitialAdsManager) {

        List<String> queue = (List) aContext.getProvidersQueues().get(adType);

        for (String provider : queue) {
            String providerName = provider;

            String className = providerMap.get(providerName);

            if (className == null) {
                continue;
            }

            if(aContext.isProviderDisabled(adType, providerName))
            {
                continue;
            }

            // create provider params from aContext
            try {
                Class clazz = Class.forName(className);

                Method isProviderInstalled = clazz.getDeclaredMethod("isProviderInstalled");
                isProviderInstalled.setAccessible(true);
                boolean installed = (boolean) isProviderInstalled.invoke(null);
                if (installed) {
                    AdsATALog.i(String.format("==== %s Provider %s is installed", adType, provider));

                    Map<String, AdProviderDTO> providerMap = aContext.getProvider(provider);

                    if (providerMap.get(adType) != null) {
                        InterstitialProvider interstitialProvider = (InterstitialProvider) clazz.getDeclaredConstructor(String.class, Map.class, InterstitialAdsManager.class).newInstance(adType, providerMap, interstitialAdsManager);
                        adProvidersList.add(interstitialProvider);
                    }

                } else {
                    AdsATALog.i(String.format("==== %s Provider %s is not installed", adType, provider));
                }
            } catch (NoClassDefFoundError | ClassNotFoundException e) {
                // not found
                AdsATALog.i(String.format("==== %s Provider %s is not installed", adType, provider));
            } catch (Throwable e) {
                AdsATALog.e(String.format("==== %s Provider %s instantiate error: %s", adType, provider, e.getMessage()));
            }
        }
    }
}
