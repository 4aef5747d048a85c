/*
 * Checks native ad loading through WelviTo.loadNativeAd against a stub server that serves a
 * five-network native waterfall. Its RTB ad is a JSON string with a title and click URL, plus an
 * impression URL. The other networks return titles built from their configured parameters, which
 * the tests compare to prove order and hand-on. Results collects loads and failures, and load
 * waits for an answer before the tests assert.
 */
package co.welvito.ads.mediation.nativeads;

import static co.welvito.testing.Sdk.network;
import static co.welvito.testing.Sdk.waterfall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import co.welvito.ads.mediation.WelviTo;
import co.welvito.stubs.AdServer;
import co.welvito.testing.Sdk;
import co.welvito.testing.Wait;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    private final String key = "native-" + System.nanoTime();
    private final AdServer server = AdServer.get();
    private Activity activity;

    /** Records what a native request delivers. */
    static final class Results implements WelviToNative.AdLoadListener {
        /**
         * Each onAdLoaded call adds one list, so the number of lists counts the deliveries.
         */
        final List<List<NativeAd>> loads = Collections.synchronizedList(new ArrayList<>());
        final List<String> failures = Collections.synchronizedList(new ArrayList<>());

        public void onAdLoaded(List<NativeAd> ads) { loads.add(ads); }
        public void onAdLoadFailed(String error) { failures.add(error); }

        boolean answered() {
            return !loads.isEmpty() || !failures.isEmpty();
        }

        /**
         * Flattens every delivery into one list of titles, in arrival order.
         */
        List<String> titles() {
            List<String> titles = new ArrayList<>();
            for (List<NativeAd> ads : loads) for (NativeAd ad : ads) titles.add(ad.getTitle());
            return titles;
        }
    }

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.putApp(key, new JSONObject().put("native", waterfall(
                network(10, "RTB"),
                network(21, "MyTarget", "SLOT_ID", "123"),
                network(3, "Smaato", "publisherId", "1", "spaceId", "2"),
                network(7, "Google Admob", "placementId", "ca-app-1"),
                network(18, "MoPub", "ADUNIT_ID", "unit-9"))));
        // The html field is a JSON string rather than markup; the delivered ad's title and click
        // URL come from it.
        server.putAd(key, "native", new JSONObject().put("impression", server.url("/track/impression"))
                .put("html", new JSONObject().put("title", "Own").put("clickUrl", "http://click.example/n").toString()));
    }

    @After
    public void tearDown() {
        Sdk.reset();
    }

    /**
     * In async mode ads arrive one delivery per network, so the wait lasts until count titles or a
     * failure have come; otherwise the first answer is enough.
     */
    private Results load(int count, boolean async) {
        Results results = new Results();
        WelviTo.loadNativeAd(activity, null, count, false, async, results);
        Wait.until(() -> results.answered() && (!async || results.titles().size() >= count || !results.failures.isEmpty()));
        return results;
    }

    @Test
    public void anRtbNativeAdIsDeliveredAndTracksItsImpressionAndClick() {
        Sdk.start(activity, key, WelviTo.MASK_NATIVE);
        Results results = new Results();
        WelviTo.loadNativeAd(activity, results);
        Wait.until(results::answered);

        NativeAd ad = results.loads.get(0).get(0);
        assertTrue(ad instanceof WelviToNativeAd);
        assertEquals("Own", ad.getTitle());
        // Tracking the impression sends exactly one request to the URL served above.
        ad.trackImpression();
        Wait.until(() -> server.calls("/track/impression").size() == 1);
        ad.displayAndHandleClick(activity);
        assertEquals("http://click.example/n", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachAdapterDeliversInWaterfallOrder() {
        Sdk.start(activity, key, WelviTo.MASK_NATIVE);
        // A synchronous load of five collects one ad from each network and hands all of them over
        // in one call, in waterfall order.
        Results results = load(5, false);

        assertEquals(1, results.loads.size());
        assertEquals(List.of("Own", "myTarget 123", "Smaato 2", "AdMob ca-app-1", "MoPub unit-9"), results.titles());
        assertTrue(results.loads.get(0).get(2) instanceof SmaatoNativeAd);
        assertTrue(results.loads.get(0).get(4) instanceof MoPubNativeAd);
    }

    @Test
    public void aNoFillHandsOnAndAsyncDeliversEachNetworksAds() throws Exception {
        // RTB gets no fill, so the request passes to the next networks, and async mode delivers
        // each of their ads in its own call.
        server.putAd(key, "native", null);
        Sdk.start(activity, key, WelviTo.MASK_NATIVE);
        Results results = load(2, true);

        assertEquals(2, results.loads.size());
        assertEquals(List.of("myTarget 123", "Smaato 2"), results.titles());
    }

    @Test
    public void whenNoNetworkIsLeftTheLastFailureIsHeard() throws Exception {
        // With RTB unfilled and the second network given spaceId "0", neither delivers, so the
        // failure heard is "No Fill".
        server.putApp(key, new JSONObject().put("native", waterfall(network(10, "RTB"),
                network(3, "Smaato", "publisherId", "1", "spaceId", "0"))));
        server.putAd(key, "native", null);
        Sdk.start(activity, key, WelviTo.MASK_NATIVE);
        Results results = load(1, false);

        assertEquals(List.of("No Fill"), results.failures);
        assertTrue(results.loads.isEmpty());
    }

    @Test
    public void aRequestAfterCredentialsWithoutANativeWaterfallFails() throws Exception {
        server.putApp(key, new JSONObject().put("image", waterfall(network(10, "RTB"))));
        // The native mask is set but the app has no native waterfall, so the request fails; it
        // fails the same way when native is left out of the mask.
        Sdk.start(activity, key, WelviTo.MASK_NATIVE | WelviTo.MASK_IMAGE);
        assertEquals(List.of("No Fill"), load(1, false).failures);

        Sdk.reset();
        Sdk.start(activity, key, WelviTo.MASK_IMAGE);
        assertEquals(List.of("No Fill"), load(1, false).failures);
    }

    @Test
    public void startAppDeliversFirstAndHandsOnAtNoFillOrWithoutAnAppId() throws Exception {
        JSONObject rtb = network(10, "RTB");
        server.putApp(key, new JSONObject().put("native", waterfall(
                network(5, "StartApp", "appId", "204", "developerId", "dev-1"), rtb)));
        // The keywords targeting set before init shows up in the first network's description text.
        WelviTo.setTargetingParam("keywords", "puzzle");
        Sdk.start(activity, key, WelviTo.MASK_NATIVE);
        Results results = load(2, false);
        assertEquals(List.of("StartApp 204 #1", "StartApp 204 #2"), results.titles());
        assertTrue(results.loads.get(0).get(0) instanceof StartAppNativeAd);
        assertEquals("keywords puzzle", results.loads.get(0).get(0).getDescriptionText());

        // With an appId of "0", or none at all, that network hands on and RTB delivers its own ad.
        for (JSONObject startApp : new JSONObject[]{network(5, "StartApp", "appId", "0", "developerId", "dev-1"),
                network(5, "StartApp", "developerId", "dev-1")}) {
            Sdk.reset();
            server.putApp(key, new JSONObject().put("native", waterfall(startApp, rtb)));
            Sdk.start(activity, key, WelviTo.MASK_NATIVE);
            assertEquals(List.of("Own"), load(1, false).titles());
        }
    }

    @Test
    public void requestsMadeBeforeTheCredentialsAreServedOrFailedWhenTheyArrive() {
        Results early = new Results();
        WelviTo.initializeSDK(activity, key, WelviTo.MASK_NATIVE);
        // Made before the credentials arrive, the request stays unanswered until they do and is
        // then served.
        WelviTo.loadNativeAd(activity, "feed", early);
        assertFalse(early.answered());
        Wait.until(early::answered);
        assertEquals("Own", early.titles().get(0));

        Sdk.reset();
        Results failed = new Results();
        // With an unknown key, the pending request fails with "unknown key" instead of being
        // served.
        WelviTo.initializeSDK(activity, "no-such-key", WelviTo.MASK_NATIVE);
        WelviTo.loadNativeAd(activity, 1, false, false, failed);
        Wait.until(failed::answered);
        assertEquals(List.of("unknown key"), failed.failures);
    }
}
