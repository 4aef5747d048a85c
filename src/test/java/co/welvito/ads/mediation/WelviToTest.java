/*
 * Drives the public WelviTo entry points under Robolectric against a stub ad server, checking
 * initialization, availability, showing and the settings kept in the mediation context. Each test
 * starts from Sdk.reset() and a set-up activity. The app key serves one RTB network per format,
 * and every ad gets no fill unless a test stores one. A shown ad opens AdActivity through a
 * started intent, which openShownAd builds so the test can drive it; callbacks arrive as strings
 * in Sdk.Events and are awaited with Wait.until.
 */
package co.welvito.ads.mediation;

import static co.welvito.testing.Sdk.network;
import static co.welvito.testing.Sdk.waterfall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import co.welvito.ads.rtb.AdActivity;
import co.welvito.stubs.AdServer;
import co.welvito.testing.Sdk;
import co.welvito.testing.Views;
import co.welvito.testing.Wait;

import java.util.Arrays;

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
public class WelviToTest {

    private static final String KEY = "app-key";
    private final AdServer server = AdServer.get();
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // The same network object, which maps zone "main" to "rtb-zone-1", heads every format's
        // waterfall.
        JSONObject rtb = network(10, "RTB").put("zones", new JSONObject().put("main", "rtb-zone-1"));
        // Only the reward waterfall carries settings, and its amount "5" and name "coins" come
        // back through getRewardSettings and the reward event.
        server.putApp(KEY, new JSONObject()
                .put("image", waterfall(rtb))
                .put("video", waterfall(rtb))
                .put("reward", waterfall(rtb).put("settings", new JSONObject()
                        .put("currency_name", "coins").put("currency_amount", "5")))
                .put("interstitial", waterfall(rtb)));
        // A null ad makes the server answer no fill, so a format loads nothing until a test stores
        // an ad of its own.
        for (String format : new String[]{"image", "video", "reward", "interstitial"}) {
            server.putAd(KEY, format, null);
        }
    }

    @After
    public void tearDown() {
        Sdk.reset();
    }

    @Test
    public void initializeSdkLoadsTheMaskedWaterfallsAndReportsOnce() throws Exception {
        Sdk.Events events = Sdk.start(activity, KEY, WelviTo.MASK_IMAGE | WelviTo.MASK_REWARDED);

        assertEquals("init ok " + (WelviTo.MASK_IMAGE | WelviTo.MASK_REWARDED), events.list.get(0));
        assertTrue(WelviTo.isSDKInitialized());
        // The credentials request names only the masked formats, image then reward.
        assertEquals(Arrays.asList("image", "reward"), server.calls("credentials").get(0).query.get("format"));
        assertEquals("5", WelviTo.getRewardSettings().getCurrencyAmount());
        // The statistics call comes later than the init event, so it is waited for rather than
        // read at once.
        Wait.until(() -> !server.calls("stat").isEmpty());
        AdServer.Call stat = server.calls("stat").get(0);
        assertEquals("PUT", stat.method);
        assertTrue(Integer.parseInt(stat.param("s.width")) > 0);
    }

    @Test
    public void typeNamesMakeTheMaskAndAnUnknownKeyFails() {
        Sdk.Events events = new Sdk.Events();
        WelviTo.addInitializationListener(events);
        // This overload takes type names instead of a mask, and the failure event shows them
        // folded into the matching mask bits.
        WelviTo.initializeSDK(activity, "unknown", WelviTo.VIDEO, WelviTo.BANNER);
        Wait.until(() -> !events.list.isEmpty());

        assertEquals("init fail " + (WelviTo.MASK_VIDEO | WelviTo.MASK_BANNER), events.list.get(0));
        assertEquals(Arrays.asList("video", "banner"), server.calls("credentials").get(0).query.get("format"));
    }

    @Test
    public void withoutANetworkPermissionNothingLoads() throws Exception {
        // Replaces the requested permissions with INTERNET alone; with that list, initialization
        // sends no credentials request.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .requestedPermissions = new String[]{Manifest.permission.INTERNET};
        WelviTo.initializeSDK(activity, KEY, WelviTo.MASK_IMAGE);
        // The pause gives a request, if one had been started, time to reach the server before the
        // empty check.
        Thread.sleep(300);
        Wait.until(() -> true);

        assertTrue(server.calls("credentials").isEmpty());
        assertFalse(WelviTo.isAvailableAd(WelviTo.IMAGE));
    }

    /**
     * Takes the activity the SDK last started, checks that it is AdActivity and builds it through
     * setup so its views exist.
     */
    private AdActivity openShownAd() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    @Test
    public void anImageAdShowsThroughTheRtbWaterfall() throws Exception {
        server.putAd(KEY, "image", new JSONObject().put("html", "<p>image</p>").put("provider_id", 77)
                .put("clicks", new JSONArray().put("http://click.example/i")));
        Sdk.Events events = Sdk.start(activity, KEY, WelviTo.MASK_IMAGE);
        // The stored ad fills the RTB waterfall, so availability is true right after start.
        assertTrue(WelviTo.isAvailableAd(WelviTo.IMAGE));

        WelviTo.showInterstitialAd(WelviTo.IMAGE, "main");
        Wait.until(() -> events.has("first image RTB"));
        AdActivity shown = openShownAd();
        Wait.until(() -> events.has("started image RTB"));
        // The zone name "main" reaches the server as the network's mapped id.
        assertEquals("rtb-zone-1", server.calls("ad").get(0).param("zone"));

        shown.onBackPressed();
        Wait.until(() -> events.has("closed image RTB"));
    }

    @Test
    public void hideInterstitialTakesAShownImageAdOffTheScreen() throws Exception {
        server.putAd(KEY, "image", new JSONObject().put("html", "<p>image</p>"));
        Sdk.Events events = Sdk.start(activity, KEY, WelviTo.MASK_IMAGE);
        WelviTo.showInterstitialAd(WelviTo.IMAGE);
        Wait.until(() -> events.has("first image RTB"));
        AdActivity shown = openShownAd();

        // Hiding finishes the open AdActivity at once and then reports the close.
        WelviTo.hideInterstitial();
        assertTrue(shown.isFinishing());
        Wait.until(() -> events.has("closed image RTB"));
    }

    @Test
    public void anRtbNoFillAtShowTimeIsReportedAsAFailedShow() {
        Sdk.Events events = Sdk.start(activity, KEY, WelviTo.MASK_REWARDED);
        WelviTo.showInterstitialAd(WelviTo.REWARDED);
        Wait.until(() -> events.has("failed to show reward"));
        // Every ad request here gets no fill, and this load and failed show make two of them in
        // all.
        assertEquals(2, server.calls("ad").size());
    }

    @Test
    public void aRewardedAdPaysTheServersCurrency() throws Exception {
        server.putAd(KEY, "reward", new JSONObject().put("vast", "<VAST><Ad><InLine><Creatives><Creative><Linear>"
                + "<MediaFiles><MediaFile width=\"640\" height=\"360\">http://m/v.mp4</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>"));
        Sdk.Events events = Sdk.start(activity, KEY, WelviTo.MASK_REWARDED);

        WelviTo.showInterstitialAd(WelviTo.REWARDED, null);
        Wait.until(() -> events.has("first reward RTB"));
        AdActivity shown = openShownAd();
        android.widget.VideoView video = Views.find(shown.getWindow().getDecorView(), android.widget.VideoView.class);
        // Firing prepared and then completion plays the video to its end, which pays the amount
        // and currency set in setUp.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Wait.until(() -> events.has("reward RTB 5 coins"));
    }


    @Test
    public void settingsMadeBeforeInitAreAppliedAndADisabledNetworkGetsNoProvider() throws Exception {
        // These calls come before initialization, and the mediation context created later still
        // holds them.
        WelviTo.setTargetingParam("age", "30");
        WelviTo.setUserConsent(false);
        // With RTB disabled for video, that waterfall has no provider, so video is unavailable and
        // the show fails without an ad request.
        WelviTo.disableAdNetwork(WelviTo.MASK_VIDEO, "RTB");
        Sdk.Events events = Sdk.start(activity, KEY, WelviTo.MASK_VIDEO | WelviTo.MASK_IMAGE);

        MediationContext context = WelviTo.getMediationContext();
        assertEquals("30", context.getTargetingParam("age"));
        assertEquals(co.welvito.ads.mediation.common.GDPRUserConsent.NOT_CONSENT, context.getGdprUserConsent());
        assertTrue(context.isAdNetworkDisabled("video", "RTB"));
        assertFalse(WelviTo.isAvailableAd(WelviTo.VIDEO));

        WelviTo.showInterstitialAd(WelviTo.VIDEO);
        Wait.until(() -> events.has("failed to show video"));
        assertTrue(server.calls("ad").isEmpty());

        // Setters called after init write into the same context object, so the held reference
        // shows the change.
        WelviTo.setTargetingParam("gender", "female");
        WelviTo.setUserConsent(true);
        assertEquals("female", context.getTargetingParam("gender"));
        assertEquals(co.welvito.ads.mediation.common.GDPRUserConsent.CONSENT, context.getGdprUserConsent());
    }

    @Test
    public void beforeInitNothingIsShownOrAvailable() {
        // Before init there are no reward settings, nothing is available or caching, and a show
        // request starts no activity.
        assertFalse(WelviTo.isSDKInitialized());
        assertFalse(WelviTo.isAvailableAd(WelviTo.IMAGE));
        assertNull(WelviTo.getRewardSettings());
        assertFalse(WelviTo.isCachingStarted());
        WelviTo.showInterstitialAd(WelviTo.IMAGE);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
