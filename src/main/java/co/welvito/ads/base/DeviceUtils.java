package co.welvito.ads.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Tells the kind of device the SDK runs on.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Amazon Fire TV models all start with "AFT".
     */
    public static boolean isAmazonFireTV(@NonNull Context context) {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null && Build.MODEL.startsWith("AFT");
    }

    /**
     * Android TV devices declare the leanback feature.
     */
    public static boolean isGoogleTv(@NonNull Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }
}
