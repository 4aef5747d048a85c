/*
 * Robolectric tests of in-house ads. setUp registers an app with use_inhouse set and an RTB
 * interstitial waterfall, plus one house ad whose url and store_id use the test's own package and
 * whose click_id is click-7. A first SDK start fetches the house ads and saves them as local data
 * under providerInHouseParams_ plus the format. A later start, or local data seeded by the test,
 * makes the in-house provider load first. A click opens the ad's url and keeps its click_id until
 * the next credentials request sends it.
 */
package co.welvito.ads.inhouse;

import static co.welvito.testing.Sdk.network;
import static co.welvito.testing.Sdk.waterfall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import co.welvito.ads.mediation.WelviTo;
import co.welvito.ads.mediation.common.Utilities;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InHouseTest {

    private final String key = "inhouse-" + System.nanoTime();
    private final AdServer server = AdServer.get();
    private Activity activity;
    private JSONArray houseAds;

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        houseAds = new JSONArray().put(new JSONObject().put("html", "<b>our other app</b>")
                .put("url", "market://details?id=" + activity.getPackageName())
                .put("store_id", activity.getPackageName()).put("click_id", "click-7"));
        server.putApp(key, new JSONObject().put("use_inhouse", true)
                .put("interstitial", waterfall(network(10, "RTB"))));
        server.putInHouseAds(key, "interstitial", houseAds);
    }

    @After
    public void tearDown() {
        Sdk.reset();
    }

    /**
     * Resets and starts again with the interstitial mask, so the new start reads what the previous
     * one saved locally.
     */
    private Sdk.Events restart() {
        Sdk.reset();
        return Sdk.start(activity, key, WelviTo.MASK_INTERSTITIAL);
    }



    @Test
    public void keptInHouseAdsHeadTheWaterfallAndAClickIsSentOnceAsClickId() throws Exception {
        Sdk.start(activity, key, WelviTo.MASK_INTERSTITIAL);
        // The first start only fetches and stores house ads, so the test waits for the saved local
        // data before checking the fetch call.
        Wait.until(() -> Utilities.readStringLocalData(activity, "providerInHouseParams_interstitial") != null);
        AdServer.Call fetch = server.calls("inhouse", key).get(0);
        assertEquals("interstitial", fetch.param("format"));
        // Consent is reported as 1 here; under GDPR with consent withheld, the same parameter is
        // 0.
        assertEquals("1", fetch.param("gdpr_consent"));

        Sdk.Events events = restart();
        Wait.until(() -> events.has("first interstitial InHouse"));
        // A null zone is accepted, and the in-house interstitial is shown as a Dialog rather than
        // as an activity.
        WelviTo.showInterstitialAdForZone(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Wait.until(() -> events.has("started interstitial InHouse"));

        // Touching the WebView counts as a click: the ad's url is started as an activity and
        // click-7 is stored as the pending click id.
        Views.touch(Views.find(dialog.getWindow().getDecorView(), WebView.class));
        Wait.until(() -> events.has("clicked interstitial InHouse"));
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("click-7", Utilities.getInHouseClickId(activity));

        dialog.getWindow().getDecorView().findViewWithTag(InterstitialAd.TAG_CLOSE).performClick();
        Wait.until(() -> events.has("closed interstitial InHouse"));
        // No ad request reached the server, so the shown ad came from the house list without an
        // RTB load.
        assertTrue(server.calls("ad", key).isEmpty());

        // The next start sends the stored click id with its credentials request and clears it. The
        // start after that sends none, so each click is reported once.
        restart();
        List<AdServer.Call> loads = server.calls("credentials", key);
        assertEquals("click-7", loads.get(loads.size() - 1).param("click_id"));
        assertNull(Utilities.getInHouseClickId(activity));
        restart();
        loads = server.calls("credentials", key);
        assertNull(loads.get(loads.size() - 1).param("click_id"));
    }

    @Test
    public void underGdprWithoutConsentNoClickIsRecorded() throws Exception {
        // GDPR applies and consent is withheld, so the click event still fires but no click id is
        // stored.
        server.putApp(key, new JSONObject().put("use_inhouse", true).put("isGDPR_applicable", true)
                .put("interstitial", waterfall(network(10, "RTB"))));
        // Seeding the local data lets the first start load the house ad without waiting for a
        // fetch.
        Utilities.saveStringLocalData(activity, "providerInHouseParams_interstitial", houseAds.toString());
        WelviTo.setUserConsent(false);
        Sdk.Events events = Sdk.start(activity, key, WelviTo.MASK_INTERSTITIAL);
        Wait.until(() -> events.has("first interstitial InHouse") && !server.calls("inhouse", key).isEmpty());
        assertEquals("0", server.calls("inhouse", key).get(0).param("gdpr_consent"));

        WelviTo.showInterstitialAd(WelviTo.INTERSTITIAL);
        Views.touch(Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class));
        Wait.until(() -> events.has("clicked interstitial InHouse"));
        assertNull(Utilities.getInHouseClickId(activity));
    }

    @Test
    public void hideInterstitialDismissesAShownInHouseAd() throws Exception {
        Utilities.saveStringLocalData(activity, "providerInHouseParams_interstitial", houseAds.toString());
        Sdk.Events events = Sdk.start(activity, key, WelviTo.MASK_INTERSTITIAL);
        Wait.until(() -> events.has("first interstitial InHouse"));
        WelviTo.showInterstitialAd(WelviTo.INTERSTITIAL);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        WelviTo.hideInterstitial();
        // Checked right after the call: hideInterstitial dismisses the dialog synchronously, while
        // the close event arrives later.
        assertFalse(dialog.isShowing());
        Wait.until(() -> events.has("closed interstitial InHouse"));
    }

    /** Records the events of an in-house ad. */
    static final class Events implements InterstitialAdEventListener {
        /**
         * Synchronized since the ad's callbacks may arrive on a thread other than the one polling
         * the list.
         */
        final List<String> list = Collections.synchronizedList(new ArrayList<>());

        public void onAdLoadSuccess(int adIndex) { list.add("load " + adIndex); }
        public void onAdLoadFailure(String error) { list.add("fail " + error); }
        public void onAdShow() { list.add("show"); }
        public void onAdShowFailed() { list.add("show failed"); }
        public void onAdClick() { list.add("click"); }
        public void onAdClose() { list.add("close"); }
        public void onAdRewardComplete() { list.add("reward"); }
    }

    @Test
    public void anAdWithoutHtmlFailsAndAFinishingActivityCannotShow() throws Exception {
        // The stored reward list starts with an entry that lacks html. load reports index 1, so
        // that entry is skipped and the complete house ad is used.
        Utilities.saveStringLocalData(activity, "providerInHouseParams_reward", new JSONArray()
                .put(new JSONObject().put("url", "market://x")).put(houseAds.get(0)).toString());
        Events rewarded = new Events();
        InterstitialAd ad = new InterstitialAd(activity, "reward", rewarded);
        Wait.until(() -> !rewarded.list.isEmpty());
        assertEquals("load 1", rewarded.list.get(0));
        ad.showAd();
        ShadowDialog.getLatestDialog().dismiss();
        Wait.until(() -> rewarded.list.contains("close"));
        // Dismissing the shown reward ad yields show, reward and close, in that order.
        assertEquals(List.of("load 1", "show", "reward", "close"), rewarded.list);

        Events none = new Events();
        // Nothing is stored for video, so loading fails with a message naming the format.
        new InterstitialAd(activity, "video", none);
        Wait.until(() -> !none.list.isEmpty());
        assertEquals("fail No in-house video ad", none.list.get(0));

        Events late = new Events();
        InterstitialAd lateAd = new InterstitialAd(activity, "reward", late);
        // With the activity finishing, showAd reports show failed at once, which is checked
        // without waiting.
        activity.finish();
        lateAd.showAd();
        assertTrue(late.list.contains("show failed"));
    }

    @Test
    public void aWaterfallWhoseOnlyAdCannotLoadReportsAFailedLoad() throws Exception {
        // waterfall() with no arguments gives no networks, and the only house ad lacks html, so
        // nothing can fill; the wait allows 15000 ms.
        server.putApp(key, new JSONObject().put("use_inhouse", true).put("interstitial", waterfall()));
        Utilities.saveStringLocalData(activity, "providerInHouseParams_interstitial",
                new JSONArray().put(new JSONObject().put("url", "market://x")).toString());
        Sdk.Events events = Sdk.start(activity, key, WelviTo.MASK_INTERSTITIAL);

        Wait.until(15000, () -> events.has("fail load interstitial No Fill"));
        // The in-house network config is registered even though its single ad never loaded.
        assertNotNull(WelviTo.getMediationContext().getAdNetworkConfig("InHouse", "interstitial"));
    }
}
