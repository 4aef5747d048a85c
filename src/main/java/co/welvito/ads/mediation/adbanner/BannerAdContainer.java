package co.welvito.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.mediation.common.ProviderUpdateAction;
import co.welvito.ads.mediation.logger.AdsATALog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A LinearLayout that hosts the mediated banner view. When a refresh interval is set, it also
 * reloads the ad on its own schedule through the WelviToBanner manager.
 */
public final class BannerAdContainer extends LinearLayout
    implements WelviToBanner.OnAdViewListener, WelviToBanner.BannerContainerInfoProvider {

  @NonNull private final WelviToBanner manager;
  private ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
  private ScheduledFuture future;
  private boolean isStarted = false;
  private boolean isPause = false;

  private boolean isAutoRefreshAd = false;
  private int refreshInterval = 0;

  public BannerAdContainer(Context context) {
    super(context);
    manager = new WelviToBanner(context, this, this);
    setGravity(Gravity.CENTER);
  }

  public BannerAdContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    manager = new WelviToBanner(context, this, this);
    setGravity(Gravity.CENTER);
    // Attributes are read with no namespace, so the XML must use plain "zone" and "adSize". An
    // adSize outside the four listed names leaves the size unset.
    String zone = attrs.getAttributeValue(null, "zone");
    setZone(zone);
    String adSize = attrs.getAttributeValue(null, "adSize");
    if (adSize != null) {
      switch (adSize) {
        case "BANNER_320x50":
          setSize(AdSize.BANNER_320x50);
          break;
        case "BANNER_300x50":
          setSize(AdSize.BANNER_300x50);
          break;
        case "BANNER_300x250":
          setSize(AdSize.BANNER_300x250);
          break;
        case "BANNER_728x90":
          setSize(AdSize.BANNER_728x90);
          break;
      }
    }
  }

  /**
   * Set Zone
   *
   * @param zone Set the zone of ad
   */
  public void setZone(@Nullable String zone) {
      manager.setZone(zone);
  }

  /**
   * Set banner size
   * @param adSize - banner size (AdSize.BANNER_320x50, AdSize.BANNER_300x50, AdSize.BANNER_300x250 or AdSize.BANNER_728x90)
   */
  public void setSize(AdSize adSize) {
      manager.setSize(adSize);
  }

  /**
   * Set Listener BannerListener
   *
   * @param bannerListener Interface that handles banner AdView load, load failure and click events
   */
  public void setBannerListener(BannerListener bannerListener) {
      manager.setBannerListener(bannerListener);
  }

  @Override
  public void addView(final View child) {
    addView(child, null);
  }

  @Override
  public void addView(final View child, final ViewGroup.LayoutParams params) {
    // The work is handed to manager.runOnMainThread. A null child is only logged, and nothing
    // changes.
    manager.runOnMainThread(
        new Runnable() {
          @Override
          public void run() {
            if (child == null) {
              AdsATALog.i("#WARNING: BannerAdContainer.addView() Banner view empty!");
              return;
            }

            // A view can have only one parent, so it is detached from any earlier container before
            // being added here.
            if (child.getParent() != null) {
              ((ViewGroup) child.getParent()).removeView(child);
            }

            // Each added child is tagged with its hash code. A child whose tag matches a current
            // child is not added again, and the container is only invalidated. Otherwise all
            // children are removed first, so at most one banner view is shown.
            if (!containView(child.getTag())) {
              BannerAdContainer.super.removeAllViews();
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
   * Returns true when a child carries a tag equal to the given one. A null tag never matches.
   */
  private boolean containView(Object tag) {
    if (tag == null) {
      return false;
    }
    for (int i = 0; i < getChildCount(); i++) {
      Object childTag = getChildAt(i).getTag();
      if (childTag != null && childTag.equals(tag)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void removeAllViews() {
    manager.runOnMainThread(
        new Runnable() {
          @Override
          public void run() {
            BannerAdContainer.super.removeAllViews();
          }
        });
  }

  /**
   * isStarted makes repeated calls from start() and onAttachedToWindow run manager.attach only
   * once per attachment. A detach clears it, and attaching again lifts the pause the detach set.
   */
  private void attach() {
    if (isStarted) {
      return;
    }
    isStarted = true;
    isPause = false;
    manager.attach();

    if (isAutoRefreshAd) {//Start refresh ads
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
    manager.detach();
    // Stops the refresh schedule and shuts down the worker. refreshAd creates a new worker when it
    // next runs, and the next attach starts again.
    detachBanner();
    isStarted = false;
    super.onDetachedFromWindow();
  }

  public void start() {
    manager.runOnMainThread(
        new Runnable() {
          @Override
          public void run() {
            attach();
          }
        });
  }

  /**
   * Forces a banner AdView load
   */
  public void loadNextAd() {
    manager.loadNextAd();
  }

  private boolean isEnableAutoRefreshAd() {
    return isAutoRefreshAd;
  }

  /**
   * Container refresh and provider-side refresh are exclusive. While the container refreshes
   * itself, providers are told not to.
   */
  private void setEnableAutoRefreshAd(boolean isAutoRefreshAd) {
    this.isAutoRefreshAd = isAutoRefreshAd;
    manager.setAutoRefreshProvidersSDK(!isAutoRefreshAd);

    if (isAutoRefreshAd) {//Start refresh ads
      refreshAd();
    }
  }

  public int getRefreshInterval() {
    return refreshInterval;
  }

  /**
   * Set refresh rate
   * @param refreshInterval - interval in seconds (between 25 and 120) with which the banner will update
   */
  public void setRefreshInterval(int refreshInterval) {
    // Example: 10 becomes 25, 300 becomes 120, and a negative value becomes 25. 0 turns container
    // refresh off, and any positive result turns it on.
    if (refreshInterval == 0) {
      this.refreshInterval = refreshInterval;
    } else if (refreshInterval >= 25 && refreshInterval <= 120) {
      this.refreshInterval = refreshInterval;
    } else {
      this.refreshInterval = refreshInterval < 25 ? 25 : 120;
      AdsATALog.i(String.format(
          "#WARNING: Please set refreshInterval between 25 and 120 sec. Current value is set to %d sec.",
          refreshInterval));
    }
    setEnableAutoRefreshAd(this.refreshInterval > 0);
  }

  /**
   * Each run schedules the next one, giving one load every refreshInterval seconds on the worker
   * thread. Any pending run is cancelled first, so only one is queued. A run that finds refresh
   * disabled or paused ends the chain, and resume() starts it again. A run checks and reschedules
   * under the container's lock, so a detach comes wholly before or after it.
   */
  private synchronized void refreshAd() {
    if (future != null) {
      future.cancel(false);
    }

    if (worker == null) {
      worker = Executors.newSingleThreadScheduledExecutor();
    }

    future =
        worker.schedule(new Runnable() {
          @Override public void run() {
            synchronized (BannerAdContainer.this) {
              if (!isAutoRefreshAd || isPause) {
                if (future != null) {
                  future.cancel(false);
                }
                return;
              }
              loadNextAd();
              AdsATALog.i(String.format("#BANNER AD CONTAINER =refreshInterval=(%d sec.) RELOAD %d",
                  refreshInterval, Thread.currentThread().getId()));
              refreshAd();
            }
          }
        }, this.refreshInterval, TimeUnit.SECONDS);
  }

  private synchronized void detachBanner() {
    try {
      // Setting isPause makes a run already in progress stop rescheduling. The pending run is
      // interrupted. Exceptions are only logged.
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

  /**
   * Pause, needs to be called from onPause of activity in which banner will be contained
   */
  public void pause() {
    isPause = true;
    // The context is cast to Activity, so the container must be created with an Activity context.
    manager.updateProvidersSDK(ProviderUpdateAction.PAUSE, (Activity) getContext());
  }

  /**
   * Resume, needs to be called from onResume of activity in which banner will be contained
   */
  public void resume() {
    manager.updateProvidersSDK(ProviderUpdateAction.RESUME, (Activity) getContext());
    isPause = false;
    refreshAd();
  }

  /**
   * Destroy, needs to be called from onDestroy of activity in which banner will be contained
   */
  public void destroy() {
    manager.updateProvidersSDK(ProviderUpdateAction.DESTROY, (Activity) getContext());
  }

  @Override
  public void onAdView(View view, ViewGroup.LayoutParams layoutParams) {
    removeAllViews();
    addView(view, layoutParams);
    invalidate();
  }

  @Override
  public void onShouldRemoveView() {
    removeAllViews();
  }

  @Override
  public int getBannerContainerWidthDp() {
    // With no layout params, the size defaults to 320x50 dp. Example: width 960 px at density 3.0
    // gives 320 dp. A MATCH_PARENT or WRAP_CONTENT width is divided as well, giving 0 or a
    // negative value.
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    if (layoutParams == null) {
      return 320;
    }
    float density = getContext().getResources().getDisplayMetrics().density;
    return (int) (layoutParams.width / density);
  }

  @Override
  public int getBannerContainerHeightDp() {
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    if (layoutParams == null) {
      return 50;
    }
    float density = getContext().getResources().getDisplayMetrics().density;
    return (int) (layoutParams.height / density);
  }

  @Override
  public int getBannerContainerWidthPx() {
    // With no layout params, width reports MATCH_PARENT and height WRAP_CONTENT. Otherwise the raw
    // params value is returned, and it may itself be one of those constants.
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    if (layoutParams == null) {
      return LayoutParams.MATCH_PARENT;
    }

    return layoutParams.width;
  }

  @Override
  public int getBannerContainerHeightPx() {
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    if (layoutParams == null) {
      return LayoutParams.WRAP_CONTENT;
    }

    return layoutParams.height;
  }
}
