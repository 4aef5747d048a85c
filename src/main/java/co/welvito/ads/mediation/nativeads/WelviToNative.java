/*
 * Runs one native request over a waterfall of network configs, one network at a time. load copies
 * the list and shuffles it if asked. next then walks it until the selector yields a provider, and
 * asks that provider for the ads still missing. The provider answers through onLoadAdSuccess or
 * onLoadAdFailed, which either call finish or move on with next. These synchronized methods share
 * the index, the loaded list and the done flag, and once done is set any later callback is
 * ignored. Results reach the listener by a post to the main looper.
 */
package co.welvito.ads.mediation.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.logger.AdsATALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One native request: asks the waterfall's networks in turn until it has the ads it wants. In
 * async mode each network's ads are delivered as they come; otherwise they are delivered together.
 * The listener is called on the main thread.
 */
public class WelviToNative implements NativeAdProvider.OnAdLoadListener {

    public interface AdLoadListener {
        void onAdLoaded(List<NativeAd> ads);

        void onAdLoadFailed(String error);
    }

    @NonNull private final Context context;
    @NonNull private final NativeAdsManager nativeAdsManager;
    @Nullable private final String zone;
    private final int count;
    private final boolean random;
    private final boolean async;
    @NonNull private final AdLoadListener listener;
    /**
     * A null result from create makes next skip that config and try the following one.
     */
    private final NativeAdProviderSelectorBase selector = new NativeAdProviderSelectorBase();
    private final List<NativeAd> loaded = new ArrayList<>();
    private List<AdNetworkConfig> queue = new ArrayList<>();
    /**
     * Only ever increases, so each config is tried at most once per request.
     */
    private int index;
    /**
     * Reported when nothing loads; it stays "No Fill" if no provider failed, for example with an
     * empty waterfall.
     */
    private String lastError = "No Fill";
    private boolean done;

    WelviToNative(@NonNull Context context, @NonNull NativeAdsManager nativeAdsManager, @Nullable String zone,
                  int count, boolean random, boolean async, @NonNull AdLoadListener listener) {
        this.context = context;
        this.nativeAdsManager = nativeAdsManager;
        this.zone = zone;
        // A count of zero or less is raised to 1, so at least one ad is requested.
        this.count = Math.max(count, 1);
        this.random = random;
        this.async = async;
        this.listener = listener;
    }

    /**
     * Runs the request over the waterfall, in random order if asked.
     */
    void load(@NonNull List<AdNetworkConfig> waterfall) {
        // Copied so the shuffle never reorders the caller's list.
        queue = new ArrayList<>(waterfall);
        if (random) {
            Collections.shuffle(queue);
        }
        next();
    }

    private synchronized void next() {
        while (!done && index < queue.size()) {
            AdNetworkConfig config = queue.get(index++);
            NativeAdProvider provider = selector.create(context, config.getId(), config, nativeAdsManager, this);
            if (provider != null) {
                // Asks only for the remainder: with count 5 and 2 already loaded, the provider is
                // asked for 3.
                provider.loadAd(zone, count - loaded.size());
                return;
            }
        }
        // Reached when the queue runs out without a provider to ask.
        finish();
    }

    @Override
    public synchronized void onLoadAdSuccess(List<NativeAd> ads, NativeAdProvider provider) {
        if (done) return;
        // Surplus ads are dropped: with count 5, 3 loaded and 4 received, only the first 2 are
        // kept.
        List<NativeAd> taken = new ArrayList<>(ads.subList(0, Math.min(ads.size(), count - loaded.size())));
        loaded.addAll(taken);
        // In async mode each batch goes out as it arrives; otherwise finish delivers them all
        // together.
        if (async && !taken.isEmpty()) {
            deliver(taken);
        }
        if (loaded.size() >= count) {
            finish();
        } else {
            next();
        }
    }

    @Override
    public synchronized void onLoadAdFailed(String error, NativeAdProvider provider) {
        if (done) return;
        AdsATALog.i("#NATIVE " + provider.getAdNetworkConfig().getName() + " failed: " + error);
        lastError = error;
        next();
    }

    private void finish() {
        if (done) return;
        done = true;
        // In async mode with ads loaded, every batch was already delivered, so finish sends
        // nothing more.
        if (loaded.isEmpty()) {
            fail(lastError);
        } else if (!async) {
            deliver(new ArrayList<>(loaded));
        }
    }

    void fail(final String error) {
        done = true;
        // Posting to the main looper puts the listener on the main thread even when a provider
        // calls back from another thread.
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoadFailed(error));
    }

    private void deliver(final List<NativeAd> ads) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(ads));
    }
}
