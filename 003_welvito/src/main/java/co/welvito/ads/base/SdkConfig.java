/*
 * Holds the values that identify the SDK, app and device, fixed at construction and read through
 * getters. The platform is always the constant android rather than a constructor argument, while
 * the advertising ID and installed providers JSON may be null.
 */
package co.welvito.ads.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SdkConfig {

    private static final String PLATFORM = "android";

    private final String plugin;
    private final String bundle;
    private final String key;
    private final String adId;
    private final String version;
    private final String installedProvidersJsonString;

    /**
     * The argument order differs from the field order: key, plugin, version, bundle, then the two
     * nullable values.
     */
    public SdkConfig(@NonNull String key, @NonNull String plugin, @NonNull String version, @NonNull String bundle,
                     @Nullable String adId, @Nullable String installedProvidersJsonString) {
        this.key = key;
        this.plugin = plugin;
        this.version = version;
        this.bundle = bundle;
        this.adId = adId;
        this.installedProvidersJsonString = installedProvidersJsonString;
    }

    @Nullable
    public String getAdId() {
        return adId;
    }

    @NonNull
    public String getBundle() {
        return bundle;
    }

    @Nullable
    public String getInstalledProvidersJsonString() {
        return installedProvidersJsonString;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    @NonNull
    public String getPlatform() {
        return PLATFORM;
    }

    @NonNull
    public String getPlugin() {
        return plugin;
    }

    @NonNull
    public String getVersion() {
        return version;
    }
}
