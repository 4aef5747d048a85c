/*
 * Holds the state every banner network adapter shares and runs the common life cycle around the
 * subclass hooks init and adToView. initializeProviderSDK stores the context, then rejects an
 * unsupported size or a too-old Android version through failLoad, and only then calls init,
 * tracking the outcome in initializationState. Subclasses report results through loadSuccess,
 * failLoad and click. The first two always update the state but reach the Listener only when the
 * BannerInfoProvider says this network should act. adToView hands the finished view on through
 * addView.
 */
package co.welvito.ads.mediation.adbanner;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.ads.mediation.interstitialads.InitializationState;
import co.welvito.ads.mediation.logger.AdsATALog;

import java.util.Map;

public abstract class BannerProviderBase implements BannerProvider {

	/**
	 * Null until initializeProviderSDK stores it; it is stored even when the size or API check
	 * then fails.
	 */
	@Nullable
	private Context context;

	@NonNull
	private final MediationContext mediationContext;

	@NonNull
	private final AdNetworkConfig adNetworkConfig;

	@NonNull
	private final Listener listener;

	@NonNull
	private final BannerInfoProvider bannerInfoProvider;

	/**
	 * Moves to STARTED after a clean init, LOADED on loadSuccess, and FAILED on failLoad or an
	 * exception from init.
	 */
	protected int initializationState = InitializationState.NOT_STARTED;

	/**
	 * True until setAutoRefresh changes it; this class only stores the value.
	 */
	protected boolean autoRefresh = true;

	BannerProviderBase(@NonNull MediationContext mediationContext,
	                   @NonNull AdNetworkConfig adNetworkConfig,
	                   @NonNull Listener listener,
	                   @NonNull BannerInfoProvider bannerInfoProvider) {
		this.mediationContext = mediationContext;
		this.adNetworkConfig = adNetworkConfig;
		this.listener = listener;
		this.bannerInfoProvider = bannerInfoProvider;
	}

	@Override
	@NonNull
	public AdNetworkConfig getAdNetworkConfig() {
		return adNetworkConfig;
	}

	@NonNull
	protected BannerInfoProvider getBannerInfoProvider(){
		return bannerInfoProvider;
	}

	/**
	 * Each fixed size maps to its own width and height pair. Any other size, such as
	 * BANNER_NOT_DEFINED, falls back to the container's current dp dimensions from the
	 * BannerInfoProvider.
	 */
	protected Map<String, String> getCredentialsBySizeForView() {
		if (bannerInfoProvider.getSize() == AdSize.BANNER_300x50) {
			return getAdNetworkConfig().getCredentials(300, 50);
		} else if (bannerInfoProvider.getSize() == AdSize.BANNER_320x50) {
			return getAdNetworkConfig().getCredentials(320, 50);
		} else if (bannerInfoProvider.getSize() == AdSize.BANNER_300x250) {
			return getAdNetworkConfig().getCredentials(300, 250);
		} else if (bannerInfoProvider.getSize() == AdSize.BANNER_728x90) {
			return getAdNetworkConfig().getCredentials(728, 90);
		}
		return getAdNetworkConfig().getCredentials(bannerInfoProvider.getContainerWidthDp(),
				bannerInfoProvider.getContainerHeightDp());
	}

	@Nullable
    public Context getContext() {
	    return context;
    }

	@Override
	public void initializeProviderSDK(Context context, @Nullable String zone) {
		this.context = context;
		// BANNER_NOT_DEFINED skips the size check. Any other size missing from getSupportedSizes
		// fails before init runs and goes through failLoad, which does not call
		// onInitializationFailed.
		if (bannerInfoProvider.getSize() != AdSize.BANNER_NOT_DEFINED
				&& !getSupportedSizes().contains(bannerInfoProvider.getSize())) {
			failLoad(bannerInfoProvider.getSize() + " not supported");
			return;
		}

		// Uses the default of 14 from getMinAndroidApiVer unless a subclass overrides it.
		if (Build.VERSION.SDK_INT < getMinAndroidApiVer()) {
			failLoad(String.format(
					"%s support only android api %s or higher"
					, getAdNetworkConfig().getName()
					, String.valueOf(getMinAndroidApiVer())));
			return;
		}

		try {
			init(context, zone);
			// init may set the state itself, so only a provider not started yet becomes started.
			if (initializationState == InitializationState.NOT_STARTED) {
				initializationState = InitializationState.STARTED;
			}
			AdsATALog.i(String.format("#PROVIDER =%s=(Banner) INSTANTIATED", getAdNetworkConfig().getName()));
		} catch (Throwable e) {
			System.gc();
			AdsATALog.e(String.format("#PROVIDER =%s=(Banner) INSTANTIATE FAILED: %s",
							getAdNetworkConfig().getName(), e.getMessage()));
			// firstTime is true unless an earlier init exception or failLoad already left the
			// state at FAILED. For example, a first throw reports true and a second throw reports
			// false.
			boolean firstTime = initializationState != InitializationState.FAILED;
			initializationState = InitializationState.FAILED;
			listener.onInitializationFailed(firstTime, getAdNetworkConfig().getName());
		}
	}

	/**
	 * Hook for the network-specific setup; any Throwable it raises is caught by
	 * initializeProviderSDK.
	 */
	abstract void init(Context context, @Nullable String zone);

	@Override
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	@Override
	public int getInitializationState() {
		return initializationState;
	}

	/**
	 * Runs only from loadSuccess, and only when this provider is active or has the highest eCPM.
	 */
	abstract void adToView();

	/**
	 * Forwards the view to the Listener together with this provider's network name.
	 */
	protected void addView(View view, ViewGroup.LayoutParams layoutParams) {
		listener.onLoadSuccess(getAdNetworkConfig().getName(), view, layoutParams);
	}

	/**
	 * The state becomes LOADED even when the ad is not shown; the view is pushed only when this
	 * network is active or has the highest eCPM.
	 */
	void loadSuccess() {
		initializationState = InitializationState.LOADED;
		if (!bannerInfoProvider.isProviderActive(getAdNetworkConfig().getName())
				&& !bannerInfoProvider.isProviderHighestECPM(getAdNetworkConfig().getName())) {
			return;
		}

		adToView();
	}

	/**
	 * The state becomes FAILED in every case, but an inactive provider stops there, so only the
	 * active provider's failure clears the flag and moves mediation on.
	 */
	void failLoad(String error) {
		initializationState = InitializationState.FAILED;
		if (!bannerInfoProvider.isProviderActive(getAdNetworkConfig().getName())) {
			return;
		}

		// Clears the shared static flag on WelviToBanner before telling the listener to switch to
		// the next provider.
		WelviToBanner.isBannerAvailable = false;

		AdsATALog.i(String.format(
						"#PROVIDER =%s=(Banner) Error: %s",
						getAdNetworkConfig().getName(), error));
		AdsATALog.i(String.format(
						"#PROVIDER =%s=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...",
						getAdNetworkConfig().getName()));
		listener.onLoadFailed();
	}

	void click() {
		listener.onClick();
	}

	@Override
	public int getRtbProviderId() {
		return 0;
	}

	@Override
	public int getMinAndroidApiVer() {
		return 14;
	}

	@NonNull
	public MediationContext getMediationContext() {
		return mediationContext;
	}
}
