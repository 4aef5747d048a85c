/*
 * Assembles the SdkConfig for this app once and caches it. get first asks the AdIdService for the
 * advertising ID. complete then combines that ID with the key, a device-dependent plugin name, a
 * fixed SDK version string, the package name and the installed providers JSON, stores the result
 * and passes it to the listener. Later calls return the stored config without another ID lookup.
 */
package co.welvito.ads.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.common.Utilities;

public class DefaultSdkConfigProvider implements SdkConfigProvider {

    private static final String DEFAULT_PLUGIN = "android";

    private static final String PLUGIN_FIRE_TV = "firetv";
    private static final String PLUGIN_TV = "androidtv";

    private static final String MANIFEST_KEY_PLUGIN = "welvito.sdk.plugin";

    @NonNull
    private final String key;
    @NonNull
    private final Context context;
    @NonNull
    private final AdIdService adIdService;
    @Nullable
    private SdkConfig sdkConfig;

    public DefaultSdkConfigProvider(@NonNull Context context, @NonNull String key, @NonNull AdIdService adIdService) {
        this.context = context;
        this.key = key;
        this.adIdService = adIdService;
    }

    @Override
    public void get(@NonNull final Listener listener) {
        // Here the listener runs on the caller's thread; otherwise it runs on whichever thread the
        // AdIdService calls back on.
        if (sdkConfig != null) {
            listener.onSdkConfigRetrieved(sdkConfig);
            return;
        }

        adIdService.getAdId(new AdIdService.AdIdListener() {
            @Override
            public void onAdId(@Nullable String adId) {
                complete(listener, adId);
            }
        });
    }

    private String getPlugin() {
        if (DeviceUtils.isAmazonFireTV(context)) {
            return PLUGIN_FIRE_TV;
        } else if (DeviceUtils.isGoogleTv(context)) {
            return PLUGIN_TV;
        } else {
            // Fire TV and Google TV take precedence over any manifest value; elsewhere the
            // manifest meta-data entry overrides the default. A null metaData bundle throws inside
            // the try and leaves the default in place.
            String plugin = DEFAULT_PLUGIN;

            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = applicationInfo.metaData;
                plugin = bundle.getString(MANIFEST_KEY_PLUGIN, plugin);
            } catch (Throwable e) {
                // ignored
            }

            return plugin;
        }
    }

    private void complete(@NonNull Listener listener, @Nullable String adId) {
        sdkConfig = new SdkConfig(key, getPlugin(), "1.12.0", context.getPackageName(), adId,
                Utilities.getInstalledProvidersJson(context));

        listener.onSdkConfigRetrieved(sdkConfig);
    }
}
