/*
 * Turns the JSON text of a credentials response into a CredentialsResponse. deserialize reads the
 * required status and the top-level flags, then parses each ad format object into a format config.
 * Audio, banner and native become plain AdFormatConfig; image, interstitial and video become
 * InterstitialAdFormatConfig with cache and thread counts; reward becomes RewardAdFormatConfig
 * with reward settings. Each format's providers array goes through parseProviders and
 * parseProvider, which build AdNetworkConfig objects from credentials, zones and opts. Malformed
 * text or a missing status yields null for the whole response, whereas a bad provider entry is
 * only dropped.
 */
package co.welvito.ads.mediation;

import androidx.annotation.Nullable;

import co.welvito.toolkit.JSONObjectExt;
import co.welvito.toolkit.JsonStringDeserialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CredentialsJsonStringDeserialization implements JsonStringDeserialization<CredentialsResponse> {

    private static final String STATUS = "status";
    private static final String IS_GDPR_APPLICABLE = "isGDPR_applicable";
    private static final String MODERATE = "moderate";
    private static final String MUTE = "mute";
    private static final String USE_INHOUSE = "use_inhouse";

    private static final String AUDIO = "audio";
    private static final String BANNER = "banner";
    private static final String IMAGE = "image";
    private static final String INTERSTITIAL = "interstitial";
    private static final String NATIVE = "native";
    private static final String REWARD = "reward";
    private static final String VIDEO = "video";

    private static final String CREDENTIALS = "credentials";
    private static final String CREDENTIALS_BY_SIZES = "credentials_by_sizes";
    private static final String PROVIDERS = "providers";
    private static final String ID = "id";
    private static final String WEIGHT = "weight";
    private static final String ECPM = "ecpm";
    private static final String NAME = "name";
    private static final String OPTS = "opts";
    private static final String MAX_SHOWS = "max_shows";
    private static final String INACTIVE_TIMEOUT = "inactive_timeout";
    private static final String SETTINGS = "settings";
    private static final String ZONES = "zones";

    private static final String CACHE_SIZE = "cache_size";
    private static final String NTHREADS0 = "nthreads0";
    private static final String NTHREADS = "nthreads";

    private static final String OPTIONS = "options";
    private static final String CALLBACK_URL = "callback_url";
    private static final String CURRENCY_AMOUNT = "currency_amount";
    private static final String CURRENCY_NAME = "currency_name";

    @Nullable
    @Override
    public CredentialsResponse deserialize(@Nullable String text) {
        // Null input gives null without parsing; an unparseable string makes the JSONObject
        // constructor throw, which the catch below handles.
        if (text == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(text);

            // getString throws JSONException when status is absent, so the whole response becomes
            // null. The boolean flags use optBoolean and default to false.
            String status = jsonObject.getString(STATUS);

            return new CredentialsResponse.Builder(status)
                    .isGDPRApplicable(jsonObject.optBoolean(IS_GDPR_APPLICABLE))
                    .moderate(jsonObject.optBoolean(MODERATE)).mute(jsonObject.optBoolean(MUTE))
                    .useInhouse(jsonObject.optBoolean(USE_INHOUSE))

                    .audioWaterfall(parseWaterfall(jsonObject.optJSONObject(AUDIO)))
                    .bannerWaterfall(parseWaterfall(jsonObject.optJSONObject(BANNER)))
                    .imageWaterfall(parseInterstitialWaterfall(jsonObject.optJSONObject(IMAGE)))
                    .interstitialWaterfall(parseInterstitialWaterfall(jsonObject.optJSONObject(INTERSTITIAL)))
                    .nativeWaterfall(parseWaterfall(jsonObject.optJSONObject(NATIVE)))
                    .rewardWaterfall(parseRewardWaterfall(jsonObject.optJSONObject(REWARD)))
                    .videoWaterfall(parseInterstitialWaterfall(jsonObject.optJSONObject(VIDEO)))
                    .build();
        } catch (JSONException e) {
            return null;
        }
    }

    private AdFormatConfig parseWaterfall(JSONObject jsonObject) {
        // An absent format key gives a null config for that format, not an empty one.
        if (jsonObject == null) {
            return null;
        }

        return new AdFormatConfig(jsonObject.optBoolean(USE_INHOUSE), parseProviders(jsonObject.optJSONArray(PROVIDERS)));
    }

    private InterstitialAdFormatConfig parseInterstitialWaterfall(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // Counts missing from the JSON become 0 through optInt; nthreads is passed before
        // nthreads0.
        return new InterstitialAdFormatConfig(jsonObject.optBoolean(USE_INHOUSE), parseProviders(jsonObject.optJSONArray(PROVIDERS)),
                jsonObject.optInt(CACHE_SIZE), jsonObject.optInt(NTHREADS), jsonObject.optInt(NTHREADS0));
    }

    private RewardAdFormatConfig parseRewardWaterfall(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        return new RewardAdFormatConfig(jsonObject.optBoolean(USE_INHOUSE), parseProviders(jsonObject.optJSONArray(PROVIDERS)),
                jsonObject.optInt(CACHE_SIZE), jsonObject.optInt(NTHREADS), jsonObject.optInt(NTHREADS0),
                parseRewardSettings(jsonObject.optJSONObject(SETTINGS)));
    }

    /**
     * Always builds a RewardSettings, even when settings is absent and jsonObject is null; each
     * value comes from JSONObjectExt.optString.
     */
    private RewardSettings parseRewardSettings(JSONObject jsonObject) {
        return new RewardSettings(JSONObjectExt.optString(jsonObject, CALLBACK_URL),
                JSONObjectExt.optString(jsonObject, CURRENCY_AMOUNT),
                JSONObjectExt.optString(jsonObject, CURRENCY_NAME));
    }

    private List<AdNetworkConfig> parseProviders(JSONArray jsonArray) {
        List<AdNetworkConfig> adNetworkConfigs = new ArrayList<>();

        // A missing providers array gives an empty list, so a format config always holds a
        // non-null list.
        if (jsonArray == null) {
            return adNetworkConfigs;
        }

        // Entries that are not objects, or whose provider lacks a name, are skipped, and the rest
        // keep their order. For example, [{"id":1,"name":"a"}, 5, {"id":2}] yields one config,
        // with id 1.
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);

            AdNetworkConfig adNetworkConfig = parseProvider(jsonObject);
            if (adNetworkConfig != null) {
                adNetworkConfigs.add(adNetworkConfig);
            }
        }

        return adNetworkConfigs;
    }

    private AdNetworkConfig parseProvider(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        try {
            // The same credentials object feeds the flat credentials, credentials_by_sizes and
            // the options string.
            JSONObject jsonCredentials = jsonObject.optJSONObject(CREDENTIALS);

            // name is read with getString, so its absence throws and drops this provider. id and
            // weight default to 0; an absent zones object leaves zones null, while absent
            // credentials give an empty map.
            return new AdNetworkConfig.Builder(jsonObject.optInt(ID), jsonObject.getString(NAME))
                    .credentials(parseCredentials(jsonCredentials)).credentialsBySizes(parseCredentialsBySizes(jsonCredentials))
                    .zones(parseZones(jsonObject.optJSONObject(ZONES))).ecpm(JSONObjectExt.optString(jsonObject, ECPM))
                    .weight(jsonObject.optInt(WEIGHT)).opts(parseOptions(jsonObject.optJSONObject(OPTS)))
                    .options(JSONObjectExt.optString(jsonCredentials, OPTIONS))
                    .build();
        } catch (JSONException e) {
            return null;
        }
    }

    private Map<String, String> parseCredentials(JSONObject jsonObject) {
        Map<String, String> credentials = new HashMap<>();

        if (jsonObject == null) {
            return credentials;
        }

        // Every key except credentials_by_sizes is copied, so that nested object never reaches the
        // flat map. Keys whose value JSONObjectExt.optString returns as null are left out.
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals(CREDENTIALS_BY_SIZES)) {
                continue;
            }

            String value = JSONObjectExt.optString(jsonObject, key);
            if (value != null) {
                credentials.put(key, value);
            }
        }

        return credentials;
    }

    private Map<String, Map<String, String>> parseCredentialsBySizes(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // Returns null rather than an empty map when either the credentials object or its
        // credentials_by_sizes member is missing.
        JSONObject jsonCredentialsBySizes = jsonObject.optJSONObject(CREDENTIALS_BY_SIZES);
        if (jsonCredentialsBySizes == null) {
            return null;
        }

        Map<String, Map<String, String>> credentials = new HashMap<>();
        Iterator<String> keys = jsonCredentialsBySizes.keys();
        while (keys.hasNext()) {
            String key = keys.next();

            // Each size key whose value is an object maps to its own flat credentials map.
            // Non-object values are skipped, so {"s1":{...},"s2":3} keeps only s1.
            JSONObject jsonCredentials = jsonCredentialsBySizes.optJSONObject(key);
            if (jsonCredentials != null) {
                credentials.put(key, parseCredentials(jsonCredentials));
            }
        }

        return credentials;
    }

    private Map<String, String> parseZones(JSONObject jsonObject) {
        // Unlike parseCredentials, a missing zones object gives null rather than an empty map.
        if (jsonObject == null) {
            return null;
        }

        Map<String, String> zones = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();

            String value = JSONObjectExt.optString(jsonObject, key);
            if (value != null) {
                zones.put(key, value);
            }
        }

        return zones;
    }

    private AdNetworkConfig.Options parseOptions(JSONObject jsonObject) {
        if (jsonObject == null) {
            // These defaults match Builder's, so a provider without opts gets the same Options as
            // one built without calling opts.
            return new AdNetworkConfig.Options(0, Integer.MAX_VALUE);
        }

        // Each member falls back on its own: {"inactive_timeout":30} gives Options(30,
        // Integer.MAX_VALUE), and {} gives the same Options as a missing object.
        return new AdNetworkConfig.Options(jsonObject.optInt(INACTIVE_TIMEOUT), jsonObject.optInt(MAX_SHOWS, Integer.MAX_VALUE));
    }
}
