package co.welvito.ads.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.WebServiceCallback;
import co.welvito.ads.base.WebServiceError;
import co.welvito.ads.mediation.common.Utilities;
import co.welvito.toolkit.ListExt;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * <p>Loads credentials via a {@link MediationWebService} object.</p>
 */
public class CredentialsService {

    /**
     * {@link MediationWebService} needed to perform web service request to retrieve credentials.
     */
    @NonNull
    private final MediationWebService mediationWebService;

    /**
     * {@link Context}. Needed to get some data from the system and the application.
     */
    @NonNull
    private final WeakReference<Context> contextRef;

    /**
     * Flag, that we need to repeat request.
     */
    private volatile boolean shouldTryToReload;

    /**
     * {@link ScheduledExecutorService} that schedules repeated requests.
     */
    private ScheduledExecutorService worker;

    /** Pending {@link ScheduledFuture}. Will fire when a particular time interval passes. */
    private ScheduledFuture future;

    /** Preference key for storing provider params. */
    private static final String PROVIDER_PARAMS = "providerParams";

    /** Delay in seconds before a request is repeated. */
    private static final int TIMEOUT_SEC = 10;

    /**
     * <p>A listener for when the credentials are loaded or if credentials loading failed.</p>
     */
    public interface OnCredentialsLoadListener {

        /**
         * <p>Called when the credentials are loaded.</p>
         * @param response <p>{@link CredentialsResponse} instance, that holds data of the webservice request.</p>
         */
        void onCredentialsLoaded(@NonNull CredentialsResponse response);

        /**
         * <p>Called when the credentials loading failed.</p>
         * @param reason <p>{@link String} instance, that holds the reason for the error.</p>
         */
        void onCredentialsLoadFailed(@NonNull String reason);
    }

    /**
     * <p>Constructor of the {@link CredentialsService} class.</p>
     * @param context                 <p>{@link Context} object</p>
     * @param mediationWebService     <p>{@link MediationWebService} object</p>
     */
    public CredentialsService(@NonNull Context context,
                              @NonNull MediationWebService mediationWebService) {
        contextRef = new WeakReference<>(context);
        this.mediationWebService = mediationWebService;
    }

    /**
     * <p>Loads credentials.</p>
     * @param formats <p>{@link AdFormat} instances.<p>
     * @param onCredentialsLoadListener <p>For completion signal and result.</p>
     */
    public void loadCredentials(@NonNull AdFormat[] formats,
                               @Nullable OnCredentialsLoadListener onCredentialsLoadListener) {
        Context context = contextRef.get();
        // If the context has been collected, the network check is skipped and the request is still
        // sent; a load is deferred only when a live context reports no connection.
        if (context == null || Utilities.isNetworkConnected(context)) {
            // Clearing the flag makes any retry already scheduled do nothing when it fires.
            shouldTryToReload = false;
            final List<String> formatList = ListExt.map(Arrays.asList(formats), new ListExt.Mapper<AdFormat, String>() {
                @Nullable
                @Override
                public String map(@NonNull AdFormat source) {
                    return source.getName();
                }
            });
            // Format names keep the order of the formats array.
            CredentialsRequest request = new CredentialsRequest(formatList.toArray(new String[0]),
                                                                getOpenDate(), getClickId());
            mediationWebService.getCredentialsRaw(request, new WebServiceCallback<String>() {
                @Override
                public void onSuccess(@NonNull String result) {
                    doOnSuccess(result, onCredentialsLoadListener);
                }

                @Override
                public void onError(@NonNull WebServiceError error){
                    doOnError(formats, error, onCredentialsLoadListener);
                }
            });
        }else {
            // While offline the listener gets no callback; it hears back only after a later
            // attempt reaches the service.
            shouldTryToReload = true;
            tryReload(formats, onCredentialsLoadListener);
        }
    }

    /**
     * Schedules another load attempt after {@link #TIMEOUT_SEC} seconds, unless one is already
     * pending.
     * @param formats {@link AdFormat} array.
     * @param onCredentialsLoadListener {@link OnCredentialsLoadListener} object for completion signal
     *                                                                  and result.
     */
    private synchronized void tryReload(@NonNull final AdFormat[] formats,
                           @Nullable final OnCredentialsLoadListener onCredentialsLoadListener) {
        // The executor is created on first use and shut down when its retry runs, so its thread
        // ends; a later retry creates another.
        if (worker == null) worker = Executors.newSingleThreadScheduledExecutor();
        // At most one retry is pending; while it waits, later calls are dropped with their formats
        // and listener, and the pending retry uses the arguments it captured.
        if (future != null) return;

        future = worker.schedule(new Runnable() {
            public void run() {
                // Cleared before reloading so that a reload that fails again can schedule a new
                // retry.
                synchronized (CredentialsService.this) {
                    future = null;
                    worker.shutdown();
                    worker = null;
                }
                // Rechecks the flag, because a load started since scheduling resets it to false.
                if (shouldTryToReload) loadCredentials(formats, onCredentialsLoadListener);
            }
        }, TIMEOUT_SEC, TimeUnit.SECONDS);
    }

    /**
     * <p>Processes the provider params if everything is good.</p>
     * @param result <p>String, that holds web service remote host response.</p>
     * @param onCredentialsLoadListener <p>{@link OnCredentialsLoadListener} interface instance</p>
     */
    private void doOnSuccess(@NonNull String result,
                             @Nullable OnCredentialsLoadListener onCredentialsLoadListener) {
        // The raw string is parsed before it is cached, so PROVIDER_PARAMS only receives a
        // response that parsed and had an ok status.
        CredentialsResponse credentialsResponse =
                new CredentialsJsonStringDeserialization().deserialize(result);
        if (credentialsResponse == null) {
            if (onCredentialsLoadListener != null) onCredentialsLoadListener.onCredentialsLoadFailed("Response is not valid");
            return;
        }
        if (! credentialsResponse.isStatusOk()) {
            // The status text from the server becomes the failure reason.
            if (onCredentialsLoadListener != null) onCredentialsLoadListener.onCredentialsLoadFailed(credentialsResponse.getStatus());
            return;
        }

        Context context = contextRef.get();
        if (context != null) Utilities.saveStringLocalData(context, PROVIDER_PARAMS, result);

        if(onCredentialsLoadListener != null) onCredentialsLoadListener.onCredentialsLoaded(credentialsResponse);
    }

    /**
     * <p>Processes an error if any.</p>
     * @param formats <p>{@link AdFormat} array.</p>
     * @param error <p>{@link WebServiceError} occurred error during web service request.</p>
     * @param onCredentialsLoadListener <p>{@link OnCredentialsLoadListener} interface instance</p>
     */
    private void doOnError(@NonNull AdFormat[] formats, @NonNull WebServiceError error,
                           @Nullable OnCredentialsLoadListener onCredentialsLoadListener) {
        // A retry is scheduled on every error, even when cached params are delivered below, so the
        // listener can get onCredentialsLoaded from the cache now and again from the retry.
        shouldTryToReload = true;
        tryReload(formats, onCredentialsLoadListener);

        Context context = contextRef.get();
        if (context == null) {
            if (onCredentialsLoadListener != null)
                onCredentialsLoadListener.onCredentialsLoadFailed("Initialization error");
            return;
        }
        // Falls back to the last response saved in doOnSuccess; its status was already checked
        // before it was stored.
        String jsonString = Utilities.readStringLocalData(context, PROVIDER_PARAMS);
        CredentialsResponse credentialsResponse =
                new CredentialsJsonStringDeserialization().deserialize(jsonString);

        if (credentialsResponse == null) {
            if (onCredentialsLoadListener != null) onCredentialsLoadListener.onCredentialsLoadFailed("No params in cache");
            return;
        }
        if (onCredentialsLoadListener != null) onCredentialsLoadListener.onCredentialsLoaded(credentialsResponse);
    }

    /**
     * <p>Retrieves when the app was opened.</p>
     * @return <p>{@link Date} when the app was opened, or the current date without a context.</p>
     */
    private Date getOpenDate() {
        Context context = contextRef.get();
        // Without a context the current time is sent as the open date.
        if (context == null) return new Date();

        return Utilities.getOpenDate(context);
    }

    /**
     * <p>Retrieves the inhouse click id.</p>
     * @return <p>The click id, or {@code null} if it is missing or empty.</p>
     */
    private @Nullable String getClickId() {
        Context context = contextRef.get();
        if (context == null) return null;

        String clickId = Utilities.getInHouseClickId(context);
        // An empty click id counts as missing, so the request leaves out click_id entirely.
        if (clickId == null || clickId.length() == 0) return null;

        return clickId;
    }
}
