/*
 * Builds the list of interstitial providers for one ad type from the mediation config. Each
 * configured network name is looked up in a name-to-class-name map, the class is loaded by
 * reflection, its static isProviderInstalled method is called, and a provider is constructed with
 * the interstitial manager as listener. Subclasses can change the map by overriding
 * populateClasses, which runs from this constructor before any subclass fields are initialized.
 */
package co.welvito.interstitialads;

import co.welvito.ads.mediation.AdFormatConfig;
import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.logger.AdsATALog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterstitialAdProviderPopulateBase implements InterstitialAdProviderPopulateAdapter {
    private MediationContext mediationContext;
    private String adType;
    /**
     * Keys must equal the names returned by AdNetworkConfig.getName() exactly, including case and
     * spaces; a configured name with no key here is skipped without any log.
     */
    private Map<String, String> providerMap;

    public InterstitialAdProviderPopulateBase(MediationContext mediationContext, String adType)
    {
        this.mediationContext = mediationContext;
        this.adType = adType;
        providerMap = new HashMap<>();
        populateClasses(providerMap);
    }

    /**
     * Receives the instance's own map; putting an existing key again replaces its class name.
     */
    protected void populateClasses(Map<String,String> providerMap)
    {
        providerMap.put("Google Admob", "co.welvito.interstitialads.ProviderAdMob");
        providerMap.put("AdColony", "co.welvito.interstitialads.ProviderAdColony");
        providerMap.put("Applovin", "co.welvito.interstitialads.ProviderAppLovin");
        providerMap.put("MyTarget", "co.welvito.interstitialads.ProviderMyTarget");
        providerMap.put("StartApp", "co.welvito.interstitialads.ProviderStartApp");
        providerMap.put("UnityAds", "co.welvito.interstitialads.ProviderUnityAds");
        providerMap.put("Smaato", "co.welvito.interstitialads.ProviderSmaato");
        providerMap.put("Yandex", "co.welvito.interstitialads.ProviderYandex");
        providerMap.put("Amazon Mobile Ads", "co.welvito.interstitialads.ProviderAmazon");
        providerMap.put("Vungle", "co.welvito.interstitialads.ProviderVungle");
        providerMap.put("Supersonic", "co.welvito.interstitialads.ProviderSupersonic");
        providerMap.put("Facebook", "co.welvito.interstitialads.ProviderFacebook");
        providerMap.put("InHouse", "co.welvito.interstitialads.ProviderInHouse");
        providerMap.put("MoPub", "co.welvito.interstitialads.ProviderMoPub");
        providerMap.put("RTB", "co.welvito.interstitialads.ProviderWelviTo");
        providerMap.put("Tapjoy", "co.welvito.interstitialads.ProviderTapjoy");
        providerMap.put("Ogury", "co.welvito.interstitialads.ProviderOgury");
        providerMap.put("InMobi", "co.welvito.interstitialads.ProviderInMobi");
        providerMap.put("Criteo", "co.welvito.interstitialads.ProviderCriteo");
        providerMap.put("Tiktok", "co.welvito.interstitialads.ProviderTiktok");
    }

    @Override
    public List<InterstitialProvider> populate(InterstitialAdsManager interstitialAdsManager) {
        List<InterstitialProvider> providerList = new ArrayList<>();
        // Without a config for this ad type, the result is an empty list, never null.
        AdFormatConfig adFormatConfig = mediationContext.getAdFormatConfig(adType);
        if(adFormatConfig == null) {
            return providerList;
        }
        List<AdNetworkConfig> adNetworkConfigs = adFormatConfig.getAdNetworksConfigs();
        // Providers are added in the config's order, so a network listed twice would yield two
        // instances.
        for(AdNetworkConfig adNetworkConfig: adNetworkConfigs) {
            String providerName = adNetworkConfig.getName();
            String className = providerMap.get(providerName);
            if(className != null && !mediationContext.isAdNetworkDisabled(adType, providerName)) {
                try {
                    Class populatedClass = Class.forName(className);
                    // getDeclaredMethod sees only methods declared on that class itself, not
                    // inherited ones, and the method must be static because it is invoked with a
                    // null receiver.
                    Method methodIsProviderInstalled = populatedClass.getDeclaredMethod("isProviderInstalled");
                    methodIsProviderInstalled.setAccessible(true);
                    // A result that is not a Boolean throws ClassCastException, which lands in the
                    // Throwable branch below.
                    boolean isInstalled = (boolean) methodIsProviderInstalled.invoke(null);
                    if(isInstalled) {

                        /*******************************************************************************
                         * The provider gets this network's configs for all ad types and the
                         * interstitial ad manager as its listener.
                         *******************************************************************************/
                        AdsATALog.i(String.format("==== %s Provider %s is installed", adType ,  providerName));
                        Map<String, AdNetworkConfig> adNetworkConfigMap = mediationContext.getAdNetworkConfigForAllTypes(providerName);
                        // The whole per-type map goes to the provider, but a provider is only
                        // built when that map holds an entry for the current ad type.
                        AdNetworkConfig adTypeConfig = adNetworkConfigMap.get(adType);
                        if(adTypeConfig != null) {
                            // The class needs a constructor with exactly these four parameter
                            // types; otherwise NoSuchMethodException is logged as an instantiate
                            // error and the network is left out.
                            InterstitialProvider interstitialProvider = (InterstitialProvider) populatedClass.getDeclaredConstructor(String.class, Map.class, MediationContext.class, InterstitialProvider.Listener.class).newInstance(adType, adNetworkConfigMap, mediationContext, interstitialAdsManager);
                            providerList.add(interstitialProvider);
                        }
                    }
                    else {
                        AdsATALog.i(String.format("==== %s Provider %s is not installed", adType ,  providerName));
                    }
                } catch (NoClassDefFoundError | ClassNotFoundException e) {
                    AdsATALog.i(String.format("==== %s Provider %s is not installed", adType ,  providerName));
                }
                catch (Throwable e) {
                    AdsATALog.e(String.format("==== %s Provider %s instantiate error: %s", adType ,  providerName, e.getMessage()));
                }
            }
        }
        return providerList;
    }
}
