package co.welvito.ads.base;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implementation of {@link AdIdService} for usage in an Android application.
 *
 * <p>The Ad ID is retrieved once and the same value is returned during application lifetime
 * even if the user later changes the "limit_ad_tracking" setting.</p>
 */
public class AndroidAdIdService implements AdIdService {

    @Nullable
    private String adId;
    /**
     * Volatile so callers on other threads see the flag the worker sets. It is written after adId,
     * so seeing true means adId is already assigned.
     */
    private volatile boolean attemptMade = false;
    @NonNull
    private final Context context;

    public AndroidAdIdService(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void getAdId(@NonNull final AdIdListener listener) {

        // After the first lookup, the cached result, including null, is returned synchronously on
        // the caller's thread.
        if (attemptMade) {
            listener.onAdId(adId);
            return;
        }

        // The first lookup runs off the calling thread, and the listener is invoked on that worker
        // thread. Calls arriving before it finishes each start their own lookup, on an executor
        // that is shut down once its lookup has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Must stay before the flag write; see attemptMade.
                adId = tryGetAdId();
                attemptMade = true;
                listener.onAdId(adId);
            }
        });
        executor.shutdown();
    }

    /**
     * Tries to determine whether or not Google Play Services SDK is available.
     *
     * @return true only if Google Play Services Advertising ID is available.
     */
    private boolean isGooglePlayServicesAvailable() {
        try {
            final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            final int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
            return status == ConnectionResult.SUCCESS;
        } catch (Throwable e) {
            // GooglePlayServices.jar is missing or the device doesn't have Google Play
            return false;
        }
    }

    /**
     * Checks whether the device is explicitly limiting ad tracking (internal detail of Amazon
     * devices to disable ad tracking) and tries to retrieve Amazon Ad ID from Settings.Secure so
     * long as the former check passes.
     *
     * @param context Self-explanatory
     * @return null if Ad Tracking is LIMITED or Amazon's Ad ID is not available, Ad Id otherwise
     */
    private static String getAmazonAdId(@NonNull Context context) {
        try {
            final ContentResolver contentResolver = context.getContentResolver();
            // Nonzero means tracking is limited, and then no ID is returned. A missing setting
            // throws SettingNotFoundException and also yields null.
            boolean limitAdTracking = Settings.Secure.getInt(contentResolver, "limit_ad_tracking") != 0;
            if (limitAdTracking) {
                return null;
            }
            return Settings.Secure.getString(contentResolver, "advertising_id");
        } catch (Settings.SettingNotFoundException ex) {
            return null;
        }
    }

    /**
     * Tries to retrieve Ad ID.
     *
     * @return <code>null</code> if Ad ID could not be retrieved / LAT is enabled...etc, or the Ad Id otherwise.
     */
    @Nullable
    private String tryGetAdId() {
        // Fire TV devices take this path only and never consult Google Play Services.
        if (DeviceUtils.isAmazonFireTV(context)) {
            return getAmazonAdId(context);
        }

        if (!isGooglePlayServicesAvailable()) { // No need to blow up for google-play-services missing.
            return null;
        }

        String advertId = null;
        try {
            // Blocking call, which is why tryGetAdId runs on a worker thread.
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (idInfo != null) {
                advertId = idInfo.getId();
            }

        } catch (Throwable e) {
            // Nothing to do here, programmatically we don't care whether Ad Id was retrieved or not
        }
        return advertId;
    }
}
