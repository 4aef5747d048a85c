/*
 * Builds the banner provider list by mapping each configuration's name to an adapter class and
 * creating that class by reflection. Each configuration must pass three checks in turn: its name
 * is in the map, the MediationContext does not disable that network for banners, and the class's
 * static isProviderInstalled returns true. Any failure along the way is logged and skips only that
 * entry. The result therefore keeps the input order minus the skipped networks, and an empty input
 * gives an empty list.
 */
package co.welvito.ads.mediation.adbanner;

import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.ads.mediation.logger.AdsATALog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdProviderPopulateBase implements BannerAdProviderPopulateAdapter {

	private MediationContext mediationContext;
	/**
	 * Keyed by the exact, case-sensitive name an AdNetworkConfig reports, so a name spelled any
	 * other way is silently skipped; the class names are resolved only when populate runs.
	 */
	private Map<String, String> providerMap;

	BannerAdProviderPopulateBase(MediationContext mediationContext) {
		this.mediationContext = mediationContext;

		providerMap = new HashMap<>();
		providerMap.put("Google Admob", "co.welvito.ads.mediation.adbanner.ProviderAdMob");
		providerMap.put("MyTarget", "co.welvito.ads.mediation.adbanner.ProviderMyTarget");
		providerMap.put("StartApp", "co.welvito.ads.mediation.adbanner.ProviderStartApp");
		providerMap.put("Smaato", "co.welvito.ads.mediation.adbanner.ProviderSmaato");
		providerMap.put("Yandex", "co.welvito.ads.mediation.adbanner.ProviderYandex");
		providerMap.put("Amazon Mobile Ads", "co.welvito.ads.mediation.adbanner.ProviderAmazon");
		providerMap.put("Facebook", "co.welvito.ads.mediation.adbanner.ProviderFacebook");
		providerMap.put("MoPub", "co.welvito.ads.mediation.adbanner.ProviderMoPub");
		providerMap.put("RTB", "co.welvito.ads.mediation.adbanner.ProviderWelviTo");
		providerMap.put("Applovin", "co.welvito.ads.mediation.adbanner.ProviderApplovin");
		providerMap.put("UnityAds", "co.welvito.ads.mediation.adbanner.ProviderUnityAds");
		providerMap.put("AdColony", "co.welvito.ads.mediation.adbanner.ProviderAdColony");
		providerMap.put("InMobi", "co.welvito.ads.mediation.adbanner.ProviderInMobi");
		providerMap.put("Criteo", "co.welvito.ads.mediation.adbanner.ProviderCriteo");
		providerMap.put("Vungle", "co.welvito.ads.mediation.adbanner.ProviderVungle");
	}

	public List<BannerProvider> populate(List<AdNetworkConfig> adNetworkConfigs,
	                                     WelviToBanner welviToBanner) {
		List<BannerProvider> providerList = new ArrayList<>();

		for (AdNetworkConfig adNetworkConfig : adNetworkConfigs) {

			// A duplicate configuration passes the same checks again and yields a second provider
			// instance.
			String className = providerMap.get(adNetworkConfig.getName());

			if (className == null || mediationContext.isAdNetworkDisabled("banner", adNetworkConfig.getName())) {
				continue;
			}
			try {
				Class clazz = Class.forName(className);

				// Invoked with a null receiver, so the method must be static; a non-static method
				// or a null result throws and ends up in the Throwable catch below.
				Method isProviderInstalled = clazz.getDeclaredMethod("isProviderInstalled");
				isProviderInstalled.setAccessible(true);
				boolean installed = (Boolean) isProviderInstalled.invoke(null);

				if (installed) {
					AdsATALog.i("==== Banner Provider "
							+ adNetworkConfig.getName()
							+ " is installed");
					// The class must declare a constructor with exactly these four parameter
					// types; the same WelviToBanner is passed as both the Listener and the
					// BannerInfoProvider.
					BannerProvider provider = (BannerProvider) clazz.getDeclaredConstructor(
							new Class[]{
									MediationContext.class,
									AdNetworkConfig.class,
									BannerProvider.Listener.class,
									BannerProvider.BannerInfoProvider.class
							}
					).newInstance(
							mediationContext,
							adNetworkConfig,
							welviToBanner,
							welviToBanner
					);
					providerList.add(provider);
				} else {
					AdsATALog.i("==== Banner Provider "
							+ adNetworkConfig.getName()
							+ " is not installed");
				}
			} catch (NoClassDefFoundError |ClassNotFoundException e) {
				// A class that is absent and a class whose dependencies fail to link are both
				// reported as not installed.
				AdsATALog.i("==== Banner Provider "
						+ adNetworkConfig.getName()
						+ " is not installed");
			} catch (Throwable e) {
				// Any other error, such as a missing constructor or an exception thrown inside it,
				// drops only this provider.
				AdsATALog.e("==== Banner Provider "
						+ adNetworkConfig.getName()
						+ " instantiate failed: "
						+ e.getMessage());
			}
		}

		return providerList;
	}
}
