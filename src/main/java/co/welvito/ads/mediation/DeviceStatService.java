/*
 * Builds one StatRequest from the current display metrics, the device's ANDROID_ID and its
 * manufacturer and model, and hands it to the StatWebService on each send call.
 */
package co.welvito.ads.mediation;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

/**
 * Reports the screen and model of this device; no location is sent.
 */
public class DeviceStatService implements StatService {
    @NonNull private final Context context;
    @NonNull private final StatWebService statWebService;

    public DeviceStatService(@NonNull Context context, @NonNull StatWebService statWebService) {
        this.context = context;
        this.statWebService = statWebService;
    }

    @Override
    public void send() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Height comes before width here, and the last two request fields are left null.
        statWebService.sendStat(new StatRequest(metrics.heightPixels, metrics.widthPixels, metrics.density,
                androidId, Build.MANUFACTURER, Build.MODEL, null, null));
    }
}
