// Stand-in for the Instreamatic Adman SDK (outside code, not served here): the members the SDK's
// loader calls. It plays nothing, but walks an audio ad's events as the calls drive it.
package com.instreamatic.adman;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.event.EventDispatcher;
import com.instreamatic.adman.voice.AdmanVoice;

/**
 * start() finds an ad (READY) for a positive site id, none (NONE) otherwise; play() starts or
 * resumes it (STARTED the first time), and it completes after DURATION_MS of playing; skip() ends
 * it (SKIPPED). Events come on the main thread.
 */
public class Adman implements IAdman {
    public static final long DURATION_MS = 1000;

    private final AdmanRequest request;
    private final EventDispatcher dispatcher = new EventDispatcher();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable complete = () -> finish(AdmanEvent.Type.COMPLETED);
    private boolean ready;
    private boolean started;
    private boolean playing;
    private boolean finished;
    private long playedMs;
    private long playingSince;

    public Adman(Context context, AdmanRequest request) {
        this.request = request;
    }

    @Override
    public void bindModule(AdmanVoice module) {
    }

    @Override
    public EventDispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public void start() {
        handler.post(() -> {
            ready = request.siteId > 0;
            dispatch(ready ? AdmanEvent.Type.READY : AdmanEvent.Type.NONE);
        });
    }

    @Override
    public void play() {
        if (!ready || playing || finished) return;
        playing = true;
        playingSince = android.os.SystemClock.uptimeMillis();
        handler.postDelayed(complete, DURATION_MS - playedMs);
        if (!started) {
            started = true;
            dispatch(AdmanEvent.Type.STARTED);
        }
    }

    @Override
    public void pause() {
        if (!playing) return;
        playing = false;
        playedMs += android.os.SystemClock.uptimeMillis() - playingSince;
        handler.removeCallbacks(complete);
    }

    @Override
    public void skip() {
        if (started && !finished) finish(AdmanEvent.Type.SKIPPED);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    private void finish(AdmanEvent.Type type) {
        playing = false;
        finished = true;
        handler.removeCallbacks(complete);
        dispatch(type);
    }

    private void dispatch(AdmanEvent.Type type) {
        for (AdmanEvent.Listener listener : dispatcher.getListeners(AdmanEvent.TYPE)) {
            listener.onAdmanEvent(new AdmanEvent(type));
        }
    }
}
