package co.welvito.testing;

import android.app.Activity;

import androidx.annotation.NonNull;

import co.welvito.ads.mediation.WelviTo;
import co.welvito.ads.mediation.WelviToInitializationListener;
import co.welvito.ads.mediation.interstitialads.InterstitialListener;
import co.welvito.stubs.AdServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Server data and event recorders for tests that start the SDK as an app does. */
public final class Sdk {
    private Sdk() {
    }

    /** A network of a waterfall, with its credentials as name/value pairs. */
    public static JSONObject network(int id, String name, String... credentials) throws JSONException {
        JSONObject creds = new JSONObject();
        for (int i = 0; i + 1 < credentials.length; i += 2) creds.put(credentials[i], credentials[i + 1]);
        return new JSONObject().put("id", id).put("name", name).put("credentials", creds);
    }

    /** A format's waterfall of the given networks. */
    public static JSONObject waterfall(JSONObject... networks) throws JSONException {
        JSONArray providers = new JSONArray();
        for (JSONObject network : networks) providers.put(network);
        return new JSONObject().put("providers", providers);
    }

    /** Records initialization and interstitial events as text. */
    public static final class Events implements WelviToInitializationListener, InterstitialListener {
        public final List<String> list = Collections.synchronizedList(new ArrayList<>());
        public boolean forceShow;

        public void onInitializationSuccess(int adTypeMask) { list.add("init ok " + adTypeMask); }
        public void onInitializationFail(int adTypeMask) { list.add("init fail " + adTypeMask); }
        public void onFirstInterstitialLoad(String adType, String provider) { list.add("first " + adType + " " + provider); }
        public void onInterstitialStarted(String adType, String provider) { list.add("started " + adType + " " + provider); }
        public void onInterstitialClicked(String adType, String provider) { list.add("clicked " + adType + " " + provider); }
        public void onInterstitialClosed(String adType, String provider) { list.add("closed " + adType + " " + provider); }
        public void onInterstitialFailLoad(String adType, String reason) { list.add("fail load " + adType + " " + reason); }
        public boolean onInterstitialFailedToShow(String adType) { list.add("failed to show " + adType); return forceShow; }
        public void onRewardedCompleted(String provider, String name, String value) { list.add("reward " + provider + " " + value + " " + name); }

        public boolean has(String event) {
            return list.contains(event);
        }
    }

    /** Starts the SDK for the key and waits until it reports. */
    public static Events start(@NonNull Activity activity, String key, int mask) {
        Events events = new Events();
        WelviTo.addInitializationListener(events);
        WelviTo.setInterstitialListener(events);
        WelviTo.initializeSDK(activity, key, mask);
        Wait.until(() -> !events.list.isEmpty());
        return events;
    }

    /** Puts the SDK back as it is before any call, for the next test. */
    public static void reset() {
        WelviTo.destroy();
        WelviTo.setTestMode(false);
        WelviTo.setUserConsent(true);
        AdServer.get().clearCalls();
    }
}
