/*
 * Robolectric tests of CredentialsService running over the real SimpleHttpClient and
 * DefaultMediationWebService against the stub AdServer. They check which query parameters, header
 * and body a credentials request carries, and how the JSON reply becomes per-format configs. They
 * also check that the last good reply serves a later failed request, which reason a failure
 * reports, and that an offline load is retried once a network appears. Each load goes through an
 * Outcome whose latch is released by the first callback.
 */
package co.welvito.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.annotation.NonNull;

import co.welvito.ads.base.AndroidAdIdService;
import co.welvito.ads.base.DefaultSdkConfigProvider;
import co.welvito.ads.mediation.common.Utilities;
import co.welvito.http.SimpleHttpClient;
import co.welvito.stubs.AdServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CredentialsServiceTest {

    /** Collects one outcome of a credentials load. */
    static final class Outcome implements CredentialsService.OnCredentialsLoadListener {
        /**
         * A count of one means whichever callback comes first releases await; a second callback
         * would only overwrite its field.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the callbacks can run on another thread than the test thread that reads
         * these fields.
         */
        volatile CredentialsResponse response;
        volatile String failure;

        @Override
        public void onCredentialsLoaded(@NonNull CredentialsResponse response) {
            this.response = response;
            done.countDown();
        }

        @Override
        public void onCredentialsLoadFailed(@NonNull String reason) {
            failure = reason;
            done.countDown();
        }

        Outcome await(long seconds) throws InterruptedException {
            // Fails the test if no callback came within the limit; returning this lets callers
            // read response or failure in one expression.
            assertTrue("no answer in time", done.await(seconds, TimeUnit.SECONDS));
            return this;
        }
    }

    private final AdServer server = AdServer.get();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Clears recorded calls so that index 0 of a call list belongs to this test.
        server.clearCalls();
        // key-1 has GDPR applying, an interstitial waterfall with cache and thread settings and
        // two providers, a reward waterfall with settings, and a banner with no providers.
        server.putApp("key-1", new JSONObject()
                .put("isGDPR_applicable", true)
                .put("interstitial", new JSONObject()
                        .put("cache_size", 2).put("nthreads", 3).put("nthreads0", 1)
                        .put("providers", new JSONArray()
                                .put(new JSONObject().put("id", 10).put("name", "RTB").put("ecpm", "1.5")
                                        .put("weight", 5)
                                        .put("credentials", new JSONObject().put("options", "skip=5")
                                                .put("credentials_by_sizes", new JSONObject()
                                                        .put("320x50", new JSONObject().put("zone", "small"))))
                                        .put("zones", new JSONObject().put("main", "z1"))
                                        .put("opts", new JSONObject().put("max_shows", 3).put("inactive_timeout", 30)))
                                .put(new JSONObject().put("id", 7).put("name", "Google Admob")
                                        .put("credentials", new JSONObject().put("app_id", "ca-1")))))
                .put("reward", new JSONObject()
                        .put("providers", new JSONArray().put(new JSONObject().put("id", 10).put("name", "RTB")))
                        .put("settings", new JSONObject().put("callback_url", "http://cb.example/r")
                                .put("currency_amount", "10").put("currency_name", "coins")))
                .put("banner", new JSONObject().put("providers", new JSONArray())));
    }

    private CredentialsService service(String key) {
        // Builds a fresh service for the key over real HTTP; the null argument to the config
        // provider is passed as it stands.
        return new CredentialsService(context, new DefaultMediationWebService(new SimpleHttpClient(),
                new DefaultSdkConfigProvider(context, key, null, new AndroidAdIdService(context))));
    }

    private Outcome load(CredentialsService service, AdFormat... formats) throws InterruptedException {
        Outcome outcome = new Outcome();
        service.loadCredentials(formats, outcome);
        // Waits up to 10 seconds for either callback.
        return outcome.await(10);
    }

    @Test
    public void loadsTheWaterfallsOfTheRequestedFormats() throws Exception {
        // Play services present: the advertising id is known. A recorded in-house click too.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(gms);
        ContentValues click = new ContentValues();
        // The row's store_id is this app's own package, and its click_id is the value the request
        // is expected to carry.
        click.put("store_id", context.getPackageName());
        click.put("click_id", "click-42");
        context.getContentResolver().insert(Uri.parse("content://co.welvito.inhouse.tracking/apps"), click);

        CredentialsResponse response = load(service("key-1"), AdFormat.INTERSTITIAL, AdFormat.REWARD).response;

        AdServer.Call call = server.calls("credentials").get(0);
        // The Authorization header is compared with a fixed Basic value.
        assertEquals("Basic a2V5LTE=", call.authorization);
        // format is repeated once per requested format, in the order passed to loadCredentials.
        assertEquals(Arrays.asList("interstitial", "reward"), call.query.get("format"));
        assertEquals("android", call.param("platform"));
        assertEquals("android", call.param("plugin"));
        assertEquals(context.getPackageName(), call.param("bundle"));
        assertNotNull(call.param("version"));
        // open_date must have the shape of four, two and two digits joined by hyphens.
        assertTrue(call.param("open_date").matches("\\d{4}-\\d{2}-\\d{2}"));
        assertNotNull(call.param("adid"));
        assertEquals("click-42", call.param("click_id"));
        // The body is a JSON array equal to what getInstalledProvidersJson reports for this
        // device.
        assertEquals(Utilities.getInstalledProvidersJson(context), new JSONArray(call.body).toString());

        assertTrue(response.isStatusOk());
        assertTrue(response.isGDPRApplicable());
        // The server also has a banner waterfall, but only the requested formats are parsed.
        assertNull("not requested", response.getBannerAdFormatConfig());
        InterstitialAdFormatConfig interstitial = response.getInterstitialAdFormatConfig();
        assertEquals(2, interstitial.getCacheSize());
        assertEquals(3, interstitial.getNthreads());
        assertEquals(1, interstitial.getNthreads0());
        // Providers keep the server's order, so the RTB entry with id 10 comes first.
        List<AdNetworkConfig> networks = interstitial.getAdNetworksConfigs();
        assertEquals("RTB", networks.get(0).getName());
        assertEquals("Google Admob", networks.get(1).getName());
        AdNetworkConfig rtb = networks.get(0);
        assertEquals(10, rtb.getId());
        assertEquals("1.5", rtb.getEcpm());
        assertEquals(5, rtb.getWeight());
        assertEquals("skip=5", rtb.getOptions());
        // getCredentials(320, 50) picks the 320x50 entry of credentials_by_sizes.
        assertEquals("small", rtb.getCredentials(320, 50).get("zone"));
        assertEquals("z1", rtb.getZone("main"));
        assertEquals(3, rtb.getOpts().getMaxShows());
        assertEquals(30, rtb.getOpts().getInactiveTimeout());
        assertEquals("ca-1", networks.get(1).getCredentials().get("app_id"));
        // The second provider has no opts, so max_shows defaults to Integer.MAX_VALUE, which
        // leaves its shows unlimited.
        assertEquals(Integer.MAX_VALUE, networks.get(1).getOpts().getMaxShows());
        RewardSettings settings = response.getRewardAdFormatConfig().getSettings();
        assertEquals("http://cb.example/r", settings.getCallbackUrl());
        // ecpm and currency_amount stay strings, as the server sent them.
        assertEquals("10", settings.getCurrencyAmount());
        assertEquals("coins", settings.getCurrencyName());
    }

    @Test
    public void withoutPlayServicesOrClickTheOptionalParametersStayOut() throws Exception {
        load(service("key-1"), AdFormat.BANNER);

        AdServer.Call call = server.calls("credentials").get(0);
        // Without the gms package or a click row, these keys are absent from the query rather than
        // sent empty.
        assertFalse(call.query.containsKey("adid"));
        assertFalse(call.query.containsKey("click_id"));
    }

    @Test
    public void aKeptReplyServesAFailedRequest() throws Exception {
        CredentialsService service = service("key-1");
        // The first, successful load leaves a reply behind for the same service to fall back on.
        assertNotNull(load(service, AdFormat.INTERSTITIAL).response);

        server.setBroken("key-1", true);
        try {
            Outcome outcome = load(service, AdFormat.INTERSTITIAL);
            // The failed request still yields a response, and its cache_size of 2 matches the
            // reply kept from the first load.
            assertEquals(2, outcome.response.getInterstitialAdFormatConfig().getCacheSize());
        } finally {
            // Restored in finally so a failed assertion cannot leave the server broken for other
            // tests.
            server.setBroken("key-1", false);
        }
    }

    @Test
    public void aFailedRequestWithNothingKeptFails() throws Exception {
        server.putApp("key-2", new JSONObject());
        server.setBroken("key-2", true);
        try {
            // key-2 never had a successful load, so there is no kept reply and the failure reason
            // is No params in cache.
            assertEquals("No params in cache", load(service("key-2"), AdFormat.VIDEO).failure);
        } finally {
            server.setBroken("key-2", false);
        }
    }

    @Test
    public void aNonOkStatusIsTheFailureAndIsNotKept() throws Exception {
        // For an unknown key, the server's message becomes the failure reason and nothing is
        // written under providerParams.
        assertEquals("unknown key", load(service("no-such-key"), AdFormat.VIDEO).failure);
        assertNull(Utilities.readStringLocalData(context, "providerParams"));
    }

    @Test
    public void offlineTheLoadIsRetriedAfterTenSeconds() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        CredentialsService service = service("key-1");
        Outcome outcome = new Outcome();
        service.loadCredentials(new AdFormat[]{AdFormat.INTERSTITIAL}, outcome);

        // No answer and no request arrive within 8 real seconds while offline.
        assertFalse(outcome.done.await(8, TimeUnit.SECONDS));
        assertTrue(server.calls("credentials").isEmpty());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // After connecting, the answer comes within 5 more seconds. The retry therefore falls
        // between about 8 and 13 seconds after loadCredentials, which fits the ten-second delay.
        assertNotNull(outcome.await(5).response);
    }
}
