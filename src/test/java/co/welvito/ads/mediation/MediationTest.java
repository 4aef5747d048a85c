/*
 * Robolectric tests of the mediation layer behind the WelviTo facade. setUp registers an app whose
 * RTB interstitial maps zone arcade to img-zone-9 with max_shows 1, and serves an HTML ad with one
 * click url. Tests start the SDK and check ad requests, click and close events, stat calls,
 * provider lookup, caching flags, the test-mode dialog, log listening with the plugin name,
 * pause-based session logging and GDPR hold-back, mostly through calls recorded on the stub
 * server. tearDown clears the log listener and resets the SDK so one test's listener does not hear
 * the next.
 */
package co.welvito.ads.mediation;

import static co.welvito.testing.Sdk.network;
import static co.welvito.testing.Sdk.waterfall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.welvito.ads.mediation.common.AdProviderDTO;
import co.welvito.ads.mediation.common.WelviToPluginName;
import co.welvito.ads.mediation.logger.LogEventListener;
import co.welvito.ads.rtb.AdActivity;
import co.welvito.ads.rtb.HtmlAdView;
import co.welvito.stubs.AdServer;
import co.welvito.testing.Sdk;
import co.welvito.testing.Views;
import co.welvito.testing.Wait;

import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    private final String key = "mediation-" + System.nanoTime();
    private final AdServer server = AdServer.get();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.putApp(key, new JSONObject().put("interstitial", waterfall(network(10, "RTB")
                .put("zones", new JSONObject().put("arcade", "img-zone-9"))
                .put("opts", new JSONObject().put("max_shows", 1).put("inactive_timeout", 3600)))));
        server.putAd(key, "interstitial", new JSONObject().put("html", "<p>ad</p>").put("provider_id", 3)
                .put("clicks", new JSONArray().put("http://click.example/m")));
    }

    @After
    public void tearDown() {
        WelviTo.setLogEventListener(null);
        Sdk.reset();
    }

    /**
     * The RTB interstitial opens an activity, and Robolectric only records that start. The intent
     * is caught through a one-element array that the lambda may write, and an AdActivity is built
     * from it to render the ad.
     */
    private AdActivity showForZone() {
        WelviTo.showInterstitialAdForZone("arcade");
        Intent[] intent = new Intent[1];
        Wait.until(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(AdActivity.class, intent[0]).setup().get();
    }


    @Test
    public void aClickIsReportedAndTheShowLimitCostsAnExtraRequestInTheSameZone() throws Exception {
        Sdk.Events events = Sdk.start(activity, key, WelviTo.MASK_INTERSTITIAL);
        AdActivity shown = showForZone();
        // One ad request for the first show.
        assertEquals(1, server.calls("ad", key).size());

        Views.touch(Views.find(shown.getWindow().getDecorView(), HtmlAdView.class));
        Wait.until(() -> events.has("clicked interstitial RTB"));
        // The click opens the ad's click url as the next started activity.
        assertEquals("http://click.example/m", shadowOf(activity).getNextStartedActivity().getDataString());
        // A back press closes the ad and brings the closed event.
        shown.onBackPressed();
        Wait.until(() -> events.has("closed interstitial RTB"));

        // max_shows 1: the limited pass turns the loaded ad down, the unlimited pass shows it.
        showForZone();
        // Three requests in all: one for the first show plus two for the second, each sent with
        // zone img-zone-9 mapped from arcade.
        assertEquals(3, server.calls("ad", key).size());
        for (AdServer.Call call : server.calls("ad", key)) {
            assertEquals("img-zone-9", call.param("zone"));
        }
    }

    @Test
    public void waterfallEventsAreStoredAndSentAsSdkLogs() throws Exception {
        Sdk.start(activity, key, WelviTo.MASK_INTERSTITIAL);
        showForZone();

        // Passes once any stat call's body carries is_ok true.
        Wait.until(() -> {
            for (AdServer.Call call : server.calls("stat")) {
                if (call.body.contains("\"is_ok\":true")) return true;
            }
            return false;
        });
    }

    @Test
    public void providersAreFoundByAnEqualNameAsWellAsTheSameString() throws Exception {
        Sdk.start(activity, key, WelviTo.MASK_INTERSTITIAL);
        Mediation mediation = (Mediation) WelviTo.getMediationContext();
        // Two providers are stored under one name, each passed as a separate String instance, so
        // storage and lookup must use equals rather than identity.
        AdProviderDTO image = new AdProviderDTO();
        image.setProviderId("41");
        AdProviderDTO video = new AdProviderDTO();
        video.setProviderId("42");
        mediation.putProvider(new String("Net"), "image", image);
        mediation.putProvider(new String("Net"), "video", video);

        assertEquals(2, mediation.getProvider(new String("Net")).size());
        assertSame(image, mediation.getProvider(new String("Net"), "image"));
        mediation.getProvidersQueues().put("video", List.of(new String("Net")));
        // With the video queue holding Net, the session id ends with the id of the video provider,
        // 42.
        assertTrue(mediation.generateSessionId("video").endsWith("_42"));
    }

    @Test
    public void cachingStartsOnlyWhenAskedAndStops() {
        Sdk.Events events = new Sdk.Events();
        WelviTo.addInitializationListener(events);
        // The false last argument leaves caching off after init; the wait is for the first
        // initialization event.
        WelviTo.initializeSDK(activity, key, WelviTo.MASK_INTERSTITIAL, false);
        Wait.until(() -> !events.list.isEmpty());
        assertFalse(WelviTo.isCachingStarted());

        WelviTo.startCaching();
        // startCaching and stopCaching change the flag before returning.
        assertTrue(WelviTo.isCachingStarted());
        WelviTo.stopCaching();
        assertFalse(WelviTo.isCachingStarted());
    }

    @Test
    public void inTestModeShowingAnAdShowsTheStateDialogOfItsType() throws Exception {
        // With moderate set and test mode on, showing a video brings a dialog with the
        // moderated-state text instead of an ad request.
        server.putApp(key, new JSONObject().put("moderate", true).put("video", waterfall(network(10, "RTB"))));
        WelviTo.setTestMode(true);
        Sdk.start(activity, key, WelviTo.MASK_VIDEO);
        WelviTo.showInterstitialAd(WelviTo.VIDEO);
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Views.find(dialog.getWindow().getDecorView(), TextView.class) != null);
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("WelviTo SDK successfully initialized. Your application has been "
                + "successfully moderated. You can disable the test mode."));
        assertTrue(server.calls("ad", key).isEmpty());
    }

    /**
     * Depth-first walk that adds the text of the view itself and of every TextView below it.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void theLogListenerHearsTheSdkAndThePluginReachesTheServer() {
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        WelviTo.setLogEventListener(new LogEventListener() {
            public void onLogD(String msg, Throwable e) { heard.add(msg); }
            public void onLogE(String msg, Throwable e) { heard.add(msg); }
            public void onLogI(String msg, Throwable e) { heard.add(msg); }
            public void onLogW(String msg, Throwable e) { heard.add(msg); }
            public void onLogV(String msg, Throwable e) { heard.add(msg); }
        });
        // Logging is enabled only around the start, whose messages include the use_inhouse line
        // checked below.
        WelviTo.setLogging(true);
        assertTrue(WelviTo.isLoggingEnabled());
        WelviTo.registerPluginName(WelviToPluginName.UNITY);
        // The registered plugin name reads back in lower case and is sent as the plugin parameter
        // of the credentials request.
        assertEquals("unity", WelviTo.pluginName());
        Sdk.start(activity, key, WelviTo.MASK_INTERSTITIAL);
        WelviTo.setLogging(false);

        assertTrue(heard.contains("use_inhouse: false"));
        assertEquals("unity", server.calls("credentials", key).get(0).param("plugin"));
    }

    @Test
    public void aPauseOfOverThirtySecondsLogsTheSession() throws Exception {
        Sdk.start(activity, key, WelviTo.MASK_INTERSTITIAL);
        WelviTo.onPause(activity);
        // Moving the private pauseTime back by 31000 ms makes the resume see a pause longer than
        // 30 s without real waiting.
        Field pauseTime = Mediation.class.getDeclaredField("pauseTime");
        pauseTime.setAccessible(true);
        Mediation mediation = (Mediation) WelviTo.getMediationContext();
        pauseTime.setLong(mediation, pauseTime.getLong(mediation) - 31000);
        WelviTo.onResume(activity);

        // Waits for a stat call whose body carries error code 73628.
        Wait.until(() -> {
            for (AdServer.Call call : server.calls("stat")) {
                if (call.body.contains("\"error_code\":73628")) return true;
            }
            return false;
        });
        WelviTo.onDestroy(activity);
    }

    @Test
    public void theDeviceStatIsHeldBackWhileGdprAppliesWithoutConsent() throws Exception {
        server.putApp(key, new JSONObject().put("isGDPR_applicable", true)
                .put("interstitial", waterfall(network(10, "RTB"))));
        WelviTo.setUserConsent(false);
        Sdk.start(activity, key, WelviTo.MASK_INTERSTITIAL);
        // A fixed sleep rather than Wait.until, since the test checks for calls that must not
        // happen.
        Thread.sleep(500);

        // One credentials request goes out, but no stat call carries s.width, so the device stat
        // is held back.
        assertEquals(1, server.calls("credentials", key).size());
        for (AdServer.Call call : server.calls("stat")) {
            assertTrue(call.param("s.width") == null);
        }
    }
}
