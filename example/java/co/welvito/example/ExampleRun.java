package co.welvito.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import co.welvito.ads.rtb.AdActivity;
import co.welvito.stubs.AdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the example app under Robolectric against the stand-in ad server, with a waterfall and
 * ads of its own, and lets it run: `mvn -q test -Dtest=ExampleRun`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private static JSONObject rtb() throws Exception {
        return new JSONObject().put("providers", new JSONArray().put(new JSONObject().put("id", 10).put("name", "RTB")));
    }

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.get();
        String key = ExampleActivity.SDK_KEY;
        server.putApp(key, new JSONObject().put("image", rtb()).put("banner", rtb())
                .put("native", new JSONObject().put("providers", new JSONArray()
                        .put(new JSONObject().put("id", 10).put("name", "RTB"))
                        .put(new JSONObject().put("id", 21).put("name", "MyTarget")
                                .put("credentials", new JSONObject().put("SLOT_ID", "4242")))))
                .put("audio", new JSONObject().put("providers", new JSONArray().put(new JSONObject().put("id", 40)
                        .put("name", "Instreamatic").put("credentials", new JSONObject().put("slotId", "7").put("region", "0"))))));
        server.putAd(key, "image", new JSONObject().put("html", "<h1>Example image ad</h1>").put("provider_id", 1));
        server.putAd(key, "banner", new JSONObject().put("html", "<b>Example banner</b>").put("provider_id", 2));
        server.putAd(key, "native", new JSONObject().put("html", new JSONObject().put("title", "Example native ad").toString()));

        // The device has granted the microphone, which voice ads need.
        PackageInfo info = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.RECORD_AUDIO};

        ActivityController<ExampleActivity> app = Robolectric.buildActivity(ExampleActivity.class).setup();
        Intent shown = null;
        for (int i = 0; i < 150 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = shadowOf(app.get()).getNextStartedActivity();
            Thread.sleep(20);
        }
        if (shown != null && AdActivity.class.getName().equals(shown.getComponent().getClassName())) {
            ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, shown).setup();
            ad.get().onBackPressed();
        }
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        app.pause().stop().destroy();
    }
}
