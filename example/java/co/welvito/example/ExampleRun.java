/*
 * Runs the example screen from start to end in a single Robolectric test. The stub AdServer is
 * filled first with the app config, which holds the per-format waterfalls and the in-house flag,
 * along with the ads it serves and one in-house interstitial. The package's permissions are then
 * set. On each of three starts the test builds the activity through its lifecycle and lets use()
 * act as the user for about three seconds. It then prints the click_id that the latest credentials
 * request carried and tears down both the activity and the SDK, so the next start initializes
 * again against the same server.
 */
package co.welvito.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import co.welvito.ads.mediation.WelviTo;
import co.welvito.ads.rtb.AdActivity;
import co.welvito.stubs.AdServer;
import co.welvito.testing.Views;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the example app under Robolectric against the stand-in ad server, with a waterfall and
 * ads of its own, three times, as a user who closes the image ad and clicks the in-house one, which
 * the app then hides:
 * `mvn -q test -Dtest=ExampleRun`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * Wraps the networks in the given order as {"providers":[...]}; for example, waterfall(rtb)
     * gives {"providers":[{"id":10,"name":"RTB","credentials":{}}]}.
     */
    private static JSONObject waterfall(JSONObject... networks) throws Exception {
        JSONArray providers = new JSONArray();
        for (JSONObject network : networks) providers.put(network);
        return new JSONObject().put("providers", providers);
    }

    /**
     * A single waterfall entry, holding its numeric id, the network name and that network's own
     * credentials object.
     */
    private static JSONObject network(int id, String name, JSONObject credentials) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("credentials", credentials);
    }

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.get();
        String key = ExampleActivity.SDK_KEY;
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        JSONObject rtb = network(10, "RTB", new JSONObject());
        // use_inhouse turns on in-house ads. RTB (id 10) alone serves image, banner and
        // interstitial, native falls through RTB, then MyTarget, then StartApp, and audio has only
        // Instreamatic.
        server.putApp(key, new JSONObject().put("use_inhouse", true)
                .put("image", waterfall(rtb)).put("banner", waterfall(rtb)).put("interstitial", waterfall(rtb))
                .put("native", waterfall(rtb, network(21, "MyTarget", new JSONObject().put("SLOT_ID", "4242")),
                        network(5, "StartApp", new JSONObject().put("appId", "2025").put("developerId", "example-dev"))))
                .put("audio", waterfall(network(40, "Instreamatic", new JSONObject().put("slotId", "7").put("region", "0")))));
        server.putAd(key, "image", new JSONObject().put("html", "<h1>Example image ad</h1>").put("provider_id", 1));
        server.putAd(key, "banner", new JSONObject().put("html", "<b>Example banner</b>").put("provider_id", 2));
        // The native ad's html value is itself a JSON string holding a title, not markup.
        server.putAd(key, "native", new JSONObject().put("html", new JSONObject().put("title", "Example native ad").toString()));
        // The in-house ad's store_id is this app's own package and its url opens that package's
        // store page; click_id is the value a click can record.
        server.putInHouseAds(key, "interstitial", new JSONArray().put(new JSONObject()
                .put("html", "<h1>Our other app</h1>").put("url", "market://details?id=" + packageName)
                .put("store_id", packageName).put("click_id", "example-click")));

        // The device has granted the microphone, which voice ads need.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(packageName);
        // Replaces the package's requested-permission list, so RECORD_AUDIO sits beside the two
        // network permissions.
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.RECORD_AUDIO};

        for (int start = 1; start <= 3; start++) {
            ExampleActivity.print("--- app start " + start + " ---");
            // setup() takes the activity through create, start and resume, so onCreate and
            // initializeSDK run here.
            ActivityController<ExampleActivity> app = Robolectric.buildActivity(ExampleActivity.class).setup();
            use(app.get());
            List<AdServer.Call> loads = server.calls("credentials", key);
            // Uses the last, and so newest, credentials call made for this key; this throws if no
            // such call was made.
            ExampleActivity.print("click_id sent with the waterfall request: " + loads.get(loads.size() - 1).param("click_id"));
            app.pause().stop().destroy();
            // Tears down the SDK as well, so each start initializes it again; the stub server
            // keeps its state across starts.
            WelviTo.destroy();
        }
    }

    /** Lets the app run for a while, closing the image ad and clicking the in-house one, which the app hides. */
    private static void use(ExampleActivity app) throws Exception {
        Dialog handled = null;
        // 150 rounds of 20 ms give about 3 s of looper time. idleFor runs the main-looper tasks
        // due in each slice, and the real sleep gives background threads time to answer.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            // A started AdActivity is the image ad, which is built from the captured intent and
            // closed with back. Other started intents, such as a store page opened by a click, are
            // taken off the queue and ignored.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && AdActivity.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildActivity(AdActivity.class, started).setup().get().onBackPressed();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // handled holds the dialog already acted on, so each newly shown dialog is touched and
            // hidden only once.
            if (dialog != null && dialog != handled && dialog.isShowing()) {
                handled = dialog;
                // Touching the WebView counts as a click on the in-house ad, since InterstitialAd
                // treats ACTION_DOWN as one; hideInterstitial then takes the ad off the screen.
                Views.touch(Views.find(dialog.getWindow().getDecorView(), WebView.class));
                ExampleActivity.print("the app hides the ad on screen");
                WelviTo.hideInterstitial();
            }
        }
    }
}
