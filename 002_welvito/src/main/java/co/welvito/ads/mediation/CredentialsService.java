/*
 * Fetches mediation credentials for a set of ad formats through MediationWebService and caches the
 * raw text of the last good reply. When a request fails, it falls back to that cached reply.
 * loadCredentials either sends the request or, when the device is offline, hands off to tryReload,
 * which schedules a retry after TIMEOUT_SEC seconds on a single-thread executor. Replies go to
 * doOnSuccess or doOnError, and both report to the optional listener. The volatile
 * shouldTryToReload flag and the synchronized worker and future fields are shared between calling
 * threads and the retry thread.
 */
package co.welvito.ads.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.WebServiceCallback;
import co.welvito.ads.base.WebServiceError;
import co.welvito.common.Utilities;
import co.welvito.toolkit.ListExt;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CredentialsService {

    /**
     * Delay in seconds before a retry runs, used both when offline and after a failed request.
     */
    private static final int TIMEOUT_SEC = 10;
    /**
     * Local storage key under which the raw JSON of the last good reply is saved and read back on
     * error.
     */
    private static final String PROVIDER_PARAMS = "providerParams";

    /**
     * Held weakly so the service does not keep the Context alive. Every use checks for null and
     * takes a fallback path.
     */
    @NonNull
    private final WeakReference<Context> contextRef;
    @NonNull
    private final MediationWebService mediationWebService;
    /**
     * Created on demand by tryReload and shut down by the retry it runs. Because tryReload returns
     * early while future is set, at most one retry is pending at a time.
     */
    private ScheduledExecutorService worker;
    private ScheduledFuture future;
    /**
     * True while a retry is wanted. It is set when offline or on error, cleared when a request is
     * actually sent, and read by the scheduled retry before it reloads.
     */
    private volatile boolean shouldTryToReload;

    public CredentialsService(@NonNull Context context,
                              @NonNull MediationWebService mediationWebService) {
        this.contextRef = new WeakReference<>(context);
        this.mediationWebService = mediationWebService;
    }

    public void loadCredentials(
            @NonNull final AdFormat[] formats,
            @Nullable final OnCredentialsLoadListener onCredentialsLoadListener) {
        Context context = contextRef.get();

        // With no Context the connectivity check is skipped and the request is sent anyway.
        if (context != null && !Utilities.isNetworkConnected(context)) {
            shouldTryToReload = true;
            tryReload(formats, onCredentialsLoadListener);
            return;
        }

        // Clearing the flag here means a retry still pending from an earlier failure will not
        // reload, unless this request also fails and sets the flag again.
        shouldTryToReload = false;
        // Only each format's name is sent, in the order the formats were given.
        List<String> formatList = ListExt.map(Arrays.asList(formats), new ListExt.Mapper<AdFormat, String>() {
            @Override
            @Nullable
            public String map(@NonNull AdFormat source) {
                return source.getName();
            }
        });
        // The open date and click id come from local data through the helpers below; a null click
        // id is left out of the query by DefaultMediationWebService.
        CredentialsRequest request = new CredentialsRequest(
                formatList.toArray(new String[0]),
                getOpenDate(),
                getClickId()
        );

        // Asks for the raw string rather than a parsed response, so the exact text can be cached
        // and parsed again later.
        mediationWebService.getCredentialsRaw(request, new WebServiceCallback<String>() {
            @Override
            public void onSuccess(@NonNull String response) {
                doOnSuccess(response, onCredentialsLoadListener);
            }

            @Override
            public void onError(@NonNull WebServiceError error) {
                doOnError(formats, error, onCredentialsLoadListener);
            }
        });
    }

    /**
     * Synchronized with the retry body so that creating, checking and clearing worker and future
     * cannot interleave. If a retry is already pending, this call adds nothing, and the pending
     * retry keeps the formats and listener it was scheduled with.
     */
    private synchronized void tryReload(@NonNull final AdFormat[] formats,
                           @Nullable final OnCredentialsLoadListener onCredentialsLoadListener) {
        if (worker == null) {
            worker = Executors.newSingleThreadScheduledExecutor();
        }

        if (future != null) {
            return;
        }

        future = worker.schedule(new Runnable() {
            @Override
            public void run() {
                // Cleared before reloading so that loadCredentials, now running on the worker
                // thread, can schedule another retry if still offline. The worker is shut down,
                // so its thread ends after this run.
                synchronized (CredentialsService.this) {
                    future = null;
                    worker.shutdown();
                    worker = null;
                }
                // The flag is read again because a loadCredentials call that reached the network
                // in the meantime clears it, which makes this retry do nothing.
                if (shouldTryToReload) loadCredentials(formats, onCredentialsLoadListener);
            }
        }, TIMEOUT_SEC, TimeUnit.SECONDS);
    }

    private void doOnSuccess(@NonNull String response,
                             @Nullable OnCredentialsLoadListener onCredentialsLoadListener) {
        // A null result means the reply could not be turned into a response.
        CredentialsResponse credentialsResponse = new CredentialsJsonStringDeserialization().deserialize(response);

        if (credentialsResponse == null) {
            if (onCredentialsLoadListener != null)
                onCredentialsLoadListener.onCredentialsLoadFailed("Response is not valid");
            return;
        }

        // A reply that parses but has a non-OK status is reported with that status as the reason
        // and is not cached.
        if (!credentialsResponse.isStatusOk()) {
            if (onCredentialsLoadListener != null)
                onCredentialsLoadListener.onCredentialsLoadFailed(credentialsResponse.getStatus());
            return;
        }

        Context context = contextRef.get();
        // Only replies that parsed and had an OK status are cached, so the fallback in doOnError
        // always reads the last good one.
        if (context != null) Utilities.saveStringLocalData(context, PROVIDER_PARAMS, response);
        if (onCredentialsLoadListener != null) onCredentialsLoadListener.onCredentialsLoaded(credentialsResponse);
    }

    private void doOnError(@NonNull AdFormat[] formats, @NonNull WebServiceError error,
                           @Nullable OnCredentialsLoadListener onCredentialsLoadListener) {
        // The retry is scheduled before falling back. So even when cached params are delivered
        // below, a fresh load follows later and may call the listener a second time.
        shouldTryToReload = true;
        tryReload(formats, onCredentialsLoadListener);
        Context context = contextRef.get();
        if (context == null) {
            if (onCredentialsLoadListener != null)
                onCredentialsLoadListener.onCredentialsLoadFailed("Initialization error");
            return;
        }

        // If what is read back does not parse into a response, the listener hears No params in
        // cache.
        String jsonString = Utilities.readStringLocalData(context, PROVIDER_PARAMS);
        CredentialsResponse credentialsResponse = new CredentialsJsonStringDeserialization().deserialize(jsonString);

        if (credentialsResponse == null) {
            if (onCredentialsLoadListener != null)
                onCredentialsLoadListener.onCredentialsLoadFailed("No params in cache");
            return;
        }

        // The cached text was stored only after its status checked OK, so it is passed on without
        // checking the status again.
        if (onCredentialsLoadListener != null) onCredentialsLoadListener.onCredentialsLoaded(credentialsResponse);
    }

    private Date getOpenDate() {
        Context context = contextRef.get();
        if (context == null) {
            // Without a Context the current time is sent as the open date.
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

        String inHouseClickId = Utilities.getInHouseClickId(context);

        // An empty id is turned into null so it is treated like an absent one and no click id
        // parameter is sent.
        if (inHouseClickId == null || inHouseClickId.length() == 0) {
            return null;
        }

        return inHouseClickId;
    }

    /**
     * An offline call reports nothing right away; the listener hears only once a later retry
     * reaches the network. A failed request with a usable cache reports onCredentialsLoaded rather
     * than a failure.
     */
    public interface OnCredentialsLoadListener {

        void onCredentialsLoaded(@NonNull CredentialsResponse credentialsResponse);

        void onCredentialsLoadFailed(@NonNull String reason);

    }

}
