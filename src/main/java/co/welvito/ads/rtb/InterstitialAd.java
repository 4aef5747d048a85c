/*
 * Loads an interstitial through RTBAd, checks that the response has something to show, and
 * displays it full screen in AdActivity, reporting each step to an InterstitialAdEventListener.
 * createUriBuilder fixes the requested ad size and records the screen orientation at request time,
 * which getScreenOrientation later returns. After an accepted load, show starts AdActivity with
 * this ad, and createView supplies an HtmlAdView whose constructor calls adShow. dismiss acts only
 * when the OnAdCanBeClosed set through setOnAdCanBeClosed is an AdActivity.
 */
package co.welvito.ads.rtb;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.DeviceUtils;
import co.welvito.ads.base.SdkPlugin;

public class InterstitialAd extends RTBAd {

    private static final int INTERSTITIAL_MOBILE_DEFAULT_WIDTH = 320;
    private static final int INTERSTITIAL_MOBILE_DEFAULT_HEIGHT = 480;

    private static final int INTERSTITIAL_TV_DEFAULT_WIDTH = 1920;
    private static final int INTERSTITIAL_TV_DEFAULT_HEIGHT = 1080;

    protected @Nullable
    InterstitialAdEventListener mInterstitialAdEventListener;
    protected @Nullable
    OnAdCanBeClosed mOnAdCanBeClosed;

    /**
     * Starts as portrait and is updated on every createUriBuilder call.
     */
    private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Set by adShow and never cleared, so isShown stays true after the ad closes.
     */
    private boolean isShown = false;

    /**
     * Format name passed to RtbAdRequest.Builder; the constructor without an adType argument keeps
     * "image".
     */
    private @NonNull
    String adType = "image";

    public InterstitialAd(@NonNull Context context, @NonNull String key,
                          @Nullable String options, @Nullable SdkPlugin sdkPlugin) {
        super(context, key, options, sdkPlugin);
    }

    public InterstitialAd(@NonNull Context context, @NonNull String key,
                          @Nullable String options, @Nullable SdkPlugin sdkPlugin, @NonNull String adType) {
        super(context, key, options, sdkPlugin);

        this.adType = adType;
    }

    /**
     * Set listener for ad server callback.
     *
     * @param interstitialAdEventListener listener, or null to remove it
     */
    public void setInterstitialAdEventListener(@Nullable InterstitialAdEventListener interstitialAdEventListener) {
        this.mInterstitialAdEventListener = interstitialAdEventListener;
    }

    void setOnAdCanBeClosed(@Nullable OnAdCanBeClosed onAdCanBeClosed) {
        this.mOnAdCanBeClosed = onAdCanBeClosed;
    }

    interface OnAdCompleted {
        void onAdCompleted();
    }

    @NonNull
    @Override
    RtbAdRequest.Builder createUriBuilder(@NonNull Context context) {
        // adjust orientation to current screen conditions
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(displaymetrics);
        // Compares the display size at request time: 1080x1920 gives portrait, while a square
        // display counts as landscape because equal sides fail the greater-than test.
        if (displaymetrics.heightPixels > displaymetrics.widthPixels)
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        else
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        RtbAdRequest.Builder requestBuilder = new RtbAdRequest.Builder(adType);

        // Devices other than Google TV, as judged by DeviceUtils.isGoogleTv, ask for 320x480
        // whatever the orientation just computed; Google TV devices ask for 1920x1080.
        int rtbWidth = INTERSTITIAL_MOBILE_DEFAULT_WIDTH;
        int rtbHeight = INTERSTITIAL_MOBILE_DEFAULT_HEIGHT;

        if (DeviceUtils.isGoogleTv(getContext())) {
            rtbWidth = INTERSTITIAL_TV_DEFAULT_WIDTH;
            rtbHeight = INTERSTITIAL_TV_DEFAULT_HEIGHT;
        }

        requestBuilder.adWidth(rtbWidth);
        requestBuilder.adHeight(rtbHeight);

        return requestBuilder;
    }

    int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Show ad.<br><br>
     *
     * It is recommended to show Interstitial if:
     * <ul>
     *     <li>the load success callback of {@link InterstitialAdEventListener} was called.</li>
     *     <li>{@link InterstitialAd#isReadyToShow()} return true</li>
     * </ul>
     */
    public void show() {
        // Both failure paths report through showFailed and return without starting the activity.
        if (!isReadyToShow()) {
            showFailed();
            return;
        }

        Context context = getContext();
        if (context == null) {
            showFailed();
            return;
        }

        AdActivity.startActivity(context, this);
    }

    /**
     * Returns a new HtmlAdView each time, and its constructor loads the HTML and calls adShow, so
     * each call counts as a show.
     */
    @Nullable
    View createView(@NonNull Context context, OnAdCompleted onAdCompleted) {
        return new HtmlAdView(context, this);
    }

    @Override
    void loadSuccess(int providerId) {
        // Because && binds tighter than ||, the ad passes when its HTML is present or when its
        // format is neither "image" nor "interstitial". So format "video" with null HTML passes,
        // while format "image" with null HTML, or a null ad, fails with the content-empty reason.
        if (getAd() != null && (getAd().getHTML() != null
                || !getAd().getFormat().equals("image")
                && !getAd().getFormat().equals("interstitial"))) {
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdLoadSuccess(providerId);
            }
        } else {
            loadFailed("Interstitial ad format error. Content is empty");
        }
    }

    @Override
    void loadFailed(String reason) {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdLoadFailure(reason);
        }
    }

    void adShow() {
        isShown = true;

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShow();
        }
    }

    /**
     * Takes the shown ad off the screen: the AdActivity showing it finishes, and the ad closes as
     * when the user closes it. Does nothing when the ad is not on screen.
     */
    public void dismiss() {
        // The instanceof test also fails on null, so nothing happens while no OnAdCanBeClosed is
        // set. close runs before finish, so onAdClose is reported first.
        if (mOnAdCanBeClosed instanceof AdActivity && !((AdActivity) mOnAdCanBeClosed).isFinishing()) {
            close();
            ((AdActivity) mOnAdCanBeClosed).finish();
        }
    }

    void showFailed() {
        if (mInterstitialAdEventListener != null)
            mInterstitialAdEventListener.onAdShowFailed();
    }

    @Override
    void click() {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClick();
        }
    }

    void close() {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClose();
        }
    }

    boolean canBeClosed() {
        return true;
    }

    /**
     * Returns boolean value telling if
     * an ad was shown or not.
     *
     * @return showed state true/false
     */
    public boolean isShown() {
        return isShown;
    }

    /**
     * Callback notified when the shown ad may be closed.
     */
    public interface OnAdCanBeClosed {
        void onAdCanBeClosed();
    }
}
