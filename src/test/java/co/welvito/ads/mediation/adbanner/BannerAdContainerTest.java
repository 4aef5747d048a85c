/*
 * Checks BannerAdContainer against a stub server that serves one RTB banner network with zone
 * "top" and a clickable HTML banner. Each test attaches a container with a size, zone and
 * recording listener as the activity's content, starting the SDK before or after attaching.
 * Listener callbacks land in events, and ad requests are counted per key with server.calls("ad",
 * KEY).
 */
package co.welvito.ads.mediation.adbanner;

import static co.welvito.testing.Sdk.network;
import static co.welvito.testing.Sdk.waterfall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import co.welvito.ads.mediation.WelviTo;
import co.welvito.ads.rtb.BannerAdView;
import co.welvito.stubs.AdServer;
import co.welvito.testing.Sdk;
import co.welvito.testing.Views;
import co.welvito.testing.Wait;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BannerAdContainerTest {

    /** A key of each test's own, so timers of earlier tests' banners are not counted. */
    private final String KEY = "banner-" + System.nanoTime();
    private final AdServer server = AdServer.get();
    private ActivityController<Activity> controller;
    private Activity activity;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private final BannerListener listener = new BannerListener() {
        public void onBannerLoad() { events.add("load"); }
        public void onBannerFailedToLoadProvider(String networkName) { events.add("fail " + networkName); }
        public void onBannerFailedToLoad() { events.add("fail all"); }
        public void onBannerClicked() { events.add("click"); }
    };

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        server.putApp(KEY, new JSONObject().put("banner", waterfall(network(10, "RTB")
                .put("zones", new JSONObject().put("top", "rtb-top")))));
        server.putAd(KEY, "banner", new JSONObject().put("html", "<b>banner</b>").put("provider_id", 5)
                .put("clicks", new JSONArray().put("http://click.example/banner")));
    }

    @After
    public void tearDown() {
        // Detaches the containers, so that they wait for no later initialization.
        controller.pause().stop().destroy();
        Sdk.reset();
    }

    /**
     * Size, zone and listener are all set before the container becomes content, so they are in
     * place for its first request.
     */
    private BannerAdContainer attach(AdSize size) {
        BannerAdContainer container = new BannerAdContainer(activity);
        container.setSize(size);
        container.setZone("top");
        container.setBannerListener(listener);
        activity.setContentView(container);
        return container;
    }

    /**
     * Returns the first child only when it is a BannerAdView; an empty container, or one headed by
     * another view such as the test-mode strip, gives null.
     */
    private static BannerAdView bannerView(BannerAdContainer container) {
        return container.getChildCount() > 0 && container.getChildAt(0) instanceof BannerAdView
                ? (BannerAdView) container.getChildAt(0) : null;
    }

    @Test
    public void aContainerShowsTheRtbBannerAndAClickLoadsTheNextOne() {
        BannerAdContainer container = attach(AdSize.BANNER_300x250);
        Sdk.start(activity, KEY, WelviTo.MASK_BANNER);
        Wait.until(() -> events.contains("load"));

        BannerAdView view = bannerView(container);
        // The 300x250 size reaches the request as width "300", and the zone is sent as the name
        // "top".
        AdServer.Call call = server.calls("ad", KEY).get(0);
        assertEquals("300", call.param("w"));
        assertEquals("top", call.param("zone"));

        Views.touch(view);
        // A touch reports a click and also requests the next ad, for two requests in all.
        Wait.until(() -> events.contains("click") && server.calls("ad", KEY).size() == 2);

        container.loadNextAd();
        Wait.until(() -> server.calls("ad", KEY).size() == 3);
        // After destroy, loadNextAd sends nothing, so the count stays at three.
        container.destroy();
        container.loadNextAd();
        Wait.until(() -> true);
        assertEquals(3, server.calls("ad", KEY).size());
    }

    @Test
    public void aContainerAttachedAfterInitStartsAtOnceAndNoFillFailsTheWaterfall() throws Exception {
        // With no fill, RTB fails first and then the whole waterfall, in that order.
        server.putAd(KEY, "banner", null);
        Sdk.start(activity, KEY, WelviTo.MASK_BANNER);
        // Attached after Sdk.start, the container begins loading at once, and its request carries
        // width "320".
        attach(AdSize.BANNER_320x50);
        Wait.until(() -> events.contains("fail all"));

        assertEquals(List.of("fail RTB", "fail all"), events.subList(0, 2));
        assertEquals("320", server.calls("ad", KEY).get(0).param("w"));
    }

    @Test
    public void aSizeTheProviderLacksFailsThatProvider() {
        // The RTB network does not serve 728x90, so that provider fails without an ad request.
        attach(AdSize.BANNER_728x90);
        Sdk.start(activity, KEY, WelviTo.MASK_BANNER);
        Wait.until(() -> events.contains("fail all"));

        assertEquals("fail RTB", events.get(0));
        assertTrue(server.calls("ad", KEY).isEmpty());
    }

    @Test
    public void theRefreshIntervalIsOffAtZeroAndKeptWithin25To120() {
        BannerAdContainer container = attach(AdSize.BANNER_320x50);
        // Values are clamped: 10 rises to 25, 300 falls to 120, and 0 is kept and turns refresh
        // off.
        container.setRefreshInterval(10);
        assertEquals(25, container.getRefreshInterval());
        container.setRefreshInterval(300);
        assertEquals(120, container.getRefreshInterval());
        container.setRefreshInterval(0);
        assertEquals(0, container.getRefreshInterval());
    }

    @Test
    public void aSetIntervalReloadsOnScheduleAgainAfterTheContainerIsAttachedAnew() {
        BannerAdContainer container = attach(AdSize.BANNER_320x50);
        Sdk.start(activity, KEY, WelviTo.MASK_BANNER);
        Wait.until(() -> events.contains("load"));
        // The second request comes from the 25-second timer, which the longer wait covers.
        container.setRefreshInterval(25);

        Wait.until(30000, () -> server.calls("ad", KEY).size() == 2);
        // Swapping the container out and back in gives an immediate third request, and the
        // schedule then brings a fourth.
        activity.setContentView(new View(activity));
        activity.setContentView(container);
        Wait.until(() -> server.calls("ad", KEY).size() == 3);
        Wait.until(30000, () -> server.calls("ad", KEY).size() == 4);
        // Pausing and setting zero stop the timer so it fires no more after the test.
        container.pause();
        container.setRefreshInterval(0);
    }

    @Test
    public void inTestModeTheStateStripIsShown() {
        // Test mode shows a BannerAdTest strip with a status text in its first child, and no ad
        // request is sent.
        WelviTo.setTestMode(true);
        BannerAdContainer container = attach(AdSize.BANNER_320x50);
        Sdk.start(activity, KEY, WelviTo.MASK_BANNER);
        Wait.until(() -> container.getChildCount() > 0);

        View strip = container.getChildAt(0);
        assertTrue(strip instanceof BannerAdTest);
        assertEquals("WelviTo SDK successfully initialized. Your application to moderation.",
                ((TextView) ((BannerAdTest) strip).getChildAt(0)).getText().toString());
        assertTrue(server.calls("ad", KEY).isEmpty());
    }
}
