/*
 * Video interstitial that turns the VAST markup carried by an RTB ad into a playable creative. The
 * base class's loadSuccess lands here, the VAST is parsed, and processVast follows Wrapper
 * redirects over HTTP, up to a fixed limit, until it reaches an InLine ad whose first creative is
 * linear and has at least one media file; only then is the base loadSuccess called, with the
 * orientation taken from that file. While shown, a VASTAdView reports back through the listener
 * methods, and closing is allowed after the skip timer, a click, or the view's own signal. The
 * last parsed VAST stays in mVast so click() can find the click-through URL.
 */
package co.welvito.ads.rtb;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.SdkPlugin;
import co.welvito.ads.vast.Creative;
import co.welvito.ads.vast.InLine;
import co.welvito.ads.vast.Linear;
import co.welvito.ads.vast.MediaFile;
import co.welvito.ads.vast.VAST;
import co.welvito.ads.vast.VASTAdView;
import co.welvito.ads.vast.VASTHelper;
import co.welvito.ads.vast.VideoClicks;
import co.welvito.ads.vast.Wrapper;
import co.welvito.http.Callback;
import co.welvito.http.HttpClient;
import co.welvito.http.Request;
import co.welvito.http.Response;
import co.welvito.http.SimpleHttpClient;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VideoAd extends InterstitialAd implements VASTAdView.VASTAdViewEventsListener {

    /**
     * Compared with vastRedirectCount: counts 0 to 9 let a wrapper be fetched and increment the
     * count, so a wrapper met with the count already at 10 fails the load.
     */
    private static final int VAST_REDIRECT_LIMIT = 10;
    /**
     * Used when the ad carries no positive skip value.
     */
    private static final int SKIP_SECONDS = 5;

    /**
     * Both stay null while no skip timer is pending; startSkipTimer relies on that pair as its
     * guard against scheduling twice.
     */
    @Nullable private ScheduledExecutorService worker;
    @Nullable private ScheduledFuture future;

    @Nullable private VAST mVast;
    /**
     * Set to true by setCanBeClosed; nothing in this class sets it back to false.
     */
    boolean mCanBeClosed = false;
    private int mScreenOrientation;
    @Nullable private OnAdCompleted onAdCompleted;

    /**
     * Not reset between loads, so redirects from earlier loads on the same object count toward the
     * limit.
     */
    private int vastRedirectCount = 0;
    @Nullable private VASTHelper vastHelper;

    public VideoAd(Context context, String key, String options, SdkPlugin sdkPlugin) {
        super(context, key, options, sdkPlugin);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        // Provisional orientation from the display until a media file is known; a square display,
        // like any wider one, counts as landscape.
        if (metrics.heightPixels > metrics.widthPixels) {
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    @NonNull
    private VASTHelper getVastHelper() {
        if (vastHelper == null) {
            vastHelper = new VASTHelper();
        }
        return vastHelper;
    }

    @Override
    int getScreenOrientation() {
        return mScreenOrientation;
    }

    /*
    Video vars
     */

    /**
     * @return VAST model or null, depends on ad
     */
    @Nullable
    VAST getVastAd() {
        return mVast;
    }

    @Override
    @NonNull
    RtbAdRequest.Builder createUriBuilder(@NonNull Context context) {
        return new RtbAdRequest.Builder("video");
    }

    /**
     * create ad content view
     *
     * @param onAdCompleted the callback to be invoked after the video completed
     */
    @Override
    @Nullable
    View createView(@NonNull final Context context, @NonNull final OnAdCompleted onAdCompleted) {
        // Stored before the VAST check, so onVideoCompleted can reach it even when this call
        // fails.
        this.onAdCompleted = onAdCompleted;

        // no vast, error
        if (getVastAd() == null) {
            showFailed();
            return null;
        }
        return new VASTAdView(context, getVastAd(), this);
    }

    /**
     * RTB ad loaded
     */
    @Override
    void loadSuccess(int providerId) {
        // Vast field null, ad not valid
        if (getAd() == null || getAd().getVAST() == null) {
            loadFailed("Video ad format error. VAST is null");
            return;
        }

        // Check if vast content is valid
        mVast = VAST.fromXml(getAd().getVAST());
        if (mVast == null) {
            loadFailed("Video ad parsing error. VAST is invalid");
            return;
        }

        processVast(mVast, providerId);
    }

    /**
     * Process and validate vast
     *
     * @param vast valid vast xml data
     */
    private void processVast(@NonNull VAST vast, final int providerId) {

        // Every later step, here and in click(), looks only at the first ad of the document.
        List<co.welvito.ads.vast.Ad> ads = vast.getAds();
        if (ads.size() == 0) {
            getVastHelper().trackVastError(vast);
            loadFailed("Video ad parsing error. VAST is invalid");
            return;
        }

        // Redirect response processing
        Wrapper wrapper = ads.get(0).getWrapper();
        // The wrapper path returns at once; the load result arrives later from the HTTP callback,
        // possibly after further redirects.
        if (wrapper != null) {
            // Checks WRAPPER recursive count. Limit = 10
            if (vastRedirectCount >= VAST_REDIRECT_LIMIT) {
                getVastHelper().trackVastError(vast);
                loadFailed("VAST redirect error: redirect limit exceeded " + vastRedirectCount);
                return;
            } else {
                vastRedirectCount++;
            }

            HttpClient httpClient = new SimpleHttpClient();
            Request request = new Request.Builder(wrapper.getVastAdTagUri()).build();
            // Each fetched document is stored in mVast and fed back into processVast with the same
            // providerId, so the loop repeats until an InLine ad or a failure.
            httpClient.executeAsync(request, new Callback() {
                @Override
                public void onSuccess(@NonNull Response response) {
                    String vastString = response.getText();
                    if (vastString == null) {
                        // Error tracking goes to the wrapper document whose redirect produced the
                        // unusable response.
                        getVastHelper().trackVastError(vast);
                        loadFailed("VAST redirect error: Video ad parsing error. VAST is invalid");
                        return;
                    }
                    VAST nextVast = VAST.fromXml(vastString);
                    if (nextVast == null) {
                        getVastHelper().trackVastError(vast);
                        loadFailed("VAST redirect error: Video ad parsing error. VAST is invalid");
                        return;
                    }
                    mVast = nextVast;
                    processVast(nextVast, providerId);
                }

                @Override
                public void onError(@NonNull co.welvito.http.Error error) {
                    getVastHelper().trackVastError(vast);
                    loadFailed("VAST redirect error: " + error);
                }
            });
            return;
        }

        // InLine processing
        InLine inLine = ads.get(0).getInLine();
        if (inLine == null) {
            getVastHelper().trackVastError(vast);
            loadFailed("Video ad parsing error. VAST is invalid");
            return;
        }

        List<Creative> creatives = inLine.getCreatives();
        if (creatives.size() == 0) {
            getVastHelper().trackVastError(vast);
            loadFailed("Video ad parsing error. VAST is invalid");
            return;
        }

        Creative creative = creatives.get(0);
        Linear linear = creative.getLinear();
        if (linear == null) {
            getVastHelper().trackVastError(vast);
            loadFailed("Video ad parsing error. VAST is invalid");
            return;
        }

        List<MediaFile> mediaFiles = linear.getMediaFiles();
        if (mediaFiles == null || mediaFiles.size() == 0) {
            getVastHelper().trackVastError(vast);
            loadFailed("Video ad parsing error. VAST is invalid");
            return;
        }

        // All checks passed, set screen orientation according to video
        final MediaFile mediaFile = mediaFiles.get(0);
        // The first media file decides: 1080x1920 gives portrait, while 1920x1080 or an equal
        // 640x640 gives landscape.
        if (mediaFile.getHeight() > mediaFile.getWidth()) {
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        // All checks passed, call loadSuccess on base class
        super.loadSuccess(providerId);
    }

    /**
     * Will be called when ad is about to be shown
     */
    @Override
    void adShow() {
        // The skip countdown begins before the base class handles the show.
        startSkipTimer();
        super.adShow();
    }

    /**
     * Returns video skip time, in seconds.
     */
    private int getSkipTime() {
        // For example, a skip of 15 gives 15 seconds, while 0 or a negative value falls back to 5.
        if (getAd() != null && getAd().getSkip() > 0) {
            return getAd().getSkip();
        }
        return SKIP_SECONDS;
    }

    /**
     * Starts a timer that allows closing the ad after the skip time has passed.
     */
    void startSkipTimer() {
        // A second call while a timer is pending does nothing; after the timer fires both fields
        // are null again, so a later show can schedule a new one.
        if (worker == null && future == null) {
            worker = Executors.newSingleThreadScheduledExecutor();
            future = worker.schedule(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor's thread, so setCanBeClosed and its listener are
                    // invoked from there. The executor is shut down, so its thread ends after this.
                    future = null;
                    worker.shutdown();
                    worker = null;
                    setCanBeClosed();
                }
            }, getSkipTime(), TimeUnit.SECONDS);
        }
    }

    @Override
    void click() {
        // Closing is allowed first, so even a click on an ad with no usable click-through still
        // makes it closable; super.click runs only when a URL was opened.
        setCanBeClosed();
        if (mVast == null) {
            return;
        }
        // Walks the same first-ad, first-creative path that processVast validated; mVast then
        // holds the final InLine document, not the first wrapper.
        List<co.welvito.ads.vast.Ad> ads = mVast.getAds();
        if (ads.size() == 0) {
            return;
        }
        InLine inLine = ads.get(0).getInLine();
        if (inLine == null) {
            return;
        }
        List<Creative> creatives = inLine.getCreatives();
        if (creatives.size() == 0) {
            return;
        }
        Creative creative = creatives.get(0);

        Linear linear = creative.getLinear();
        if (linear == null) {
            return;
        }
        VideoClicks videoClicks = linear.getVideoClicks();
        if (videoClicks == null) {
            return;
        }
        openClickUrl(videoClicks.getClickThrough());
        super.click();
    }

    protected void setCanBeClosed() {
        mCanBeClosed = true;
        // The listener is optional; the flag is set either way, so canBeClosed reflects it even
        // with no listener.
        if(mOnAdCanBeClosed != null) {
            mOnAdCanBeClosed.onAdCanBeClosed();
        }
    }

    @Override
    boolean canBeClosed() {
        return mCanBeClosed;
    }

    /**
     * External listeners pass through.
     */

    @Override
    public void onAdShown() {
        adShow();
    }

    @Override
    public void onAdShowFailed() {
        showFailed();
    }

    @Override
    public void onAdClick() {
        click();
    }

    @Override
    public void onVideoCompleted() {
        // Forwards to the callback given to createView; does nothing if createView has not run
        // yet.
        if(onAdCompleted != null) {
            onAdCompleted.onAdCompleted();
        }
    }

    /**
     * The view's own close signal joins the same path as the timer and clicks; RewardedVideoAd
     * overrides this to report the reward before calling it.
     */
    @Override
    public void onAdCanBeClosed() {
        setCanBeClosed();
    }
}
