/*
 * Immutable set of values describing this SDK installation, read by request builders; only the
 * advertising ID and the installed providers JSON may be null.
 */
package co.welvito.ads.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SdkConfig {
    private final String key;
    private final String platform;
    private final String plugin;
    /**
     * Version string supplied by the provider, for example "1.13.0" from DefaultSdkConfigProvider.
     */
    private final String version;
    private final String bundle;
    /**
     * Null when the advertising ID lookup returned nothing, for instance when ad tracking is
     * limited or Play Services is absent.
     */
    private final String adId;
    /**
     * Passed through as given; SdkConfig neither parses nor checks it.
     */
    private final String installedProvidersJsonString;

    public SdkConfig(@NonNull String key, @NonNull String platform,
                     @NonNull String plugin, @NonNull String version,
                     @NonNull String bundle, @Nullable String adId,
                     @Nullable String installedProvidersJsonString) {
        this.key = key;
        this.platform = platform;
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
        return platform;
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
