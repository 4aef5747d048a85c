/*
 * Builds the mediation SDK's services on demand from a context, a key and an optional plugin,
 * wiring each from the others. The ad id service feeds the config provider. The HTTP client and
 * config provider feed every web service. The mediation web service feeds credentials, the stat
 * web service feeds stats, and the log web and database services together feed logging. The static
 * accessors reach the instances of the most recently constructed factory, so code without a
 * factory reference still gets them.
 */
package co.welvito.ads.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.AdIdService;
import co.welvito.ads.base.AndroidAdIdService;
import co.welvito.ads.base.DefaultSdkConfigProvider;
import co.welvito.ads.base.SdkConfigProvider;
import co.welvito.ads.base.SdkPlugin;
import co.welvito.ads.inhouse.DefaultInHouseWebService;
import co.welvito.ads.inhouse.InHouseWebService;
import co.welvito.ads.rtb.AdWebService;
import co.welvito.ads.rtb.DefaultAdWebService;
import co.welvito.http.HttpClient;
import co.welvito.http.SimpleHttpClient;

/**
 * Creates each dependency on first request and keeps it; the getters are synchronized, so two
 * threads never build two. The HttpClient and SdkConfigProvider are shared by every web service
 * built here.
 */
public class MediationDependenciesFactory implements DependenciesFactory {

    /**
     * The latest factory constructed, null until the first one. Each new factory replaces it, so
     * the static accessors then serve the newer factory's instances, not those of earlier
     * factories.
     */
    private static MediationDependenciesFactory dependenciesFactory;

    @NonNull
    private final Context context;
    @NonNull
    private final String key;
    @Nullable
    private final SdkPlugin sdkPlugin;

    /**
     * Each of these stays null until its getter first runs, then keeps that one instance for the
     * factory's life; nothing here resets them.
     */
    private volatile AdIdService adIdService;
    private volatile HttpClient httpClient;
    private volatile SdkConfigProvider<MediationSdkConfig> sdkConfigProvider;
    private volatile MediationWebService mediationWebService;
    private volatile CredentialsService credentialsService;
    private volatile SdkLogDatabaseService sdkLogDatabaseService;
    private volatile SdkLogWebService sdkLogWebService;
    private volatile AdWebService adWebService;
    private volatile InHouseWebService inHouseWebService;
    private volatile StatWebService statWebService;
    private volatile StatService statService;
    private volatile LogService logService;

    public MediationDependenciesFactory(@NonNull Context context, @NonNull String key,
                                        @Nullable SdkPlugin sdkPlugin) {
        this.context = context;
        this.key = key;
        this.sdkPlugin = sdkPlugin;
        // Makes this factory the one behind the static accessors from now on, once it is set up.
        dependenciesFactory = this;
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
    public synchronized AdIdService getAdIdService() {
        if (adIdService == null) {
            adIdService = new AndroidAdIdService(getContext());
        }

        return adIdService;
    }

    @NonNull
    public synchronized HttpClient getHttpClient() {
        if (this.httpClient == null) {
            this.httpClient = new SimpleHttpClient();
        }

        return httpClient;
    }

    @NonNull
    public synchronized SdkConfigProvider<MediationSdkConfig> getSdkConfigProvider() {
        if (this.sdkConfigProvider == null) {
            // Getters call other synchronized getters while holding this factory's monitor. Java
            // monitors are reentrant, so the nested getAdIdService call does not block, and the ad
            // id service is built first when needed.
            this.sdkConfigProvider = new DefaultSdkConfigProvider(
                    getContext(),
                    getKey(),
                    getSdkPlugin(),
                    getAdIdService()
            );
        }

        return sdkConfigProvider;
    }

    @NonNull
    public synchronized MediationWebService getMediationWebService() {
        if (this.mediationWebService == null) {
            // This passes the same client and config provider that the log, ad, in-house and stat
            // web services receive, so settings read through the provider apply to all of them.
            this.mediationWebService = new DefaultMediationWebService(
                    getHttpClient(),
                    getSdkConfigProvider()
            );
        }

        return mediationWebService;
    }

    @Override
    @NonNull
    public synchronized CredentialsService getCredentialsService() {
        if (this.credentialsService == null) {
            // A first call here can build five objects in order: the ad id service, the HTTP
            // client and config provider (via the mediation web service), the mediation web
            // service, then this service. Later calls reuse all five.
            this.credentialsService = new CredentialsService(
                    getContext(),
                    getMediationWebService()
            );
        }

        return this.credentialsService;
    }

    @NonNull
    public synchronized SdkLogDatabaseService getSdkLogDatabaseService() {
        if (this.sdkLogDatabaseService == null) {
            // Needs only the context, so building it never pulls in the HTTP client or config
            // provider.
            this.sdkLogDatabaseService = new DefaultSdkLogDatabaseService(getContext());
        }

        return sdkLogDatabaseService;
    }

    @NonNull
    public synchronized SdkLogWebService getSdkLogWebService() {
        if (this.sdkLogWebService == null) {
            this.sdkLogWebService = new DefaultSdkLogWebService(
                    getHttpClient(),
                    getSdkConfigProvider()
            );
        }

        return sdkLogWebService;
    }

    @NonNull
    public synchronized AdWebService getAdWebService() {
        if (adWebService == null) {
            adWebService = new DefaultAdWebService(getHttpClient(), getSdkConfigProvider());
        }
        return adWebService;
    }

    @NonNull
    public synchronized InHouseWebService getInHouseWebService() {
        if (inHouseWebService == null) {
            inHouseWebService = new DefaultInHouseWebService(getHttpClient(), getSdkConfigProvider());
        }
        return inHouseWebService;
    }

    @NonNull
    public synchronized StatWebService getStatWebService() {
        if (this.statWebService == null) {
            this.statWebService = new DeviceStatWebService(getHttpClient(), getSdkConfigProvider());
        }

        return statWebService;
    }

    @Override
    @NonNull
    public synchronized StatService getStatService() {
        if (this.statService == null) {
            // Building the stat service first builds the stat web service, and with it the shared
            // HTTP client and config provider if they are still missing.
            this.statService = new DeviceStatService(getContext(), getStatWebService());
        }

        return statService;
    }

    @Override
    @NonNull
    public synchronized LogService getLogService() {
        if (this.logService == null) {
            // Both log services are created before the log service itself. A log service built
            // here shares its HTTP client and config provider with every other web service of this
            // factory.
            this.logService = new LogService(
                    getSdkLogWebService(),
                    getSdkLogDatabaseService()
            );
        }

        return logService;
    }

    @Deprecated
    @Nullable
    public static LogService logService() {
        // With no factory constructed yet this returns null rather than creating one, so callers
        // must handle null.
        if (dependenciesFactory == null) {
            return null;
        }
        // Delegates to the instance getter, so this returns the same object as getLogService on
        // the latest factory and builds it on first use.
        return dependenciesFactory.getLogService();
    }

    @Deprecated
    @Nullable
    public static AdWebService adWebService() {
        if (dependenciesFactory == null) {
            return null;
        }
        return dependenciesFactory.getAdWebService();
    }

    @Deprecated
    @Nullable
    public static InHouseWebService inHouseWebService() {
        if (dependenciesFactory == null) {
            return null;
        }
        // Like the other static accessors, this depends on the constructor having stored the
        // factory in the static field.
        return dependenciesFactory.getInHouseWebService();
    }
}
