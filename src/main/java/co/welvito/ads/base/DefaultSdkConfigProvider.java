/*
 * Builds the mediation SDK configuration once and caches it: the first get asks the AdIdService
 * for the advertising ID and, when it answers, fills in platform, plugin, package name and
 * installed providers. Later calls get the cached object straight away on the calling thread.
 * Calls made before the first lookup completes each start their own lookup, and each completion
 * replaces the cached value. The listener runs on whatever thread the AdIdService answers on.
 */
package co.welvito.ads.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.mediation.MediationSdkConfig;
import co.welvito.ads.mediation.common.Utilities;

public class DefaultSdkConfigProvider implements SdkConfigProvider<MediationSdkConfig> {
    private static final String PLATFORM_ANDROID = "android";
    private static final String PLATFORM_ANDROID_TV = "androidtv";
    private static final String PLATFORM_FIRE_TV = "firetv";
    private static final String MANIFEST_KEY_PLUGIN = "welvito.sdk.plugin";

    @NonNull
    private final Context context;
    @NonNull
    private final String key;
    @Nullable
    private final SdkPlugin sdkPlugin;
    @NonNull
    private final AdIdService adIdService;
    @Nullable
    private MediationSdkConfig sdkConfig;

    public DefaultSdkConfigProvider(@NonNull Context context,
                                    @NonNull String key,
                                    @Nullable SdkPlugin sdkPlugin,
                                    @NonNull AdIdService adIdService) {
        this.context = context;
        this.key = key;
        this.sdkPlugin = sdkPlugin;
        this.adIdService = adIdService;
    }

    @Override
    public void get(@NonNull final Listener<MediationSdkConfig> listener) {
        if (sdkConfig != null) {
            listener.onSdkConfigRetrieved(sdkConfig);
        } else {
            adIdService.getAdId(new AdIdService.AdIdListener() {
                @Override
                public void onAdId(@Nullable String adId) {
                    complete(listener, adId);
                }
            });
        }
    }

    /**
     * Fire TV is checked before Google TV, so a device matching both reports firetv.
     */
    private String getPlatform() {
        if (DeviceUtils.isAmazonFireTV(context)) {
            return PLATFORM_FIRE_TV;
        }

        if (DeviceUtils.isGoogleTv(context)) {
            return PLATFORM_ANDROID_TV;
        }

        return PLATFORM_ANDROID;
    }

    /**
     * The device type takes precedence over the sdkPlugin given to the constructor, which takes
     * precedence over the manifest meta-data value; with none of these the plugin is "android". A
     * null metaData bundle throws inside the try and leaves that default in place.
     */
    private String getPlugin() {

        if (DeviceUtils.isAmazonFireTV(context)) {
            return SdkPlugin.FIRE_TV.getName();
        }

        if (DeviceUtils.isGoogleTv(context)) {
            return SdkPlugin.ANDROID_TV.getName();
        }

        if (sdkPlugin != null) {
            return sdkPlugin.getName();
        }

        String plugin = SdkPlugin.ANDROID.getName();
        try {
            final ApplicationInfo applicationInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            plugin = bundle.getString(MANIFEST_KEY_PLUGIN, plugin);
        } catch (Throwable e) {
            // Swallow all exception paths here
        }
        return plugin;
    }

    /**
     * Runs in the AdIdService callback; the fixed "1.13.0" becomes the config's version, and adId
     * may be null.
     */
    private void complete(@NonNull Listener<MediationSdkConfig> listener, @Nullable String adId) {
        sdkConfig = new MediationSdkConfig(key, getPlatform(), getPlugin(),
                "1.13.0", context.getPackageName(), adId,
                Utilities.getInstalledProvidersJson(context));
        listener.onSdkConfigRetrieved(sdkConfig);
    }
}
