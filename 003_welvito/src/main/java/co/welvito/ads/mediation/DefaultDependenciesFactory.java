/*
 * Supplies the SDK's services and wires each one to the context, the key, and the shared
 * HttpClient and SdkConfigProvider it needs. The factory built most recently is also stored in a
 * static field, so the deprecated static accessors can reach its log, ad and in-house services
 * without holding a reference to it. The services depend on each other in a chain: the config
 * provider needs the ad id service, every web service needs the HTTP client and config provider,
 * and the credentials, stat and log services sit on top of their web services.
 */
package co.welvito.ads.mediation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.AdIdService;
import co.welvito.ads.base.AndroidAdIdService;
import co.welvito.ads.base.DefaultSdkConfigProvider;
import co.welvito.ads.base.SdkConfigProvider;
import co.welvito.ads.inhouse.DefaultInHouseWebService;
import co.welvito.ads.inhouse.InHouseWebService;
import co.welvito.ads.rtb.AdWebService;
import co.welvito.ads.rtb.DefaultAdWebService;
import co.welvito.http.HttpClient;
import co.welvito.http.SimpleHttpClient;

/**
 * Each getter creates its service on first use and returns that same instance afterwards; the
 * getters are synchronized, so two threads never build two.
 * Dependencies are obtained through the other getters, so the HttpClient and SdkConfigProvider are
 * shared by every web service.
 */
public class DefaultDependenciesFactory implements DependenciesFactory {

    /**
     * The factory constructed most recently. The deprecated static accessors read it and return
     * null until a factory exists.
     */
    private static DefaultDependenciesFactory dependenciesFactory;
    @NonNull
    private final Context context;
    /**
     * Within this class the key goes only to the SdkConfigProvider.
     */
    @NonNull
    private final String key;
    private volatile AdIdService adIdService;
    private volatile HttpClient httpClient;
    private volatile SdkConfigProvider sdkConfigProvider;
    private volatile MediationWebService mediationWebService;
    private volatile CredentialsService credentialsService;
    private volatile SdkLogDatabaseService sdkLogDatabaseService;
    private volatile SdkLogWebService sdkLogWebService;
    private volatile AdWebService adWebService;
    private volatile InHouseWebService inHouseWebService;
    private volatile StatWebService statWebService;
    private volatile StatService statService;
    private volatile LogService logService;

    public DefaultDependenciesFactory(@NonNull Context context,
                                      @NonNull String key) {
        this.context = context;
        this.key = key;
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

    @NonNull
    public synchronized AdIdService getAdIdService() {
        if (adIdService == null) {
            adIdService = new AndroidAdIdService(getContext());
        }
        return adIdService;
    }

    @NonNull
    public synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new SimpleHttpClient();
        }
        return httpClient;
    }

    @NonNull
    public synchronized SdkConfigProvider getSdkConfigProvider() {
        if (sdkConfigProvider == null) {
            // Needs the ad id service, so the first call here also creates it. Nested getter calls
            // re-enter the same monitor, which Java allows for synchronized methods on one object.
            sdkConfigProvider = new DefaultSdkConfigProvider(getContext(), getKey(), getAdIdService());
        }
        return sdkConfigProvider;
    }

    @NonNull
    public synchronized MediationWebService getMediationWebService() {
        if (mediationWebService == null) {
            // Built over the shared client and config provider; the SDK log, ad, in-house and stat
            // web services below are built the same way.
            mediationWebService = new DefaultMediationWebService(getHttpClient(), getSdkConfigProvider());
        }
        return mediationWebService;
    }

    @NonNull
    @Override
    public synchronized CredentialsService getCredentialsService() {
        // On a first call this builds the whole chain: HttpClient, AdIdService, SdkConfigProvider,
        // MediationWebService and then the CredentialsService. Later calls return that same
        // instance, so listeners added to it persist.
        if (credentialsService == null) {
            credentialsService = new CredentialsService(getContext(), getMediationWebService());
        }
        return credentialsService;
    }

    @NonNull
    public synchronized SdkLogDatabaseService getSdkLogDatabaseService() {
        if (sdkLogDatabaseService == null) {
            sdkLogDatabaseService = new DefaultSdkLogDatabaseService(getContext());
        }
        return sdkLogDatabaseService;
    }

    @NonNull
    public synchronized SdkLogWebService getSdkLogWebService() {
        if (sdkLogWebService == null) {
            sdkLogWebService = new DefaultSdkLogWebService(getHttpClient(), getSdkConfigProvider());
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
        if (statWebService == null) {
            statWebService = new DeviceStatWebService(getHttpClient(), getSdkConfigProvider());
        }
        return statWebService;
    }

    @NonNull
    @Override
    public synchronized StatService getStatService() {
        if (statService == null) {
            // Goes through getStatWebService, so statistics also use the shared HttpClient and
            // config provider.
            statService = new DeviceStatService(getContext(), getStatWebService());
        }
        return statService;
    }

    @NonNull
    @Override
    public synchronized LogService getLogService() {
        if (logService == null) {
            // Creates both log back ends on the first call if they do not exist yet: the web one
            // over the shared client and the database one over the context.
            logService = new LogService(getSdkLogWebService(), getSdkLogDatabaseService());
        }
        return logService;
    }

    @Deprecated
    @Nullable
    public static LogService logService() {
        // Returns null when no factory has been constructed yet, so callers must check for it.
        // Otherwise the call goes to the synchronized instance getter, which may create the
        // service at that point.
        if (dependenciesFactory == null) {
            return null;
        }
        return dependenciesFactory.getLogService();
    }

    @Deprecated
    @Nullable
    public static AdWebService adWebService() {
        // Same rule as logService(): null before any factory exists, and otherwise the shared ad
        // web service of the latest factory.
        if (dependenciesFactory == null) {
            return null;
        }
        return dependenciesFactory.getAdWebService();
    }

    @Deprecated
    @Nullable
    public static InHouseWebService inHouseWebService() {
        // Same rule again: null before any factory exists, and otherwise the latest factory's
        // in-house web service.
        if (dependenciesFactory == null) {
            return null;
        }
        return dependenciesFactory.getInHouseWebService();
    }
}
