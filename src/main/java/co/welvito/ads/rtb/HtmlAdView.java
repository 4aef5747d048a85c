/*
 * Shows an interstitial's HTML creative in a WebView with JavaScript enabled and turns taps and
 * navigations into ad clicks. The constructor loads the markup, wrapping it into a full page when
 * it is only a fragment, then reports the ad as shown through InterstitialAd.adShow. When the ad
 * has a click URL, a touch-down opens it and reports a click. The WebViewClient treats any other
 * navigation whose URL contains "click" as a click, swallows navigation to the click URL itself,
 * and can zero body padding and margin once a page finishes.
 */
package co.welvito.ads.rtb;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

public class HtmlAdView extends WebView implements View.OnTouchListener {

    private InterstitialAd mInterstitialAd;

    public HtmlAdView(@NonNull Context context, InterstitialAd interstitialAd) {
        super(context);

        mInterstitialAd = interstitialAd;

        getSettings().setJavaScriptEnabled(true);

        // The touch listener is registered only when a click URL exists, so ads without one
        // receive touches as ordinary web content.
        if (mInterstitialAd.getAd() != null && mInterstitialAd.getAd().getClickUrl() != null) {
            setOnTouchListener(this);
        }

        setWebViewClient(mWebViewClient);

        String html = getNormalizedHtml(mInterstitialAd.getAd().getHTML());
        // With the ad domain as base URL, relative links in the markup resolve against that
        // domain. Without it there is no base; the markup is still taken as it is, so a '%' or
        // '#' in it stays.
        String baseUrl = mInterstitialAd.getAd().getAdomain();
        if (baseUrl != null) {
            loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
        } else {
            loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }

        // Called right after the asynchronous load starts, not when the page has finished, so
        // onAdShow can fire before the content is drawn.
        mInterstitialAd.adShow();
    }

    /**
     * Wraps any markup that, after trimming, does not start with "<!DOCTYPE" or "<html": "<img
     * src=a.png>" becomes "<html><head></head><body><img src=a.png></body></html>". The test is
     * case-sensitive, so "<HTML>" is wrapped as well. Input that is not wrapped is returned
     * untrimmed.
     */
    static String getNormalizedHtml(String html) {
        boolean validHtml = html.trim().startsWith("<!DOCTYPE") || html.trim().startsWith("<html");
        if (!validHtml) {
            html = String.format("<html><head></head><body>%s</body></html>", html);
        }
        return html;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press reacts. Returning true consumes it, so the WebView does not also handle
        // that touch-down, while move and up events fall through with false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Ad ad = mInterstitialAd.getAd();
            if (ad == null) {
                return false;
            }
            String adClickUrl = ad.getClickUrl();
            if (adClickUrl != null) {
                mInterstitialAd.openClickUrl(adClickUrl);

                mInterstitialAd.click();
                return true;
            }
        }
        return false;
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        // For API >= 21
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri url = request.getUrl();
                String clickUrl = mInterstitialAd.getAd().getClickUrl();
                // A navigation to the click URL is cancelled without reporting a click, since the
                // touch listener already opens that URL and reports the click.
                if (clickUrl != null && url.toString().equals(clickUrl)) {
                    return true;
                }
                if (url.toString().contains("click")) {
                    mInterstitialAd.openClickUrl(url.toString());

                    mInterstitialAd.click();
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        // The String-based callback applies the same rules as the overload above.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String clickUrl = mInterstitialAd.getAd().getClickUrl();
            if (clickUrl != null && url.equals(clickUrl)) {
                return true;
            }
            if (url.contains("click")) {
                mInterstitialAd.openClickUrl(url);

                mInterstitialAd.click();
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        // Although not marked @Override, this replaces WebViewClient.onPageFinished. With zero
        // offsets, the injected script removes the body's default spacing so the creative sits
        // flush with the view edges.
        public void onPageFinished(WebView view, String url) {
            boolean isZeroOffsets = mInterstitialAd.getAd().getZeroOffsets();
            if (isZeroOffsets) {
                loadUrl("javascript:document.body.style.padding=0;document.body.style.margin=0;");
            }
        }
    };
}
