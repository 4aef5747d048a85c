package co.welvito.ads.rtb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.SdkPlugin;

import java.util.Map;

/**
 * A voice audio ad of the Instreamatic network. Load it, then play, pause or skip it; the
 * listener hears of the load, the start and the end, on the main thread.
 */
public class AudioAd {

    public interface AudioAdListener {
        void onLoadSuccess();

        void onLoadFailed();

        void onAudioAdStart();

        void onAudioAdComplete();
    }

    @NonNull
    private final InstreamaticLoader loader;
    @Nullable
    private AudioAdListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param credentials the Instreamatic network's credentials (slotId, region)
     * @param listener    hears the ad's events; may be set later
     */
    public AudioAd(@NonNull Context context, @NonNull String key, @NonNull Map<String, String> credentials,
                   @Nullable AudioAdListener listener, @Nullable SdkPlugin sdkPlugin) {
        this.listener = listener;
        loader = new InstreamaticLoader(context, credentials, new InstreamaticLoader.InstreamaticLoaderListener() {
            @Override
            public void onLoadSuccess() {
                notify(l -> l.onLoadSuccess());
            }

            @Override
            public void onLoadFailed() {
                notify(l -> l.onLoadFailed());
            }

            @Override
            public void onAudioAdStart() {
                notify(l -> l.onAudioAdStart());
            }

            @Override
            public void onAudioAdComplete() {
                notify(l -> l.onAudioAdComplete());
            }

            private void notify(final java.util.function.Consumer<AudioAdListener> event) {
                mainHandler.post(() -> {
                    if (AudioAd.this.listener != null) event.accept(AudioAd.this.listener);
                });
            }
        });
    }

    public void setListener(@Nullable AudioAdListener listener) {
        this.listener = listener;
    }

    /**
     * Starts loading; false when it cannot start (no Adman SDK, no RECORD_AUDIO permission).
     */
    public boolean load() {
        return loader.load();
    }

    public boolean play() {
        return loader.play();
    }

    public boolean pause() {
        return loader.pause();
    }

    public boolean skip() {
        return loader.skip();
    }

    public boolean isPlaying() {
        return loader.isPlaying();
    }

    public void destroy() {
        loader.destroy();
    }
}
