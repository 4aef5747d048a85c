/*
 * Robolectric tests of the audio ad lifecycle. setUp registers an app under a fresh key on the
 * stub server, with an audio waterfall and an image waterfall. Each test starts the SDK with a
 * chosen mask, drives an AudioAd and checks the listener's event strings, which are awaited with
 * Wait.until; playback time is advanced by idling the main looper. The record-audio permission
 * must be added to the package's requested permissions before a load is expected to succeed.
 */
package co.welvito.ads.audio;

import static co.welvito.testing.Sdk.network;
import static co.welvito.testing.Sdk.waterfall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import co.welvito.ads.mediation.WelviTo;
import co.welvito.ads.rtb.AudioAd;
import co.welvito.stubs.AdServer;
import co.welvito.testing.Sdk;
import co.welvito.testing.Wait;

import java.time.Duration;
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
public class AudioAdManagerTest {

    /**
     * nanoTime makes the key differ per test, so apps registered on the instance from
     * AdServer.get() don't mix.
     */
    private final String key = "audio-" + System.nanoTime();
    private Activity activity;
    /**
     * Synchronized because listener callbacks and Wait.until polling can run on different threads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final AudioAd.AudioAdListener listener = new AudioAd.AudioAdListener() {
        public void onLoadSuccess() { events.add("loaded"); }
        public void onLoadFailed() { events.add("failed"); }
        public void onAudioAdStart() { events.add("started"); }
        public void onAudioAdComplete() { events.add("complete"); }
    };

    @Before
    public void setUp() throws Exception {
        Sdk.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdServer.get().putApp(key, new JSONObject()
                .put("audio", waterfall(network(40, "Instreamatic", "slotId", "7", "region", "0")))
                .put("image", waterfall(network(10, "RTB"))));
    }

    @After
    public void tearDown() {
        Sdk.reset();
    }

    /**
     * Copies the fixed-length requestedPermissions array into a list, appends RECORD_AUDIO and
     * writes the array back into the shadow package info, where the SDK sees it as requested.
     */
    private void grantRecordAudio() {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        List<String> permissions = new ArrayList<>(List.of(info.requestedPermissions));
        permissions.add(Manifest.permission.RECORD_AUDIO);
        info.requestedPermissions = permissions.toArray(new String[0]);
    }

    /**
     * Advances the main looper's simulated clock by millis and runs whatever falls due, so
     * playback moves without real waiting.
     */
    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void anAudioAdLoadsPlaysPausesAndCompletes() {
        grantRecordAudio();
        Sdk.start(activity, key, WelviTo.MASK_AUDIO);
        AudioAd ad = AudioAdManager.createAudioAd(activity);
        ad.setListener(listener);

        assertTrue(ad.load());
        Wait.until(() -> events.contains("loaded"));
        assertTrue(ad.play());
        Wait.until(() -> events.contains("started"));
        assertTrue(ad.isPlaying());
        // The ad is paused after 400 ms of play. The next 2000 ms of idling must not complete it,
        // but 700 ms more after resuming does, which shows the pause really stops progress.
        play(400);
        assertTrue(ad.pause());
        assertFalse(ad.isPlaying());
        play(2000);
        assertFalse(events.contains("complete"));
        ad.play();
        play(700);
        // Exact order and count: one load, one start, one completion and no failure.
        assertEquals(List.of("loaded", "started", "complete"), events);
        assertFalse("the ended ad is released", ad.play());
    }

    @Test
    public void aSkippedAdCompletesAndWithoutTheMicrophoneNothingLoads() {
        grantRecordAudio();
        Sdk.start(activity, key, WelviTo.MASK_AUDIO);
        AudioAd ad = AudioAdManager.createAudioAd(activity);
        ad.setListener(listener);
        ad.load();
        Wait.until(() -> events.contains("loaded"));
        ad.play();
        // skip on a playing ad returns true and ends it with the same complete event as a natural
        // end.
        assertTrue(ad.skip());
        Wait.until(() -> events.contains("complete"));

        // Replaces the requested permissions with a list that lacks RECORD_AUDIO, after which load
        // refuses at once and returns false.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .requestedPermissions = new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
        assertFalse(AudioAdManager.createAudioAd(activity).load());
    }

    @Test
    public void withoutAnAdTheLoadFails() throws Exception {
        AdServer.get().putApp(key, new JSONObject()
                .put("audio", waterfall(network(40, "Instreamatic", "slotId", "0", "region", "1"))));
        grantRecordAudio();
        Sdk.start(activity, key, WelviTo.MASK_AUDIO);
        // The ad is built directly with the audio network's credentials from the running mediation
        // context. load still returns true, the missing ad arrives later as failed, and skip then
        // returns false.
        AudioAd ad = new AudioAd(activity, key, WelviTo.getMediationContext()
                .getAdNetworkConfig("Instreamatic", "audio").getCredentials(), listener, null);
        assertTrue(ad.load());
        Wait.until(() -> events.contains("failed"));
        assertFalse(ad.skip());
    }

    @Test
    public void beforeInitOrWithoutTheAudioNetworkNoAdIsMade() {
        try {
            AudioAdManager.createAudioAd(activity);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("SDK not initialized", e.getMessage());
        }
        // MASK_IMAGE leaves the audio format out even though the app has an audio waterfall, so
        // creation fails with a different message than before init.
        Sdk.start(activity, key, WelviTo.MASK_IMAGE);
        try {
            AudioAdManager.createAudioAd(activity);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("SDK configured incorrectly", e.getMessage());
        }
    }
}
