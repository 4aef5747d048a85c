/*
 * Contract for turning a list of network configurations into banner provider instances bound to a
 * WelviToBanner.
 */
package co.welvito.ads.mediation.adbanner;

import co.welvito.ads.mediation.AdNetworkConfig;

import java.util.List;

public interface BannerAdProviderPopulateAdapter {

	List<BannerProvider> populate(List<AdNetworkConfig> adNetworkConfigs, WelviToBanner welviToBanner);

}
