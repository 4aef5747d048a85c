/*
 * Hosts banner views in a centered LinearLayout and reloads them on a timer. Each constructor
 * reads the optional adSize attribute, then registers its manager through
 * WelviTo.getWelviToContextForBanner, handing over the context when it is an Activity. View
 * changes are posted to the main looper, and a new banner view replaces the one shown unless it is
 * the same tagged view. Attaching to the window, or calling start(), calls the manager's attach.
 * When setRefreshInterval has enabled auto refresh, attaching also begins a single-thread schedule
 * that reloads every interval until paused or detached. Listener callbacks run on the Activity's
 * UI thread.
 */
package co.welvito.adbanner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.welvito.common.WelviToContext;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.Utilities;
import co.welvito.init.WelviTo;
import co.welvito.logger.AdsATALog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Use {@link BannerAdContainer} to show banners.
 * </p>
 * <p>
 * To intantiate a {@link BannerAdContainer} programitically:
 * {@code new BannerAdContainer(Context ctx)}
 * </p>
 * In XML, you can specify the following attributes:
 * <ul>
 * <li>adSize: see {@link AdSize}</li>
 * </ul>
 * <p>
 * <p/>
 * Notifications:
 * You may listen for custom ad event's notifications by implementing  you implement custom
 * interface {@code BannerListener}
 *
 * @see BannerListener#onBannerLoad()
 * @see BannerListener#onBannerFailedToLoad()
 * @see BannerListener#onBannerClicked()
 */


public final class BannerAdContainer extends LinearLayout {

    /**
     * Built with this container; createBanner registers it, and the lifecycle, refresh and click
     * paths below all call into it.
     */
    WelviToBanner manager = new WelviToBanner(this);
    private AdSize adSize = AdSize.BANNER_320x50;
    /**
     * Created eagerly, shut down and nulled by detachBanner, and created again by refreshAd when
     * it is next needed.
     */
    private ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * The pending refresh run; each refreshAd cancels the previous one before storing its
     * replacement.
     */
    private ScheduledFuture future;
    private  boolean isStarted = false;
    private boolean isPause = false;
    /**
     * True only while refreshInterval is above zero, since setRefreshInterval sets both together.
     */
    private boolean isAutoRefreshAd = false;
    /**
     * Seconds between reloads: 0 turns refresh off, and any other value is held within 25 to 120
     * by setRefreshInterval.
     */
    private int refreshInterval = 0;
    private BannerListener bannerListener;
    public BannerAdContainer(Context context) {
        super(context);
        createBanner(context);
    }

    public BannerAdContainer(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attribute is read without a namespace. A missing or unlisted value, such as
        // "BANNER_468x60", matches no case and keeps the default BANNER_320x50.
        String size = attrs.getAttributeValue(null, "adSize");


        if (size != null) {
            switch (size) {
                case "BANNER_320x50":
                    adSize = AdSize.BANNER_320x50;
                    break;
                case "BANNER_300x50":
                    adSize = AdSize.BANNER_300x50;
                    break;
                case "BANNER_300x250":
                    adSize = AdSize.BANNER_300x250;
                    break;
                case "BANNER_728x90":
                    adSize = AdSize.BANNER_728x90;
                    break;
            }
        }

        createBanner(context);

    }

    private void createBanner(Context context) {

        // Only an Activity is stored on the returned context; a container built with an
        // application context leaves it unset.
        WelviToContext aContext = WelviTo.getWelviToContextForBanner(manager);
        if(context instanceof Activity) {
            aContext.setContext((Activity) context);
        }
        setGravity(Gravity.CENTER);
    }

    public void setSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getSize() {
        return adSize;
    }

    public void setBannerListener(final BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    @Override
    public void addView(View child) {
        // Passing null params sends both overloads through the same posted path.
        addView(child, null);
    }

    @Override
    public void addView(final View child, final ViewGroup.LayoutParams params) {
        // Posted even from the main thread, so the view appears on a later pass of the loop, not
        // during this call.
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (child == null) {
                    AdsATALog.i("#WARNING: BannerAdContainer.addView() Banner view empty!");
                    return;
                }
                // A view can have only one parent, so it is taken from its former one before being
                // added here.
                if (child.getParent() != null) {
                    ((ViewGroup) child.getParent()).removeView(child);
                }
                // A child already holding the same tag is left in place and only redrawn;
                // otherwise the current children are removed and the new view takes their place.
                if (!containView(child.getTag())) {
                    // Calls the superclass directly, because the override would post the removal
                    // to run after this add.
                    BannerAdContainer.super.removeAllViews();
                    // The tag becomes the view's hash code, so adding the same object again later
                    // matches in containView. For example, a view hashing to 1234 gets the Integer
                    // 1234, and a second addView finds an equal tag and skips the removal.
                    child.setTag(child.hashCode());
                    if (params != null) {
                        BannerAdContainer.super.addView(child, params);
                    } else {
                        BannerAdContainer.super.addView(child);
                    }
                }

                BannerAdContainer.super.invalidate();
            }
        });

    }

    /**
     * A null tag never matches, so an untagged view always replaces what is shown.
     */
    private boolean containView(Object tag) {
        if (tag == null) {
            return false;
        }
        for(int i = 0; i < getChildCount(); i++) {
            Object childTag = getChildAt(i).getTag();
            if(childTag != null && childTag.equals(tag)) {
                return true;
            }
        }


        return false;
    }

    @Override
    public void removeAllViews() {
        // Posted like addView, so a removeAllViews followed by addView takes effect in call order
        // on the main looper.
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BannerAdContainer.super.removeAllViews();
            }
        });
    }


    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        super.onMeasure(wSpec, hSpec);
    }

    private void attach() {
        // Idempotent, since both onAttachedToWindow and start() call it. A detach clears
        // isStarted, and the pause it set is lifted here.
        if(isStarted) { return; }
        isStarted = true;
        isPause = false;
        manager.attach();
        // Refresh starts here only if setRefreshInterval turned it on before the container was
        // attached.
        if (isAutoRefreshAd) {
            refreshAd();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attach();
    }
    @Override
    protected void onDetachedFromWindow() {
        // Stops the refresh timer and unregisters the priority-list listener; the next attach
        // registers it and starts the timer again.
        detachBanner();
        manager.destroy();
        isStarted = false;
        super.onDetachedFromWindow();
    }

    /**
     * Posts attach; once the window attach has run, the guard in attach makes this call do nothing
     * more.
     */
    public void start() {
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                attach();
            }
        });
    }

    /**
     * The refresh worker calls this from its own thread, and the post moves the manager call onto
     * the main looper.
     */
    public void loadNextAd() {
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                manager.loadNextAd();
            }
        });
    }

    private boolean isEnableAutoRefreshAd() {
        return isAutoRefreshAd;
    }

    private void setEnableAutoRefreshAd(boolean isAutoRefreshAd) {
        this.isAutoRefreshAd = isAutoRefreshAd;
        // The manager is given the opposite flag, so its providers' own refresh is on only while
        // this container's timer is off.
        manager.setAutoRefreshProvidersSDK(!isAutoRefreshAd);
        if (isAutoRefreshAd) {
            refreshAd();
        }
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        // Examples: 0 turns refresh off, 60 is kept, 10 or -5 become 25, and 300 becomes 120, the
        // last three with a warning.
        if (refreshInterval == 0) {
            this.refreshInterval = refreshInterval;
        } else if (refreshInterval < 25 || refreshInterval > 120) {
            this.refreshInterval = (refreshInterval < 25) ? 25 : 120;
            AdsATALog.i(String.format("#WARNING: Please set refreshInterval between 25 and 120 sec. Current value is set to %d sec.", this.refreshInterval));
        } else {
            this.refreshInterval = refreshInterval;
        }
        // After clamping the value is 0 or between 25 and 120, so refresh is disabled only for 0.
        setEnableAutoRefreshAd(this.refreshInterval > 0);
    }

    /**
     * Synchronized, and also called from within its own scheduled run while that run holds the
     * same monitor; Java monitors are reentrant, so the nested call goes through.
     */
    private synchronized void refreshAd() {

        if (future != null) {
            // cancel(false) lets a run that is already executing finish.
            future.cancel(false);
        }
        if (worker == null) {
            // Needed after detachBanner has shut down and cleared the worker.
            worker = Executors.newSingleThreadScheduledExecutor();
        }
        // Worked case: resume() calls this even with refresh off and refreshInterval 0, so a run
        // fires at once, finds isAutoRefreshAd false, and schedules nothing more.
        future = worker.schedule(new Runnable() {
            public void run() {
                // Each run reschedules itself. The chain ends once auto refresh is off or the
                // container is paused, and resume() starts it again. The check and the new
                // schedule hold the container's lock, so a detach comes wholly before or after.
                synchronized (BannerAdContainer.this) {
                    if (isAutoRefreshAd && !isPause) {
                        loadNextAd();
                        AdsATALog.i(String.format("#BANNER AD CONTAINER =refreshInterval=(%d sec.) RELOAD %d", refreshInterval, Thread.currentThread().getId()));
                        refreshAd();
                    } else if (future != null) {
                        future.cancel(false);
                    }
                }
            }
        }, refreshInterval, TimeUnit.SECONDS);

    }

    /**
     * Takes the same lock as the refresh run. cancel(true) interrupts a run in progress and
     * shutdown refuses new schedules, so a later refreshAd must build a fresh worker. Exceptions
     * here are only logged.
     */
    private synchronized void detachBanner() {

        try {
            isPause = true;
            if (future != null) {
                future.cancel(true);
                future = null;
            }
            if (worker != null) {
                worker.shutdown();
                worker = null;
            }
            AdsATALog.i("#BANNER AD CONTAINER detached!");
        } catch (Exception e) {
            AdsATALog.i("#BANNER AD CONTAINER detached error: " + e.getMessage());
        }
    }

    public void pause() {
        // The flag is set before the manager call, so refresh runs stop even when that call
        // throws.
        isPause = true;
        // The cast throws ClassCastException when the container was built with a non-Activity
        // context. The notify methods below skip the listener in that case.
        manager.updateProvidersSDK(ProviderUpdateAction.PAUSE, (Activity) getContext());
    }

    public void resume() {
        manager.updateProvidersSDK(ProviderUpdateAction.RESUME, (Activity) getContext());
        // Cleared only after the manager call returns; refreshAd then restarts the chain, which
        // goes on only if auto refresh is on.
        isPause = false;
        refreshAd();
    }


    /**
     * Leaves the refresh timer alone; onDetachedFromWindow stops it.
     */
    public void destroy() {
        manager.updateProvidersSDK(ProviderUpdateAction.DESTROY, (Activity) getContext());
        manager.destroy();
    }

    protected void notifyBannerLoad() {
        Utilities.checkActivityLifeCycleSync();
        // The listener is called only when one is set and the context is an Activity;
        // runOnUiThread runs the callback at once when already on the UI thread.
        final Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        if (bannerListener != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerListener.onBannerLoad();
                }
            });
        }
    }

    protected void notifyBannerFailedToLoad() {
        Utilities.checkActivityLifeCycleSync();
        final Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        if (bannerListener != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerListener.onBannerFailedToLoad();
                }
            });
        }
    }

    /**
     * Same as the overload above, but reports which provider failed.
     */
    protected void notifyBannerFailedToLoad(final String provider) {
        Utilities.checkActivityLifeCycleSync();
        final Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        if (bannerListener != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerListener.onBannerFailedToLoadProvider(provider);
                }
            });
        }
    }

    protected void notifyBannerClicked() {

        final Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        if (bannerListener != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerListener.onBannerClicked();
                }
            });
        }
        // Asks for the next ad whether or not a listener is set, so a clicked banner is replaced.
        loadNextAd();
    }

}
