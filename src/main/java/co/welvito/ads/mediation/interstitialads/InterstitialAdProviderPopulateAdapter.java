/*
 * Contract for building the interstitial providers bound to a given manager.
 */
package co.welvito.ads.mediation.interstitialads;

import java.util.List;

public interface InterstitialAdProviderPopulateAdapter {
    List<InterstitialProvider> populate(InterstitialAdsManager interstitialAdsManager);
}
