/*
 * Requests credentials for a mask of ad types from the mediation web service and reports the
 * parsed result to registered listeners. If the device is offline, loadCredentials does not send a
 * request; it schedules another attempt through tryReload instead. A valid response with an OK
 * status is saved raw in local data and then delivered. On a web-service error a retry is
 * scheduled, and the last saved response, if any, is delivered in its place. The volatile flag
 * shouldTryToReload links the request path to the retry task: starting a real request clears it,
 * so a pending retry then does nothing.
 */
package co.welvito.ads.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.WebServiceCallback;
import co.welvito.ads.base.WebServiceError;
import co.welvito.common.TypeConverter;
import co.welvito.common.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
public class CredentialsService {
    /**
     * Delay, in seconds, before each scheduled reload runs.
     */
    private static final int TIMEOUT_SEC = 10;
    /**
     * Local-data key under which the raw JSON of the last OK response is saved and later read back
     * as a fallback.
     */
    private static final String PROVIDER_PARAMS = "providerParams";

    @NonNull
    private final MediationWebService mediationWebService;
    @NonNull
    private final List<OnCredentialsLoadListener> listeners = new ArrayList<>();
    /**
     * Held weakly so the service does not keep the Context alive. Each use checks for null and
     * falls back to something else.
     */
    @NonNull
    private WeakReference<Context> contextRef;
    private ScheduledExecutorService worker;
    private ScheduledFuture future;
    /**
     * Written by the request and error paths and read by the retry task on the executor thread;
     * true means a pending retry should call loadCredentials again.
     */
    private volatile boolean shouldTryToReload;

    public CredentialsService(@NonNull Context context,
                              @NonNull MediationWebService mediationWebService) {
        this.contextRef = new WeakReference<>(context);
        this.mediationWebService = mediationWebService;
    }

    public void loadCredentials(int adTypeMask) {
        Context context = contextRef.get();
        // A null context skips the connectivity check and goes straight to the request.
        if (context != null && !Utilities.isNetworkConnected(context)) {
            shouldTryToReload = true;
            tryReload(adTypeMask);
            return;
        }
        // Clearing the flag before the request makes any retry that is already scheduled do
        // nothing when it fires.
        shouldTryToReload = false;
        CredentialsRequest request =
                new CredentialsRequest(TypeConverter.getTypesFromMask(adTypeMask), getOpenDate(), getClickId());
        mediationWebService.getCredentialsRaw(request, new WebServiceCallback<String>() {
            @Override
            public void onSuccess(@NonNull String response) {
                doOnSuccess(response);
            }

            @Override
            public void onError(@NonNull WebServiceError error) {
                doOnError(adTypeMask, error);
            }
        });
    }

    /**
     * At most one retry is pending at a time: while future is set, further calls return without
     * scheduling. The single-thread executor is created on first use and shut down when its retry
     * runs.
     */
    private synchronized void tryReload(final int adTypeMask) {
        if (worker == null) {
            worker = Executors.newSingleThreadScheduledExecutor();
        }
        if (future != null) {
            return;
        }
        future = worker.schedule(new Runnable() {
            @Override
            public void run() {
                // Clearing future and worker first lets the loadCredentials call below schedule a
                // fresh retry through tryReload; if future were still set, that call would return
                // without scheduling anything.
                synchronized (CredentialsService.this) {
                    future = null;
                    worker.shutdown();
                    worker = null;
                }
                // When started from here, loadCredentials runs on the executor thread.
                if (shouldTryToReload) {
                    loadCredentials(adTypeMask);
                }
            }
        }, TIMEOUT_SEC, TimeUnit.SECONDS);
    }

    private void doOnSuccess(@NonNull String response) {
        CredentialsResponse credentialsResponse =
                new CredentialsJsonStringDeserialization().deserialize(response);
        if (credentialsResponse == null) {
            notifyListenersOnLoadFailed("Response is not valid");
            return;
        }
        // Only an OK response is saved and delivered. Any other status is passed to listeners as
        // the failure text; it is not saved and no retry is scheduled.
        if (credentialsResponse.isStatusOk()) {
            Context context = contextRef.get();
            if (context != null) {
                Utilities.saveStringLocalData(context, PROVIDER_PARAMS, response);
            }
            notifyListenersOnLoaded(credentialsResponse);
        } else {
            notifyListenersOnLoadFailed(credentialsResponse.getStatus());
        }
    }

    private void doOnError(int adTypeMask, @NonNull WebServiceError error) {
        // The retry is scheduled before the cache fallback runs, so listeners can receive the
        // saved response now and another result when the retry completes.
        shouldTryToReload = true;
        tryReload(adTypeMask);
        Context context = contextRef.get();
        if (context == null) {
            notifyListenersOnLoadFailed("Initialization error");
        } else {
            String jsonString = Utilities.readStringLocalData(context, PROVIDER_PARAMS);
            CredentialsResponse credentialsResponse =
                    new CredentialsJsonStringDeserialization().deserialize(jsonString);
            // Listeners get a failure when the saved text does not deserialize to a response.
            if (credentialsResponse == null) {
                notifyListenersOnLoadFailed("No params in cache");
                return;
            }
            notifyListenersOnLoaded(credentialsResponse);
        }
    }

    /**
     * Falls back to the current time when the context is gone.
     */
    private Date getOpenDate() {
        Context context = contextRef.get();
        if (context == null) {
            return new Date();
        }
        return Utilities.getOpenDate(context);
    }

    @Nullable
    private String getClickId() {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        String clickId = Utilities.getInHouseClickId(context);
        // An empty click id is sent as null: "" becomes null, while "abc" is kept.
        return clickId == null || clickId.length() == 0 ? null : clickId;
    }

    public void addListener(OnCredentialsLoadListener listener) {
        // Duplicates, judged by equals, are skipped, so a listener is told once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnCredentialsLoadListener listener) {
        listeners.remove(listener);
    }

    private void notifyListenersOnLoaded(CredentialsResponse credentialsResponse) {
        for (OnCredentialsLoadListener listener : listeners) {
            listener.onCredentialsLoaded(credentialsResponse);
        }
    }

    private void notifyListenersOnLoadFailed(String error) {
        for (OnCredentialsLoadListener listener : listeners) {
            listener.onCredentialsLoadFailed(error);
        }
    }

    public interface OnCredentialsLoadListener {
        void onCredentialsLoaded(CredentialsResponse credentialsResponse);

        void onCredentialsLoadFailed(String error);
    }

}
