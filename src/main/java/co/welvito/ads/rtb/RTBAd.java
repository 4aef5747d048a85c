/*
 * Base for real-time-bidding ads: load() fills a request builder chosen by the subclass with
 * device, screen, locale, carrier, connection, optional location, consent, zone and extra query
 * options, then sends it through the AdWebService built from the key and plugin. Both network
 * outcomes are re-posted to the main looper, where completeLoad parses the JSON reply, stores the
 * Ad and hands control to the subclass through loadSuccess or loadFailed. Subclasses pick the ad
 * type through createUriBuilder and implement the result and click hooks. setLocation and
 * setGdprConsent only affect requests made by later load calls.
 */
package co.welvito.ads.rtb;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.base.SdkPlugin;
import co.welvito.ads.base.WebServiceCallback;
import co.welvito.ads.base.WebServiceError;
import co.welvito.ads.mediation.common.Utilities;
import co.welvito.toolkit.JSONObjectExt;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RTBAd {

    /**
     * Held weakly so a pending request does not keep the Context alive; load fails and getContext
     * returns null once it has been collected.
     */
    @NonNull
    private final WeakReference<Context> mRefContext;
    @Nullable private final String mOptions;

    @Nullable private Location mLocation;
    /**
     * Defaults to consenting and is written into every request, whether or not setGdprConsent was
     * ever called.
     */
    private boolean gdprConsent = true;
    /**
     * Replaced only when a response parses with status "ok"; a failed load leaves any earlier ad
     * in place.
     */
    @Nullable private Ad mAd;

    @NonNull private final AdWebService adWebService;

    @Nullable private Handler mainHandler;

    /**
     * The plugin is the one the caller passes; null lets the config provider choose.
     */
    RTBAd(@NonNull Context context, @NonNull String key, @Nullable String options,
          @Nullable SdkPlugin sdkPlugin) {
        mRefContext = new WeakReference<>(context);
        mOptions = options;
        DependenciesFactory dependenciesFactory = new DependenciesFactory(context, key, sdkPlugin);
        adWebService = dependenciesFactory.getAdWebService();
    }

    @NonNull
    public Handler getMainHandler() {
        // Created lazily and then reused, so the success and error callbacks both post to the same
        // main-looper handler.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public void setGdprConsent(boolean enable) {
        this.gdprConsent = enable;
    }

    public void setLocation(@Nullable Location location) {
        mLocation = location;
    }

    /**
     * @return context or null if not exists
     */
    @Nullable
    Context getContext() {
        return mRefContext.get();
    }

    @Nullable
    Ad getAd() {
        return mAd;
    }

    @NonNull
    abstract RtbAdRequest.Builder createUriBuilder(@NonNull Context context);

    /**
     * Requests a new ad for the zone (null for none) from the server.
     */
    public void load(@Nullable String zone) {
        Context context = mRefContext.get();
        if (context == null) {
            // Reported synchronously on the calling thread, unlike the network outcomes, which are
            // posted to the main looper.
            loadFailed("context is null");
            return;
        }
        RtbAdRequest.Builder builder = createUriBuilder(context);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        builder.androidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        builder.osVersion(Build.VERSION.RELEASE);
        builder.model(Build.MODEL);
        builder.deviceWidth(metrics.widthPixels);
        builder.deviceHeight(metrics.heightPixels);
        builder.ppi(context.getResources().getDisplayMetrics().densityDpi);
        builder.pixelRatio(context.getResources().getDisplayMetrics().density);
        builder.language(Locale.getDefault().getISO3Language());

        builder.carrier(Utilities.getNetworkOperatorName(context));

        builder.connectionType(Utilities.getRtbConnectionType(context));

        // Latitude and longitude are sent only after setLocation received a non-null Location.
        if (mLocation != null) {
            builder.lat(mLocation.getLatitude());
            builder.lon(mLocation.getLongitude());
        }

        builder.gdprConsent(gdprConsent);
        builder.zone(zone);

        // Options made only of whitespace, such as "  ", are skipped; any other text is handed to
        // the builder unchanged as extra URL query.
        if (mOptions != null && mOptions.trim().length() > 0) {
            builder.extraUrlQuery(mOptions);
        }

        adWebService.getRtbAd(builder.build(), new WebServiceCallback<String>() {

            @Override
            public void onSuccess(@NonNull final String response) {
                // Posting moves completeLoad, and with it the subclass hooks, onto the main thread
                // whatever thread delivered the callback.
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        completeLoad(response);
                    }
                });
            }

            @Override
            public void onError(@NonNull final WebServiceError error) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadFailed(error.getMessage());
                    }
                });
            }
        });
    }

    private void completeLoad(@NonNull String response) {
        /*
        Every success response should contain status "ok" and non-null ad, otherwise it fires
        loadFailed method.
        */

        try {
            // For example {"status":"ok","ad":{...}} builds an Ad and calls loadSuccess with its
            // provider id, {"status":"empty"} fails with "status: empty", and text that is not
            // JSON fails with "status: invalid json".
            JSONObject json = new JSONObject(response);
            String status = JSONObjectExt.optString(json, "status");
            JSONObject adJson = json.optJSONObject("ad");
            if (status.equals("ok") && adJson != null) {
                mAd = new Ad(adJson);
                loadSuccess(mAd.getProviderId());
            } else {
                loadFailed(String.format("There is no data downloaded, status: %s", status));
            }
        } catch (JSONException e) {
            loadFailed("There is no data downloaded, status: invalid json");
        }
    }

    /***
     * Checks if the data is ready and the interstitial can be shown. Should be called after
     * onLoadSuccess.
     */
    public boolean isReadyToShow() {
        // Only checks that some ad was stored; subclasses such as VideoAd do their own validation
        // before reporting success.
        return mAd != null;
    }

    /***
     * Called when the preloading of the data is finished and the interstitial is ready to be shown
     */
    abstract void loadSuccess(int providerId);

    abstract void loadFailed(@Nullable String reason);

    /***
     * Called when the advert is clicked on.
     */
    abstract void click();

    /*
    INTERNAL
     */

    void openClickUrl(@NonNull String clickUrl) {
        // The click URL is parsed into a VIEW intent; nothing is started when the context has
        // already been collected.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(clickUrl));
        Context context = getContext();
        if (context != null) {
            context.startActivity(intent);
        }
    }
}
