/*
 * Starts the ad SDK from onCreate and turns each event it reports into a line on standard output
 * through print. The two banner containers, the interstitial listener and the initialization
 * listener are all set up before initializeSDK is called. Everything that needs a started SDK,
 * which is the image ad, the native ads and the audio ad, runs from onInitializationSuccess.
 * onPause and onResume pass the activity's lifecycle on to the SDK.
 */
package co.welvito.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import co.welvito.ads.R;
import co.welvito.ads.audio.AudioAdManager;
import co.welvito.ads.mediation.WelviTo;
import co.welvito.ads.mediation.WelviToInitializationListener;
import co.welvito.ads.mediation.adbanner.AdSize;
import co.welvito.ads.mediation.adbanner.BannerAdContainer;
import co.welvito.ads.mediation.adbanner.BannerListener;
import co.welvito.ads.mediation.interstitialads.DefaultInterstitialListener;
import co.welvito.ads.mediation.nativeads.NativeAd;
import co.welvito.ads.mediation.nativeads.WelviToNative;
import co.welvito.ads.rtb.AudioAd;

import java.util.List;

/**
 * A host app's screen: it starts the SDK, shows a banner from its layout and one made in code,
 * shows an image ad, loads native ads and plays an audio ad, shows an interstitial ad as soon as one
 * has loaded (the app's in-house ads, from its second start on), and prints what the SDK reports.
 */
public class ExampleActivity extends Activity {

    /**
     * The key given to initializeSDK; ExampleRun registers its server config and ads under this
     * same value, so the two must match.
     */
    public static final String SDK_KEY = "example-key";

    /**
     * Prefixes each line with "[example]" so these lines can be picked out from other output on
     * standard out.
     */
    static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example);

        // Each banner gets its own named listener so their events can be told apart in the output;
        // the one built in code is sized 300x250 before it is added to the root layout.
        BannerAdContainer fromLayout = findViewById(R.id.example_banner);
        fromLayout.setBannerListener(new PrintingBannerListener("layout banner"));
        BannerAdContainer inCode = new BannerAdContainer(this);
        inCode.setSize(AdSize.BANNER_300x250);
        inCode.setBannerListener(new PrintingBannerListener("code banner"));
        ((LinearLayout) findViewById(R.id.example_root)).addView(inCode);

        // Set before initializeSDK so the listener is in place when interstitial events begin.
        WelviTo.setInterstitialListener(new DefaultInterstitialListener() {
            public void onFirstInterstitialLoad(String adType, String provider) {
                print(adType + " ad loaded by " + provider);
                // Only the INTERSTITIAL type is shown as soon as it loads; the IMAGE ad is shown
                // from onInitializationSuccess instead.
                if (WelviTo.INTERSTITIAL.equals(adType)) WelviTo.showInterstitialAd(WelviTo.INTERSTITIAL);
            }
            public void onInterstitialStarted(String adType, String provider) { print(adType + " ad shown by " + provider); }
            public void onInterstitialClicked(String adType, String provider) { print(adType + " ad clicked"); }
            public void onInterstitialClosed(String adType, String provider) { print(adType + " ad closed"); }
            public void onInterstitialFailLoad(String adType, String reason) { print(adType + " ads failed: " + reason); }
            public boolean onInterstitialFailedToShow(String adType) { print(adType + " ad could not be shown"); return false; }
        });
        WelviTo.addInitializationListener(new WelviToInitializationListener() {
            @Override
            public void onInitializationSuccess(int adTypeMask) {
                // Runs only after a successful start, so each call below can count on an
                // initialized SDK.
                print("SDK initialized: " + WelviTo.isSDKInitialized());
                print("image ad available: " + WelviTo.isAvailableAd(WelviTo.IMAGE));
                // Shown straight away, without acting on the availability printed above.
                WelviTo.showInterstitialAd(WelviTo.IMAGE);
                WelviTo.loadNativeAd(ExampleActivity.this, 3, false, false, new WelviToNative.AdLoadListener() {
                    @Override
                    public void onAdLoaded(List<NativeAd> ads) {
                        for (NativeAd ad : ads) print("native ad: " + ad.getTitle());
                    }

                    @Override
                    public void onAdLoadFailed(String error) {
                        print("native ads failed: " + error);
                    }
                });
                playAudioAd();
            }

            @Override
            public void onInitializationFail(int adTypeMask) {
                print("SDK failed to initialize");
            }
        });
        // The mask is the bitwise OR of five format flags, so image, native, banner, audio and
        // interstitial ads are all started by this one call.
        WelviTo.initializeSDK(this, SDK_KEY, WelviTo.MASK_IMAGE | WelviTo.MASK_NATIVE | WelviTo.MASK_BANNER
                | WelviTo.MASK_AUDIO | WelviTo.MASK_INTERSTITIAL);
    }

    private void playAudioAd() {
        // audioAd is final so the listener below can call play() and isPlaying() on it.
        final AudioAd audioAd = AudioAdManager.createAudioAd(this);
        // The listener is attached before load() so its callbacks are in place when the load
        // finishes; playback starts only from onLoadSuccess.
        audioAd.setListener(new AudioAd.AudioAdListener() {
            public void onLoadSuccess() { print("audio ad loaded"); audioAd.play(); }
            public void onLoadFailed() { print("audio ad failed"); }
            public void onAudioAdStart() { print("audio ad playing: " + audioAd.isPlaying()); }
            public void onAudioAdComplete() { print("audio ad complete"); }
        });
        print("audio ad loading: " + audioAd.load());
    }

    @Override
    protected void onPause() {
        // The SDK is told before the activity pauses and, on resume, only after super.onResume, so
        // its two calls bracket the time the activity is in the foreground.
        WelviTo.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WelviTo.onResume(this);
    }

    /**
     * Sends each banner event to print, prefixed with the banner's name.
     */
    private static final class PrintingBannerListener implements BannerListener {
        private final String name;

        PrintingBannerListener(String name) {
            this.name = name;
        }

        public void onBannerLoad() { print(name + " loaded"); }
        public void onBannerFailedToLoadProvider(String networkName) { print(name + ": " + networkName + " failed"); }
        public void onBannerFailedToLoad() { print(name + " failed"); }
        public void onBannerClicked() { print(name + " clicked"); }
    }
}
