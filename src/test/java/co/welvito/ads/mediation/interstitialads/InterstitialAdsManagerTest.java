/*
 * Exercises InterstitialAdsManager with an in-house ad that has a URL but no HTML, stored both
 * locally and on the stub server. Because of this, the in-house provider heading the waterfall
 * fails to load. The start helper serves the app with in-house ads on, initializes for
 * interstitials only and returns the manager from the mediation context.
 */
package co.welvito.ads.mediation.interstitialads;

import static co.welvito.testing.Sdk.network;
import static co.welvito.testing.Sdk.waterfall;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import co.welvito.ads.mediation.Mediation;
import co.welvito.ads.mediation.WelviTo;
import co.welvito.ads.mediation.common.Utilities;
import co.welvito.stubs.AdServer;
import co.welvito.testing.Sdk;
import co.welvito.testing.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsManagerTest {

    private final String key = "manager-" + System.nanoTime();
    private final AdServer server = AdServer.get();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A kept in-house ad without HTML heads the waterfall and fails to load.
        JSONArray houseAds = new JSONArray().put(new JSONObject().put("url", "market://x"));
        Utilities.saveStringLocalData(activity, "providerInHouseParams_interstitial", houseAds.toString());
        server.putInHouseAds(key, "interstitial", houseAds);
    }

    @After
    public void tearDown() {
        Sdk.reset();
    }

    private InterstitialAdsManager start(JSONObject interstitial) throws Exception {
        server.putApp(key, new JSONObject().put("use_inhouse", true).put("interstitial", interstitial));
        Sdk.start(activity, key, WelviTo.MASK_INTERSTITIAL);
        return ((Mediation) WelviTo.getMediationContext()).getInterstitialAdsManager();
    }

    @Test
    public void aMixedWaterfallWithNothingLoadedStaysUnavailableHoweverOftenItIsWalked() throws Exception {
        // RTB gets no fill here too, so nothing in this mixed waterfall loads.
        InterstitialAdsManager manager = start(waterfall(network(10, "RTB")));
        Wait.until(() -> true);
        // Two more walks of the waterfall still leave the format unavailable.
        manager.startInitializationNextProvider();
        manager.startInitializationNextProvider();

        assertFalse(manager.isAvailable("interstitial", null));
    }

    @Test
    public void stoppedCachingLoadsNothingMore() throws Exception {
        InterstitialAdsManager manager = start(waterfall());
        // Once caching is stopped, even an in-house ad with HTML stored afterwards is not picked
        // up within the long wait.
        WelviTo.stopCaching();
        Utilities.saveStringLocalData(activity, "providerInHouseParams_interstitial",
                new JSONArray().put(new JSONObject().put("html", "<b>house</b>")).toString());

        Thread.sleep(10500);
        Wait.until(() -> true);
        assertFalse(manager.isAvailable("interstitial", null));
    }

    @Test
    public void anEmptyWaterfallReportsAFailedLoad() throws Exception {
        // Without the in-house flag and with an empty waterfall, loading reports a failed load
        // with "No Fill".
        server.putApp(key, new JSONObject().put("interstitial", waterfall()));
        Sdk.Events events = Sdk.start(activity, key, WelviTo.MASK_INTERSTITIAL);

        Wait.until(() -> events.has("fail load interstitial No Fill"));
    }
}
