package co.welvito.ads.mediation.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.Date;

import org.json.JSONArray;

/**
 * Device state, the SDK's local data and the in-house click id.
 */
public final class Utilities {

    private static final String PREFERENCES = "welvito_sdk";
    private static final String KEY_OPEN_DATE = "openDate";

    /**
     * Where WelviToProvider keeps store ids with their click ids.
     */
    private static final String INHOUSE_AUTHORITY = "co.welvito.inhouse.tracking";
    private static final String CLICK_ID = "click_id";

    /**
     * Network names with the adapter classes that serve them; a network counts as installed when
     * one of its adapters says so.
     */
    private static final String[][] PROVIDERS = {
            {"RTB", "co.welvito.ads.mediation.interstitialads.ProviderWelviTo",
                    "co.welvito.ads.mediation.adbanner.ProviderWelviTo",
                    "co.welvito.ads.mediation.nativeads.WelviToNativeAdProvider"},
            {"InHouse", "co.welvito.ads.mediation.interstitialads.ProviderInHouse"},
            {"Google Admob", "co.welvito.ads.mediation.nativeads.AdMobNativeAdProvider"},
            {"MoPub", "co.welvito.ads.mediation.nativeads.MoPubNativeAdProvider"},
            {"MyTarget", "co.welvito.ads.mediation.nativeads.MyTargetNativeAdProvider"},
            {"Smaato", "co.welvito.ads.mediation.nativeads.SmaatoNativeAdProvider"},
    };

    private Utilities() {
    }

    /**
     * True while the device has a connected network.
     */
    public static boolean isNetworkConnected(@NonNull Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void saveStringLocalData(@NonNull Context context, @NonNull String key, @Nullable String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    @Nullable
    public static String readStringLocalData(@NonNull Context context, @NonNull String key) {
        return preferences(context).getString(key, null);
    }

    /**
     * The date the SDK first ran in this app, stored on the first call.
     */
    @NonNull
    public static Date getOpenDate(@NonNull Context context) {
        SharedPreferences preferences = preferences(context);
        long openDate = preferences.getLong(KEY_OPEN_DATE, 0);
        if (openDate == 0) {
            openDate = System.currentTimeMillis();
            preferences.edit().putLong(KEY_OPEN_DATE, openDate).apply();
        }
        return new Date(openDate);
    }

    /**
     * The click id that an in-house ad click recorded for this app, or null.
     */
    @Nullable
    public static String getInHouseClickId(@NonNull Context context) {
        try (Cursor cursor = context.getContentResolver().query(clickUri(context), new String[]{CLICK_ID},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no provider: no click recorded
        }
        return null;
    }

    /**
     * Records the click on an in-house ad for the advertised app (its store id).
     */
    public static void recordInHouseClick(@NonNull Context context, @NonNull String storeId, @NonNull String clickId) {
        ContentValues values = new ContentValues();
        values.put("store_id", storeId);
        values.put(CLICK_ID, clickId);
        context.getContentResolver().insert(new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(INHOUSE_AUTHORITY).appendPath("apps").build(), values);
    }

    /**
     * Removes the click id of this app once the server has had it, and returns it.
     */
    @Nullable
    public static String findAndRemoveInHouseClickId(@NonNull Context context) {
        String clickId = getInHouseClickId(context);
        if (clickId != null) {
            context.getContentResolver().delete(clickUri(context), null, null);
        }
        return clickId;
    }

    @NonNull
    private static Uri clickUri(@NonNull Context context) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(INHOUSE_AUTHORITY)
                .appendPath("apps").appendPath(context.getPackageName()).build();
    }

    /**
     * JSON array of the networks whose adapters are installed, e.g. ["RTB","InHouse"].
     */
    @NonNull
    public static String getInstalledProvidersJson(@NonNull Context context) {
        JSONArray installed = new JSONArray();
        for (String[] provider : PROVIDERS) {
            for (int i = 1; i < provider.length; i++) {
                if (isInstalled(provider[i])) {
                    installed.put(provider[0]);
                    break;
                }
            }
        }
        return installed.toString();
    }

    private static boolean isInstalled(@NonNull String className) {
        try {
            Method method = Class.forName(className).getDeclaredMethod("isProviderInstalled");
            method.setAccessible(true);
            return (Boolean) method.invoke(null);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The mobile operator's name, or null when there is none.
     */
    @Nullable
    public static String getNetworkOperatorName(@NonNull Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null || name.isEmpty() ? null : name;
    }

    /**
     * The OpenRTB connection type: "1" ethernet, "2" wifi, "3" cellular, "0" unknown; null
     * offline.
     */
    @Nullable
    public static String getRtbConnectionType(@NonNull Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return "1";
            case ConnectivityManager.TYPE_WIFI:
                return "2";
            case ConnectivityManager.TYPE_MOBILE:
                return "3";
            default:
                return "0";
        }
    }

    /**
     * The host activity has resumed. Nothing in this version of the SDK waits for it, so there is
     * nothing to do.
     */
    public static void onResume() {
    }

    @NonNull
    private static SharedPreferences preferences(@NonNull Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
