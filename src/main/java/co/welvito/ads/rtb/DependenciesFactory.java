/*
 * Creates the SDK's shared services on first request, caches them, and wires each into the next.
 * The ad web service needs the HTTP client and the config provider, and the config provider needs
 * the context, key, plugin and ad-id service. Each getter builds its object while the field is
 * null and otherwise returns the cached one, so calling getAdWebService alone pulls in all four.
 * Context, key and plugin are fixed at construction.
 */
package co.welvito.ads.rtb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.AdIdService;
import co.welvito.ads.base.AndroidAdIdService;
import co.welvito.ads.base.DefaultSdkConfigProvider;
import co.welvito.ads.base.SdkConfigProvider;
import co.welvito.ads.base.SdkPlugin;
import co.welvito.http.HttpClient;
import co.welvito.http.SimpleHttpClient;

public class DependenciesFactory {
    @NonNull
    private final Context context;
    @NonNull
    private final String key;
    @Nullable
    private final SdkPlugin sdkPlugin;
    /**
     * The lazily built instances are volatile, so a value written by one thread's getter is
     * visible to getters on other threads.
     */
    private volatile AdIdService adIdService;
    private volatile HttpClient httpClient;
    private volatile SdkConfigProvider sdkConfigProvider;
    private volatile AdWebService adWebService;

    /**
     * Package-private, so instances are made by code in this package; the plugin may be null and
     * is passed on as it is to the config provider.
     */
    DependenciesFactory(@NonNull Context context, @NonNull String key, @Nullable SdkPlugin sdkPlugin) {
        this.context = context;
        this.key = key;
        this.sdkPlugin = sdkPlugin;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    @Nullable
    public SdkPlugin getSdkPlugin() {
        return sdkPlugin;
    }

    @NonNull
    public AdIdService getAdIdService() {
        if (adIdService == null) {
            adIdService = new AndroidAdIdService(getContext());
        }
        return adIdService;
    }

    @NonNull
    public HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new SimpleHttpClient();
        }
        return httpClient;
    }

    @NonNull
    public SdkConfigProvider getSdkConfigProvider() {
        if (sdkConfigProvider == null) {
            // Calls getAdIdService, so asking for the config provider first also builds the ad-id
            // service.
            sdkConfigProvider = new DefaultSdkConfigProvider(getContext(), getKey(), getSdkPlugin(), getAdIdService());
        }
        return sdkConfigProvider;
    }

    @NonNull
    public AdWebService getAdWebService() {
        if (adWebService == null) {
            adWebService = new DefaultAdWebService(getHttpClient(), getSdkConfigProvider());
        }
        return adWebService;
    }
}
