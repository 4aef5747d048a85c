/*
 * Looks up the device advertising ID once and hands it to callers through a listener. The first
 * call runs the lookup on a fresh single-thread executor. On Amazon Fire TV it reads the ID from
 * secure system settings; elsewhere it asks the Google Play Services advertising ID client, but
 * only when Play Services is available. The result, possibly null, is kept in a field and replayed
 * to later callers once attemptMade is set.
 */
package co.welvito.ads.base;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidAdIdService implements AdIdService {

    @NonNull
    private final Context context;
    private String adId;
    /**
     * Volatile so a caller thread sees the flag written by the executor thread. It is set only
     * after the listener has run, so calls arriving before then each start their own executor and
     * lookup.
     */
    private volatile boolean attemptMade = false;

    public AndroidAdIdService(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void getAdId(@NonNull final AdIdListener listener) {
        // On this cached path the listener runs synchronously on the caller's thread, while a
        // first call gets its callback on the executor thread.
        if (attemptMade) {
            listener.onAdId(adId);
            return;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                adId = tryGetAdId();
                listener.onAdId(adId);
                attemptMade = true;
            }
        });
        // The thread ends once the lookup has run.
        executor.shutdown();
    }

    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return status == ConnectionResult.SUCCESS;
    }

    private static String getAmazonAdId(Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // getInt throws SettingNotFoundException when the key is absent, and the catch turns
            // that into null; any non-zero value withholds the ID.
            boolean limitAdTracking = Settings.Secure.getInt(contentResolver, "limit_ad_tracking") != 0;
            if (limitAdTracking) {
                return null;
            }

            return Settings.Secure.getString(contentResolver, "advertising_id");
        } catch (Settings.SettingNotFoundException ex) {
            return null;
        }
    }

    // Internal method that call actual AdIdClient to identify user across sessions for advertising purpose.
    // Make sure you don't call it on main UI thread, it might block UI for some time.
    private String tryGetAdId() {
        if (DeviceUtils.isAmazonFireTV(context)) {
            return getAmazonAdId(context);
        } else {
            if (!isGooglePlayServicesAvailable()) {
                return null;
            }

            String advertId = null;
            try {
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (idInfo != null) {
                    advertId = idInfo.getId();
                }
            } catch (Throwable e) {
                // ignored
            }

            return advertId;
        }
    }
}
