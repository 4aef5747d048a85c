/*
 * Shared base for banner providers: it holds the container, the DTO, the state and the autoRefresh
 * flag, and turns SDK outcomes into calls on the container's manager. initializeProviderSDK
 * rejects unsupported sizes, then on the UI thread checks the API level and calls the subclass's
 * init. Subclasses report back through loadSuccess, failLoad and click, and loadSuccess calls the
 * subclass's adToView on the UI thread to place the ad. initializeProviderSDK has to run first,
 * since it sets mBac, which the other methods dereference.
 */
package co.welvito.adbanner;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import co.welvito.common.AdProviderDTO;
import co.welvito.logger.AdsATALog;

public abstract class BannerProviderBase implements BannerProvider {
    BannerProviderBase(AdProviderDTO providerDTO) {
        this.providerDTO = providerDTO;
    }

    protected BannerAdContainer mBac;
    protected AdProviderDTO providerDTO;
    // 0 = not initialized, 1 = instantiated, 2 = failed, 3 = loaded
    protected int initializationState = 0;
    protected boolean autoRefresh = true;

    @Override
    public AdProviderDTO getProviderDTO() {
        return providerDTO;
    }

    /**
     * Fixed container sizes map straight to their width and height. Otherwise the layout params
     * are converted from pixels to dp, e.g. a width of 640 px at density 2.0 becomes 320 dp.
     */
    protected AdProviderDTO.BannerSize getBannerForView() {
        if (mBac.getSize() == AdSize.BANNER_300x50) {
            return getProviderDTO().getBannerForSize(300, 50);
        } else if (mBac.getSize() == AdSize.BANNER_320x50) {
            return getProviderDTO().getBannerForSize(320, 50);
        } else if (mBac.getSize() == AdSize.BANNER_300x250) {
            return getProviderDTO().getBannerForSize(300, 250);
        } else if (mBac.getSize() == AdSize.BANNER_728x90) {
            return getProviderDTO().getBannerForSize(728, 90);
        } else {
            if (mBac != null && mBac.getLayoutParams() != null) {
                int bacWidth = mBac.getLayoutParams().width;
                int bacHeight = mBac.getLayoutParams().height;

                float density = mBac.getContext().getResources().getDisplayMetrics().density;

                // Only positive sizes are divided, so negative layout constants such as
                // MATCH_PARENT (-1) or WRAP_CONTENT (-2) reach getBannerForSize unchanged.
                if (bacWidth > 0) {
                    bacWidth = (int) (bacWidth / density);
                }

                if (bacHeight > 0) {
                    bacHeight = (int) (bacHeight / density);
                }

                return getProviderDTO().getBannerForSize(bacWidth, bacHeight);
            }
        }

        // Reached only when the container has no layout params.
        return getProviderDTO().getBannerForSize(320, 50);
    }

    @Override
    public void initializeProviderSDK(final Context context, final BannerAdContainer bac) {
        mBac = bac;

        // BANNER_NOT_DEFINED skips this check. The check runs on the caller's thread, before
        // anything is posted to the UI thread.
        if (mBac.getSize() != AdSize.BANNER_NOT_DEFINED && !getSupportedSizes().contains(mBac.getSize())) {
            failLoad(mBac.getSize() + " not supported");
            return;
        }

        ((Activity) mBac.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Runs on the UI thread of the Activity that must back the container's context.
                if (Build.VERSION.SDK_INT < getMinAndroidApiVer()) {
                    failLoad(String.format("%s support only android api %s or higher",
                            getProviderDTO().getProviderName(),
                            String.valueOf(getMinAndroidApiVer())));
                    return;
                }

                try {
                    init(context);
                    // Only a state of 0 moves to 1, so a 3 or 2 set by a callback that fired
                    // during init is not overwritten.
                    if (initializationState == 0) {
                        initializationState = 1;
                    }
                    AdsATALog.i(String.format("#PROVIDER =%s=(Banner) INSTANTIATED", providerDTO.getProviderName()));
                } catch (Throwable e) {
                    System.gc();
                    AdsATALog.e(String.format("#PROVIDER =%s=(Banner) INSTANTIATE FAILED: %s", providerDTO.getProviderName(), e.getMessage()));
                    mBac.manager.initializeProviderCrash(providerDTO.getProviderName(), (Activity) context);

                    // failLoad already sets 2 and calls providerLoadedFail, so this check keeps
                    // the manager from being advanced a second time for the same failure.
                    if (initializationState != 2) {
                        initializationState = 2;
                        mBac.manager.nextProviderToShowAd();
                    }
                }
            }
        });
    }

    abstract void init(Context context);

    @Override
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    @Override
    public int getInitializationState() {
        return initializationState;
    }

    abstract void adToView();

    /**
     * The state becomes 3 in any case, but the ad is placed and the manager told only when this
     * provider is active or has the highest eCPM; otherwise the loaded ad is just held.
     */
    void loadSuccess() {
        initializationState = 3;

        if (!mBac.manager.isProviderActive(providerDTO.getProviderName()) &&
                !mBac.manager.isProviderHighestECPM(providerDTO.getProviderName())) {
            return;
        }

        ((Activity) mBac.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The container is emptied first so it holds only this provider's ad.
                mBac.removeAllViews();
                adToView();
            }
        });

        mBac.manager.providerLoadedSuccess(providerDTO.getProviderName());

        AdsATALog.i(String.format("#PROVIDER =%s=(Banner) AD AVAILABLE", providerDTO.getProviderName()));
        mBac.notifyBannerLoad();
    }

    /**
     * The state becomes 2 in any case; only an active provider clears the global availability
     * flag, empties the container and calls providerLoadedFail.
     */
    void failLoad(String error) {
        initializationState = 2;

        if (!mBac.manager.isProviderActive(providerDTO.getProviderName())) {
            return;
        }

        WelviToBanner.isBannerAvailable = false;

        AdsATALog.i(String.format("#PROVIDER =%s=(Banner) Error: %s", providerDTO.getProviderName(), error));
        AdsATALog.i(String.format("#PROVIDER =%s=(Banner) AD UNAVAILABLE. SWITCHING TO THE NEXT PROVIDER...", providerDTO.getProviderName()));

        mBac.removeAllViews();
        mBac.manager.providerLoadedFail();
    }

    void click() {
        mBac.notifyBannerClicked();
        mBac.manager.providerClick();
    }

    @Override
    public int getRtbProviderId() {
        // Default for providers outside the RTB path; ProviderWelviTo overrides it with the id
        // from its last load.
        return 0;
    }

    @Override
    public int getMinAndroidApiVer() {
        // API 14 is the baseline; subclasses override this to require a higher level, which
        // initializeProviderSDK checks before init.
        return Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
