/*
 * Robolectric tests that drive the RTB interstitial, video, rewarded, banner and native ads
 * against the process-wide AdServer. Each test puts an ad JSON for KEY and a format, loads an ad
 * whose listener records each callback as text, and waits for the first event. It then checks
 * those events and the query parameters the server recorded. Interstitial-style ads are shown by
 * taking the intent that show() starts from the host and building AdActivity from it. Banner and
 * native ads are checked on their own views and content.
 */
package co.welvito.ads.rtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.VideoView;

import co.welvito.ads.base.SdkPlugin;
import co.welvito.ads.vast.VASTAdView;
import co.welvito.stubs.AdServer;
import co.welvito.testing.Views;
import co.welvito.testing.Wait;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtbAdsTest {

    private static final String KEY = "rtb-key";

    /** Records the events of an interstitial, video or rewarded ad. */
    static final class Events implements InterstitialAdEventListener {
        /**
         * Wait.until polls this list from the test thread while the ad adds events, so it is
         * synchronized to keep those reads and adds consistent.
         */
        final List<String> list = Collections.synchronizedList(new ArrayList<>());

        public void onAdLoadSuccess(int providerId) { list.add("load " + providerId); }
        public void onAdLoadFailure(String error) { list.add("fail " + error); }
        public void onAdShow() { list.add("show"); }
        public void onAdShowFailed() { list.add("show failed"); }
        public void onAdClick() { list.add("click"); }
        public void onAdClose() { list.add("close"); }
        public void onAdRewardComplete() { list.add("reward"); }

        boolean has(String event) {
            return list.contains(event);
        }

        String last() {
            // Gives "" on an empty list, so comparing against an expected event fails as an
            // assertion instead of throwing.
            return list.isEmpty() ? "" : list.get(list.size() - 1);
        }
    }

    private final AdServer server = AdServer.get();
    private Activity host;

    @Before
    public void setUp() {
        // show() starts AdActivity from this activity, and shadowOf(host) records the intent.
        // Click-through intents land here too.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing calls makes calls("ad").get(0) the first request of the current test.
        server.clearCalls();
        for (String format : new String[]{"image", "interstitial", "video", "reward", "banner", "native"}) {
            // A null ad removes any ad left by an earlier test, so every format answers "no fill"
            // until a test puts one.
            server.putAd(KEY, format, null);
        }
    }


    /**
     * Sets the listener before load() so the first callback is not missed. It waits for any event,
     * success or failure, for up to 10 s, and returns the same ad typed as passed.
     */
    private <T extends InterstitialAd> T load(T ad, Events events, String zone) {
        ad.setInterstitialAdEventListener(events);
        ad.load(zone);
        Wait.until(() -> !events.list.isEmpty());
        return ad;
    }

    /**
     * Robolectric records the started intent but does not launch it, so the activity is built and
     * set up from that intent after checking that it targets AdActivity.
     */
    private AdActivity showIn(InterstitialAd ad) {
        ad.show();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    /**
     * The close button is looked up by its tag anywhere in the window's decor view.
     */
    private static View closeButton(AdActivity activity) {
        return activity.getWindow().getDecorView().findViewWithTag("BUTTON_NAME_CLOSE");
    }


    @Test
    public void anHtmlInterstitialLoadsShowsClicksAndCloses() throws Exception {
        // The html holds '%' and '#' so the test shows they reach loadDataWithBaseURL unchanged.
        // The clicks array gives the URL opened on a touch.
        server.putAd(KEY, "image", new JSONObject().put("html", "<b>100% ad #1</b>").put("provider_id", 12)
                .put("clicks", new JSONArray().put("http://click.example/1")));
        Events events = new Events();
        InterstitialAd ad = load(new InterstitialAd(host, KEY, "x=1", SdkPlugin.UNITY), events, "zone-a");

        assertEquals("load 12", events.last());
        assertTrue(ad.isReadyToShow());
        AdServer.Call call = server.calls("ad").get(0);
        assertEquals("image", call.param("format"));
        assertEquals("zone-a", call.param("zone"));
        // The "x=1" text passed to the constructor arrives as its own query parameter, x=1.
        assertEquals("1", call.param("x"));
        assertEquals("320", call.param("w"));

        AdActivity activity = showIn(ad);
        assertTrue(events.has("show"));
        assertTrue(ad.isShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, closeButton(activity).getVisibility());

        HtmlAdView view = Views.find(activity.getWindow().getDecorView(), HtmlAdView.class);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("<b>100% ad #1</b>"));
        Views.touch(view);
        assertTrue(events.has("click"));
        // A click opens the first clicks URL as an intent started from the host.
        assertEquals("http://click.example/1", shadowOf(host).getNextStartedActivity().getDataString());

        closeButton(activity).performClick();
        assertEquals("close", events.last());
        assertTrue(activity.isFinishing());
        // Made again, as after a configuration change, the activity has no ad and finishes.
        assertTrue(Robolectric.buildActivity(AdActivity.class).setup().get().isFinishing());
    }

    @Test
    public void anInterstitialWithoutHtmlOrWithoutAnAdFailsToLoad() throws Exception {
        // An ad with a provider id but no html must fail with the empty-content message and not
        // load.
        server.putAd(KEY, "interstitial", new JSONObject().put("provider_id", 3));
        Events events = new Events();
        InterstitialAd ad = load(new InterstitialAd(host, KEY, null, null, "interstitial"), events, null);
        assertEquals("fail Interstitial ad format error. Content is empty", events.last());
        // A null zone sends no zone parameter at all, so param() returns null.
        assertNull(server.calls("ad").get(0).param("zone"));

        Events noFill = new Events();
        // No ad is put for the format this constructor requests, so the server answers "no fill".
        InterstitialAd other = load(new InterstitialAd(host, KEY, null, null), noFill, null);
        assertEquals("fail There is no data downloaded, status: no fill", noFill.last());
        assertFalse(other.isReadyToShow());

        // show() on an ad that never loaded reports "show failed" instead of starting AdActivity.
        other.show();
        assertEquals("show failed", noFill.last());
    }

    /**
     * Builds a VAST 3.0 inline ad with one linear creative: an Error tracking URL, one media file
     * of the given size and a click-through. The size sets the orientation: 1080x1920 gives
     * portrait, 1920x1080 landscape.
     */
    private static String inlineVast(int width, int height, String errorUrl) {
        return "<VAST version=\"3.0\"><Ad><InLine><Error>" + errorUrl + "</Error><Creatives><Creative><Linear>"
                + "<MediaFiles><MediaFile width=\"" + width + "\" height=\"" + height + "\">http://media.example/v.mp4"
                + "</MediaFile></MediaFiles><VideoClicks><ClickThrough>http://through.example/</ClickThrough>"
                + "</VideoClicks></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /**
     * Builds a wrapper whose VASTAdTagURI, inside CDATA, points at the next VAST document to
     * fetch.
     */
    private static String wrapperVast(String next) {
        return "<VAST version=\"3.0\"><Ad><Wrapper><VASTAdTagURI><![CDATA[" + next + "]]></VASTAdTagURI>"
                + "</Wrapper></Ad></VAST>";
    }

    @Test
    public void aVideoThroughAWrapperPlaysClosesAfterItsSkipTimeAndClicksThrough() throws Exception {
        // putFile serves the inline document at its own path and returns its URL for the wrapper.
        String inline = server.putFile("/vast/inline", inlineVast(1080, 1920, server.url("/track/error")));
        server.putAd(KEY, "video", new JSONObject().put("vast", wrapperVast(inline)).put("skip", 1).put("provider_id", 4));
        Events events = new Events();
        VideoAd ad = load(new VideoAd(host, KEY, null, null), events, null);

        assertEquals("load 4", events.last());
        // The wrapper in the ad JSON is followed exactly once to fetch the inline document.
        assertEquals(1, server.calls("/vast/inline").size());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ad.getScreenOrientation());

        AdActivity activity = showIn(ad);
        View close = closeButton(activity);
        // With "skip" 1 the close button stays hidden until one second after playback starts.
        assertEquals(View.GONE, close.getVisibility());
        activity.onBackPressed();
        assertFalse("back is ignored until the skip time", activity.isFinishing());

        VideoView video = Views.find(activity.getWindow().getDecorView(), VideoView.class);
        // Calling the shadow's prepared listener by hand is what starts playback here. The show
        // event comes from that call, not from show().
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(events.has("show"));
        // Allows up to 3 s for the one-second skip timer to make the close button visible.
        Wait.until(3000, () -> close.getVisibility() == View.VISIBLE);

        Views.touch(Views.find(activity.getWindow().getDecorView(), VASTAdView.class));
        assertTrue(events.has("click"));
        assertEquals("http://through.example/", shadowOf(host).getNextStartedActivity().getDataString());
        activity.onBackPressed();
        assertEquals("close", events.last());
    }

    @Test
    public void withoutASkipTimeAVideoClosesAfterFiveSeconds() throws Exception {
        server.putAd(KEY, "video", new JSONObject().put("vast", inlineVast(1920, 1080, "")));
        Events events = new Events();
        VideoAd ad = load(new VideoAd(host, KEY, null, null), events, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ad.getScreenOrientation());

        AdActivity activity = showIn(ad);
        shadowOf(Views.find(activity.getWindow().getDecorView(), VideoView.class)).getOnPreparedListener().onPrepared(null);
        // Timing starts at onPrepared. The 4500 ms floor below gives slack under the five-second
        // default.
        long shown = System.currentTimeMillis();
        Wait.until(7000, ad::canBeClosed);
        assertTrue(System.currentTimeMillis() - shown >= 4500);
    }

    @Test
    public void aVideoWithoutAMediaUrlFailsToShowAndCanBeClosed() throws Exception {
        // Removing the media URL leaves an empty MediaFile. The ad must report "show failed" yet
        // still offer a close button.
        server.putAd(KEY, "video", new JSONObject().put("vast", inlineVast(640, 360, "").replace("http://media.example/v.mp4", "")));
        Events events = new Events();
        AdActivity activity = showIn(load(new VideoAd(host, KEY, null, null), events, null));
        Wait.until(() -> closeButton(activity).getVisibility() == View.VISIBLE);
        assertTrue(events.has("show failed"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("close", events.last());
    }

    @Test
    public void endlessWrappersStopAfterTenHopsAndInvalidVastIsReported() throws Exception {
        // This wrapper points at its own URL, so every fetch yields the same wrapper again.
        String loop = server.url("/vast/loop");
        server.putFile("/vast/loop", wrapperVast(loop));
        server.putAd(KEY, "video", new JSONObject().put("vast", wrapperVast(loop)));
        Events events = new Events();
        load(new VideoAd(host, KEY, null, null), events, null);
        // The first wrapper comes inline in the ad JSON. So all 10 hops hit /vast/loop before the
        // limit stops the chain.
        assertEquals("fail VAST redirect error: redirect limit exceeded 10", events.last());
        assertEquals(10, server.calls("/vast/loop").size());

        server.putAd(KEY, "video", new JSONObject().put("vast",
                "<VAST version=\"3.0\"><Error>" + server.url("/track/empty") + "</Error></VAST>"));
        Events empty = new Events();
        load(new VideoAd(host, KEY, null, null), empty, null);
        assertEquals("fail Video ad parsing error. VAST is invalid", empty.last());
        Wait.until(() -> server.calls("/track/empty").size() == 1);

        server.putAd(KEY, "video", new JSONObject().put("vast", "not xml"));
        Events broken = new Events();
        load(new VideoAd(host, KEY, null, null), broken, null);
        assertEquals("fail Video ad parsing error. VAST is invalid", broken.last());

        // An ad with html but no vast fails as a format error rather than a parsing error.
        server.putAd(KEY, "video", new JSONObject().put("html", "<b>no vast</b>"));
        Events html = new Events();
        load(new VideoAd(host, KEY, null, null), html, null);
        assertEquals("fail Video ad format error. VAST is null", html.last());
    }

    @Test
    public void aRewardedVideoRewardsOnceWhenItEndsAndHasNoSkipTimer() throws Exception {
        // The "skip" of 1 is given so the test can show that a rewarded video ignores it.
        server.putAd(KEY, "reward", new JSONObject().put("vast", inlineVast(1920, 1080, "")).put("skip", 1));
        Events events = new Events();
        RewardedVideoAd ad = load(new RewardedVideoAd(host, KEY, null, null), events, null);
        // A RewardedVideoAd requests the "reward" format.
        assertEquals("reward", server.calls("ad").get(0).param("format"));

        AdActivity activity = showIn(ad);
        VideoView video = Views.find(activity.getWindow().getDecorView(), VideoView.class);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Sleeping past the one-second skip time, then Wait.until(() -> true), runs the main
        // looper once. Its loop body never runs, so only the final idle does.
        Thread.sleep(1500);
        Wait.until(() -> true);
        assertFalse(ad.canBeClosed());
        assertFalse(events.has("reward"));
        // A click during playback must not count as finishing the video.
        Views.touch(Views.find(activity.getWindow().getDecorView(), VASTAdView.class));
        assertTrue(events.has("click"));
        assertFalse(events.has("reward"));

        // Only the completion callback grants the reward and lets the ad be closed. The frequency
        // check proves it fires exactly once.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Wait.until(ad::canBeClosed);
        assertEquals(1, Collections.frequency(events.list, "reward"));
        assertEquals(View.VISIBLE, closeButton(activity).getVisibility());
    }

    /** Records the events of a banner view. */
    static final class BannerEvents implements BannerAdEventListener {
        /**
         * Filled by banner callbacks and polled by Wait.until, hence synchronized.
         */
        final List<String> list = Collections.synchronizedList(new ArrayList<>());

        public void onAdLoad(int providerId) { list.add("load " + providerId); }
        public void onAdFailedToLoad(String error) { list.add("fail " + error); }
        public void onAdClicked() { list.add("click"); }
    }

    @Test
    public void aBannerViewLoadsShowsAndClicksAtBothSizes() throws Exception {
        server.putAd(KEY, "banner", new JSONObject().put("html", "<i>banner</i>").put("provider_id", 9)
                .put("clicks", new JSONArray().put("http://click.example/b")));
        // Each pass uses a fresh view and cleared calls, so get(0) is that size's request and
        // carries its w and h.
        for (int[] size : new int[][]{{320, 50}, {300, 250}}) {
            server.clearCalls();
            BannerAdView view = new BannerAdView(host);
            BannerEvents events = new BannerEvents();
            view.setBannerAdEventListener(events);
            view.setSize(new BannerAdView.BannerSize(size[0], size[1]));
            view.setKey(KEY, null, null);
            view.load("top");
            Wait.until(() -> !events.list.isEmpty());

            assertEquals("load 9", events.list.get(0));
            AdServer.Call call = server.calls("ad").get(0);
            assertEquals(String.valueOf(size[0]), call.param("w"));
            assertEquals(String.valueOf(size[1]), call.param("h"));
            assertEquals("top", call.param("zone"));
            assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("<i>banner</i>"));

            Views.touch(view);
            assertEquals("click", events.list.get(1));
            assertEquals("http://click.example/b", shadowOf(host).getNextStartedActivity().getDataString());
        }

        server.putAd(KEY, "banner", new JSONObject().put("provider_id", 9));
        BannerAdView empty = new BannerAdView(host);
        BannerEvents failed = new BannerEvents();
        empty.setBannerAdEventListener(failed);
        // load() before setKey() fails at once with "no key set". The later load with a key
        // reaches the server and fails on the missing html.
        empty.load(null);
        empty.setKey(KEY, null, null);
        empty.load(null);
        Wait.until(() -> failed.list.size() == 2);
        // The order matters: the list must hold exactly these two events, the no-key failure
        // first.
        assertEquals(List.of("fail no key set", "fail Banner ad format error. Content is empty"), failed.list);
    }

    @Test
    public void aNativeAdBecomesContentAndBadJsonFails() throws Exception {
        // The native content travels as a JSON string in the html field, while the impression URL
        // sits beside it in the ad object.
        server.putAd(KEY, "native", new JSONObject().put("impression", "http://imp.example/1")
                .put("html", new JSONObject().put("title", "T").put("description", "D").put("iconUrl", "http://i/")
                        .put("iconWidth", 64).put("iconHeight", 32).put("imageUrl", "http://m/")
                        .put("imageWidth", 1200).put("imageHeight", 627).put("clickUrl", "http://c/").toString()));
        List<Object> results = Collections.synchronizedList(new ArrayList<>());
        NativeAdEventListener listener = new NativeAdEventListener() {
            public void onAdLoad(NativeAdContent content) { results.add(content); }
            public void onAdFailedToLoad(String error) { results.add(error); }
        };
        NativeAd ad = new NativeAd(host, KEY, null, null);
        ad.setNativeAdEventListener(listener);
        ad.load("feed");
        Wait.until(() -> !results.isEmpty());

        NativeAdContent content = (NativeAdContent) results.get(0);
        assertEquals("T", content.getTitle());
        assertEquals("D", content.getDescription());
        assertEquals(64, content.getIconWidth());
        assertEquals(627, content.getImageHeight());
        assertEquals("http://c/", content.getClickUrl());
        assertEquals("http://imp.example/1", content.getImpressionUrl());
        AdServer.Call call = server.calls("ad").get(0);
        // The native request carries api "3,5,6", ver "1.0", and a request parameter whose JSON
        // holds a native object.
        assertEquals("3,5,6", call.param("api"));
        assertEquals("1.0", call.param("ver"));
        assertNotNull(new JSONObject(call.param("request")).getJSONObject("native"));

        // Html that is not valid JSON makes the same NativeAd report a parsing error through
        // onAdFailedToLoad.
        server.putAd(KEY, "native", new JSONObject().put("html", "{broken"));
        ad.load(null);
        Wait.until(() -> results.size() == 2);
        assertEquals("error on parsing native ad content", results.get(1));
    }
}
