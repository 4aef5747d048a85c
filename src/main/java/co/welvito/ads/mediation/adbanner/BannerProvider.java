/*
 * Defines what each banner network adapter exposes (RTB id, minimum Android API level, supported
 * sizes, config and initialization state) and the calls that drive it: initialize, update on
 * life-cycle actions, load and auto-refresh. The two nested interfaces run the other way.
 * BannerInfoProvider lets a provider read the requested size and container dimensions and ask
 * whether it is active or has the highest eCPM. Listener receives the provider's results.
 */
package co.welvito.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.common.ProviderUpdateAction;

import java.util.Set;

public interface BannerProvider {

	interface BannerInfoProvider {

		AdSize getSize();

		boolean isProviderActive(String networkName);

		boolean isProviderHighestECPM(String networkName);

		int getContainerWidthDp();
		int getContainerHeightDp();
		int getContainerWidthPx();
		int getContainerHeightPx();
	}

	interface Listener {

		/**
		 * In BannerProviderBase, isFirstTime is false only when the provider was already in the
		 * FAILED state before this failure.
		 */
		void onInitializationFailed(boolean isFirstTime, String networkName);

		void onLoadSuccess(String networkName, View view, ViewGroup.LayoutParams layoutParams);

		void onLoadFailed();

		void onClick();
	}

	int getRtbProviderId();

	int getMinAndroidApiVer();

	Set<AdSize> getSupportedSizes();

	AdNetworkConfig getAdNetworkConfig();

	void initializeProviderSDK(Context context, @Nullable String zone);

	void updateProviderSDK(ProviderUpdateAction action, Activity activity);

	void loadNextAd();

	void setAutoRefresh(boolean autoRefresh);

	int getInitializationState();

}
