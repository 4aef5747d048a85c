/*
 * Fans one initialization callback out to many listeners. Adapters register on the shared instance
 * through addListener. When onInitializationFinished fires, each registered listener is called
 * once and the list is emptied.
 */
package co.welvito.ads.mediation.mopub;

import androidx.annotation.NonNull;

import com.mopub.common.SdkInitializationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The one listener MoPub's initialization is started with: the adapters that wait for it
 * register here and all hear when it finishes.
 */
public final class MoPubSingleSdkInitializationListener implements SdkInitializationListener {
    private static final MoPubSingleSdkInitializationListener instance = new MoPubSingleSdkInitializationListener();
    private final List<SdkInitializationListener> listeners = new ArrayList<>();

    private MoPubSingleSdkInitializationListener() {
    }

    @NonNull
    public static MoPubSingleSdkInitializationListener getInstance() {
        return instance;
    }

    public synchronized void addListener(@NonNull SdkInitializationListener listener) {
        // Adding the same listener twice keeps a single entry, so it is called only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onInitializationFinished() {
        List<SdkInitializationListener> waiting;
        synchronized (this) {
            // Copying and clearing under the lock lets the callbacks run unlocked. A listener
            // added afterwards waits for the next finish call.
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (SdkInitializationListener listener : waiting) {
            listener.onInitializationFinished();
        }
    }
}
