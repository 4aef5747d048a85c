/*
 * Builds interstitial provider objects for one ad type from the mediation configuration. The
 * constructor fills a map from network display names to provider class names. The populate method
 * then walks the configured networks in order and skips names that are unknown or disabled. It
 * loads each provider class by reflection, asks its static isProviderInstalled method, and
 * constructs installed providers with the ad type, that network's config for all types, the
 * context and the manager. Failures are logged per network, so one broken provider does not stop
 * the rest.
 */
package co.welvito.ads.mediation.interstitialads;

import co.welvito.ads.mediation.AdFormatConfig;
import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.ads.mediation.logger.AdsATALog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterstitialAdProviderPopulateBase implements InterstitialAdProviderPopulateAdapter {
    private MediationContext mediationContext;
    /**
     * Keys must match network names from the config exactly, since lookup is a plain HashMap get.
     */
    private Map<String, String> providerMap;
    private String adType;

    public InterstitialAdProviderPopulateBase(MediationContext mediationContext, String adType) {
        this.mediationContext = mediationContext;
        this.adType = adType;
        providerMap = new HashMap<>();
        // Called from the constructor, so an overriding populateClasses in a subclass runs before
        // that subclass's own fields are initialized.
        populateClasses(providerMap);
    }

    protected void populateClasses(Map<String, String> providerMap) {
        providerMap.put("Google Admob", "co.welvito.ads.mediation.interstitialads.ProviderAdMob");
        providerMap.put("AdColony", "co.welvito.ads.mediation.interstitialads.ProviderAdColony");
        providerMap.put("Applovin", "co.welvito.ads.mediation.interstitialads.ProviderAppLovin");
        providerMap.put("MyTarget", "co.welvito.ads.mediation.interstitialads.ProviderMyTarget");
        providerMap.put("StartApp", "co.welvito.ads.mediation.interstitialads.ProviderStartApp");
        providerMap.put("UnityAds", "co.welvito.ads.mediation.interstitialads.ProviderUnityAds");
        providerMap.put("Smaato", "co.welvito.ads.mediation.interstitialads.ProviderSmaato");
        providerMap.put("Yandex", "co.welvito.ads.mediation.interstitialads.ProviderYandex");
        providerMap.put("Amazon Mobile Ads", "co.welvito.ads.mediation.interstitialads.ProviderAmazon");
        providerMap.put("Vungle", "co.welvito.ads.mediation.interstitialads.ProviderVungle");
        providerMap.put("Supersonic", "co.welvito.ads.mediation.interstitialads.ProviderSupersonic");
        providerMap.put("Facebook", "co.welvito.ads.mediation.interstitialads.ProviderFacebook");
        providerMap.put("InHouse", "co.welvito.ads.mediation.interstitialads.ProviderInHouse");
        providerMap.put("MoPub", "co.welvito.ads.mediation.interstitialads.ProviderMoPub");
        providerMap.put("RTB", "co.welvito.ads.mediation.interstitialads.ProviderWelviTo");
        providerMap.put("Tapjoy", "co.welvito.ads.mediation.interstitialads.ProviderTapjoy");
        providerMap.put("Ogury", "co.welvito.ads.mediation.interstitialads.ProviderOgury");
        providerMap.put("InMobi", "co.welvito.ads.mediation.interstitialads.ProviderInMobi");
        providerMap.put("Criteo", "co.welvito.ads.mediation.interstitialads.ProviderCriteo");
        providerMap.put("Tiktok", "co.welvito.ads.mediation.interstitialads.ProviderTiktok");
    }

    @Override
    public List<InterstitialProvider> populate(InterstitialAdsManager interstitialAdsManager) {
        List<InterstitialProvider> providerList = new ArrayList<>();

        AdFormatConfig adFormatConfig = mediationContext.getAdFormatConfig(adType);
        // No config for this ad type means no providers: the empty list is returned.
        if (adFormatConfig == null) {
            return providerList;
        }
        List<AdNetworkConfig> adNetworksConfigs = adFormatConfig.getAdNetworksConfigs();

        for (AdNetworkConfig adNetworkConfig : adNetworksConfigs) {
            String providerName = adNetworkConfig.getName();
            String className = providerMap.get(providerName);
            // A null class name means the configured network has no entry in providerMap; it is
            // skipped silently, without a log line.
            if (className == null || mediationContext.isAdNetworkDisabled(adType, providerName)) continue;
            try {
                Class clazz = Class.forName(className);
                // getDeclaredMethod only finds a method declared on that exact class, not an
                // inherited one; the null receiver below works because the method is static.
                Method isProviderInstalled = clazz.getDeclaredMethod("isProviderInstalled");
                isProviderInstalled.setAccessible(true);
                // A null return would fail on unboxing and be caught below as an instantiate
                // error.
                boolean installed = (Boolean) isProviderInstalled.invoke(null);
                if (!installed) {
                    AdsATALog.i(String.format("==== %s Provider %s is not installed", adType, providerName));
                    continue;
                } else {
                    AdsATALog.i(String.format("==== %s Provider %s is installed", adType, providerName));

                    Map<String, AdNetworkConfig> adNetworkConfigMap = mediationContext.getAdNetworkConfigForAllTypes(providerName);
                    // A provider is created only if the network has config for this ad type, but
                    // it receives the whole per-type map.
                    if (adNetworkConfigMap.get(adType) != null) {
                        // The argument order in newInstance must match these parameter types, or
                        // reflection throws and the provider is logged as an error.
                        Constructor constructor = clazz.getDeclaredConstructor(String.class, Map.class, MediationContext.class, InterstitialProvider.Listener.class);
                        InterstitialProvider interstitialProvider = (InterstitialProvider) constructor.newInstance(adType, adNetworkConfigMap, mediationContext, interstitialAdsManager);
                        providerList.add(interstitialProvider);
                    }
                }
            }
            catch (NoClassDefFoundError | ClassNotFoundException notFoundError) {
                AdsATALog.i(String.format("==== %s Provider %s is not installed", adType, providerName));
            }
            catch (Throwable throwable) {
                AdsATALog.e(String.format("==== %s Provider %s instantiate error: %s", adType, providerName, throwable.getMessage()));
            }
        }
        // The list keeps the configured network order and may be empty.
        return providerList;
    }
}
