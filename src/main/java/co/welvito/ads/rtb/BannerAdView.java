/*
 * A WebView that requests RTB banners and renders their HTML itself. setKey creates the inner
 * BannerAd, which does the request work it inherits from RTBAd. load copies the view's location
 * and consent onto it and starts a request sized from the current BannerSize. BannerAd's callbacks
 * load the returned HTML into this view and pass load, failure and click events to the optional
 * listener. A press on a loaded ad opens the ad's first click URL directly, instead of letting the
 * page handle it.
 */
package co.welvito.ads.rtb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.SdkPlugin;

/**
 * Shows RTB banner ads of one size. Set the size and the key, then load; each load replaces the
 * shown banner with the next one.
 */
@SuppressLint("ViewConstructor")
public class BannerAdView extends WebView {

    /**
     * A banner size in dp, e.g. 320x50.
     */
    public static class BannerSize {
        private final int width;
        private final int height;

        public BannerSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Read by createUriBuilder at each request, so a new size applies from the next load onward.
     */
    @NonNull private BannerSize size = new BannerSize(320, 50);
    @Nullable private BannerAdEventListener listener;
    @Nullable private Location location;
    /**
     * Defaults to granted, which the request sends as "1" until this is set false.
     */
    private boolean gdprConsent = true;
    @Nullable private BannerAd bannerAd;

    public BannerAdView(@NonNull Context context) {
        super(context);
        // Creatives are loaded as HTML with JavaScript enabled.
        getSettings().setJavaScriptEnabled(true);
    }

    public void setSize(@NonNull BannerSize size) {
        this.size = size;
    }

    public void setLocation(@Nullable Location location) {
        this.location = location;
    }

    public void setGdprConsent(boolean gdprConsent) {
        this.gdprConsent = gdprConsent;
    }

    public void setBannerAdEventListener(@Nullable BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the SDK key, the network's options and the plugin that requests are made for.
     */
    public void setKey(@NonNull String key, @Nullable String options, @Nullable SdkPlugin sdkPlugin) {
        // Each call builds a new BannerAd, so this view stops referring to the previous one and
        // its ad.
        bannerAd = new BannerAd(getContext(), key, options, sdkPlugin);
    }

    /**
     * Loads a banner for the zone (null for none); a view without a key fails at once.
     */
    public void load(@Nullable String zone) {
        if (bannerAd == null) {
            if (listener != null) listener.onAdFailedToLoad("no key set");
            return;
        }
        // Location and consent are copied at load time, so setting them after load affects only
        // the next load.
        bannerAd.setLocation(location);
        bannerAd.setGdprConsent(gdprConsent);
        bannerAd.load(zone);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Ad ad = bannerAd == null ? null : bannerAd.getAd();
        // Only the press down starts a click; with a click URL the event is consumed and the
        // WebView never sees it. Without an ad or a URL, touches reach the WebView as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN && ad != null && ad.getClickUrl() != null) {
            bannerAd.openClickUrl(ad.getClickUrl());
            // The URL is opened first, then the listener hears of the click through
            // BannerAd.click.
            bannerAd.click();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The banner format of the RTB request, shown in this view.
     */
    private class BannerAd extends RTBAd {

        BannerAd(@NonNull Context context, @NonNull String key, @Nullable String options,
                 @Nullable SdkPlugin sdkPlugin) {
            super(context, key, options, sdkPlugin);
        }

        @NonNull
        @Override
        RtbAdRequest.Builder createUriBuilder(@NonNull Context context) {
            // Width and height come from the current size, 320 and 50 unless setSize changed them.
            return new RtbAdRequest.Builder("banner").adWidth(size.getWidth()).adHeight(size.getHeight());
        }

        @Override
        void loadSuccess(int providerId) {
            String html = getAd() == null ? null : getAd().getHTML();
            // A reply without HTML, or no ad at all, is turned into a load failure with the format
            // error.
            if (html == null) {
                loadFailed("Banner ad format error. Content is empty");
                return;
            }
            // The ad's domain serves as base URL for relative links in the creative, and
            // HtmlAdView normalizes the HTML before it is loaded.
            loadDataWithBaseURL(getAd().getAdomain(), HtmlAdView.getNormalizedHtml(html), "text/html", "UTF-8", null);
            // The listener is told once the HTML is handed to the WebView, not when the page
            // finishes rendering.
            if (listener != null) listener.onAdLoad(providerId);
        }

        @Override
        void loadFailed(@Nullable String reason) {
            // Each event is dropped when no listener is set.
            if (listener != null) listener.onAdFailedToLoad(reason);
        }

        @Override
        void click() {
            if (listener != null) listener.onAdClicked();
        }
    }
}
