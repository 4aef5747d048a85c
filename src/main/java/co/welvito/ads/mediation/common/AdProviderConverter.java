/*
 * Turns the server's credentials response into per-ad-type provider models and registers them in
 * the shared mediation context. The public convert walks seven ad types in a fixed order. For each
 * type with a config, the private convert stores cache settings and a new name list under that
 * type key. It then optionally puts the local InHouse provider first. After that it runs each
 * network config through the protected convert and appends the networks that pass their credential
 * checks. fillCredsSizes adds per-size credentials to a provider once its main credentials are
 * set.
 */
package co.welvito.ads.mediation.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.mediation.AdFormatConfig;
import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.CredentialsResponse;
import co.welvito.ads.mediation.InterstitialAdFormatConfig;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.ads.mediation.logger.AdsATALog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Converter from {@link CredentialsResponse} to {@link AdProviderDTO} models stored in the mediation context
 */
public class AdProviderConverter {
    /**
     * Credentials key read only in the RTB branch, whose value is passed through unparsed as the
     * provider's options string.
     */
    private static final String OPTIONS = "options";

    /**
     * Target of every result: cache settings, provider queues and provider models are written into
     * it, and it also supplies the Android context and the InHouse flag.
     */
    private MediationContext mediationContext;

    public AdProviderConverter(MediationContext mediationContext) {
        this.mediationContext = mediationContext;
    }

    /**
     * Fill results for all types from {@link CredentialsResponse}
     */
    public void convert(@NonNull CredentialsResponse response) {
        // Each call passes a lowercase type key that becomes the key for that type's entries in
        // the mediation context; a type whose config is null is only logged, so this call writes
        // nothing for it.
        convert(response.getBannerAdFormatConfig(), "banner");
        convert(response.getImageAdFormatConfig(), "image");
        convert(response.getInterstitialAdFormatConfig(), "interstitial");
        convert(response.getNativeAdFormatConfig(), "native");
        convert(response.getRewardAdFormatConfig(), "reward");
        convert(response.getVideoAdFormatConfig(), "video");
        convert(response.getAudioAdFormatConfig(), "audio");
    }

    /**
     * Fill result for some type from {@link CredentialsResponse} field
     */
    private void convert(@Nullable AdFormatConfig formatConfig, @NonNull String adType) {
        if (formatConfig == null) {
            AdsATALog.i(String.format("----------\n#No data for %s type...", adType.toUpperCase()));
            return;
        }
        // Only interstitial configs carry a cache size and thread counts; every other present
        // format gets a CacheSettings of zeros, so each type with a config still gets an entry.
        CacheSettings setting = new CacheSettings(0, 0, 0);
        if (formatConfig instanceof InterstitialAdFormatConfig) {
            InterstitialAdFormatConfig config = (InterstitialAdFormatConfig) formatConfig;
            setting = new CacheSettings(config.getCacheSize(), config.getNthreads0(), config.getNthreads());
        }
        mediationContext.getWaterfallCacheSettings().put(adType, setting);
        // This list is put into the context and then filled here, holding provider names in order:
        // InHouse first when added, then networks in server order, leaving out any whose
        // conversion returned null.
        List<String> networkList = new ArrayList<>();
        mediationContext.getProvidersQueues().put(adType, networkList);
        AdsATALog.i(String.format("----------\n#Structuring the received %s data...", adType.toUpperCase()));
        // InHouse is added only when the context enables it and local storage holds a non-empty
        // JSON array for this type, so an enabled type with no stored in-house ads gets no InHouse
        // entry.
        if (mediationContext.isInHouseUsed() && isExistsAndNoEmptyInHouseType(adType)) {
            networkList.add("InHouse");
            mediationContext.putProvider("InHouse", adType, getDefaultInHouseProvider());
            AdsATALog.i("===========\nPROVIDER: InHouse\nType: inhouse Params: --: --");
        }

        // Names serve both as queue entries and as putProvider keys; the list is a plain
        // ArrayList, so a network listed twice by the server appears twice in the queue.
        for (AdNetworkConfig config : formatConfig.getAdNetworksConfigs()) {
            String name = config.getName();
            AdProviderDTO provider = convert(name, config);
            if (provider != null) {
                networkList.add(name);
                mediationContext.putProvider(name, adType, provider);
                AdsATALog.i("===========\nPROVIDER: " + name
                    + "\nParams: " + provider.getProviderECPM() + ": " + provider.getProviderWeight());
            }
        }
    }

    /**
     * Create default provider model for inHouse ad type
     * this model is not filled by server response
     * @return AdProviderDTO
     */
    private AdProviderDTO getDefaultInHouseProvider() {
        // Built locally instead of from the server: fixed id, name and weight, no credentials, and
        // the constructor's zero show limits, which make shouldShow return true while they stay
        // zero.
        AdProviderDTO provider = new AdProviderDTO();
        provider.setProviderId("30");
        provider.setProviderName("InHouse");
        provider.setProviderWeight("999");
        return provider;
    }

    /**
     * fill banner sizes for provider from specific data-source;
     * size keys have the form "WIDTHxHEIGHT"
     */
    private void fillCredsSizes(@NonNull AdProviderDTO provider, @Nullable Map<String, Map<String, String>> sizes, @Nullable String appIdName, @Nullable String appKeyName) {
        // A null map leaves the provider with no sizes, so getBannerForSize falls back to the
        // provider's main credentials.
        if (sizes == null) {
            return;
        }

        for (String key : sizes.keySet()) {
            Map<String, String> params = sizes.get(key);

            int width;
            int height;
            // Splits the key on "x": for "320x50" the first token gives width 320 and the second
            // height 50; a key without two integer tokens makes Scanner or parseInt throw, and the
            // exception leaves convert.
            Scanner scan = new Scanner(key);
            scan.useDelimiter("x");
            width = Integer.parseInt(scan.next());
            height = Integer.parseInt(scan.next());
            scan.close();
            String addKey = null;
            String addKeyValue = null;
            // A null field name leaves that credential null for the size; callers pass null for
            // networks that have only one credential per size.
            if (appIdName != null) {
                addKey = params.get(appIdName);
            }
            if (appKeyName != null) {
                addKeyValue = params.get(appKeyName);
            }

            // addSize decides the position, putting a size first only when it is wider than the
            // current first entry.
            provider.addSize(width, height, addKey, addKeyValue);
        }
    }

    /**
     * Main fill method - structuring the selected provider into AdProviderDTO model
     * @param name - identifier of provider
     * @param config - config for specified provider data
     * @return AdProviderDTO
     */
    protected AdProviderDTO convert(String name, AdNetworkConfig config){
        // Id, name, eCPM and weight are copied before the network name is checked; id and weight
        // are stored as strings through String.valueOf.
        AdProviderDTO adProvider = new AdProviderDTO();
        adProvider.setProviderId(String.valueOf(config.getId()));
        adProvider.setProviderName(config.getName());
        adProvider.setProviderECPM(config.getEcpm());
        adProvider.setProviderWeight(String.valueOf(config.getWeight()));

        // Show limits come from the options block; a zero in either one turns off capping in
        // AdProviderDTO.shouldShow.
        AdNetworkConfig.Options opts = config.getOpts();
        adProvider.setMaxShows(opts.getMaxShows());
        adProvider.setInactiveTimeout(opts.getInactiveTimeout());

        Map<String, String> credentials = config.getCredentials();
        Map<String, Map<String, String>> credsSizes = config.getCredentialsBySizes();
        Map<String, String> zones = config.getZones();
        // Zones are copied entry by entry into the provider's own HashMap, so later changes to the
        // config's map do not reach the provider.
        if (zones != null) {
            for (String key : zones.keySet()) {
                adProvider.getZones().put(key, zones.get(key));
            }
        }

        // Each branch reads its network's own credential field names. Most reject the provider
        // when a required value is missing or empty, logging it and returning null. A null return
        // makes the caller leave the network out of the queue.
        if (name.equals("AdColony")) {
            String appId = credentials.get("appId");
            String appKey = credentials.get("zoneId");
            if (appId == null || appKey == null || appId.length() == 0 || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
            adProvider.setAppKey(appKey);
            // The same field names are looked up again inside each size entry, giving that size
            // its own id and key.
            fillCredsSizes(adProvider, credsSizes, "appId", "zoneId");

        } else if (name.equals("Google Admob")) {
            String appId = credentials.get("placementId");

            if (appId == null || appId.length() == 0) {
               AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
            fillCredsSizes(adProvider, credsSizes, "placementId", null);
        }
        else if (name.equals("Applovin")) {
            String appId = credentials.get("SDKKey");
            String appKey = credentials.get("zoneId");
            adProvider.setAppId(appId);
            adProvider.setAppKey(appKey);
            fillCredsSizes(adProvider, credsSizes, "SDKKey", "zoneId");
        } else if (name.equals("InMobi")) {

            String appId = credentials.get("ACCOUNT_ID");
            String appKey = credentials.get("PLACEMENT_ID");

            if (appId == null || appKey == null || appId.length() == 0 || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
            adProvider.setAppKey(appKey);
            fillCredsSizes(adProvider, credsSizes, "ACCOUNT_ID", "PLACEMENT_ID");

        } else if (name.equals("MyTarget")) {
            String appId = credentials.get("SLOT_ID");

            if (appId == null || appId.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
            fillCredsSizes(adProvider, credsSizes, "SLOT_ID", null);

        } else if (name.equals("StartApp")) {

            String appId = credentials.get("appId");
            String appKey = credentials.get("developerId");

            if (appId == null || appKey == null || appId.length() == 0 || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
            adProvider.setAppKey(appKey);
            fillCredsSizes(adProvider, credsSizes, "appId", "developerId");

        } else if (name.equals("UnityAds")) {

            String appId = credentials.get("GAME_ID");
            String appKey = credentials.get("zone_id");

            if (appId == null || appKey == null || appId.length() == 0 || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
            adProvider.setAppKey(appKey);
            fillCredsSizes(adProvider, credsSizes, "GAME_ID", "zone_id");
        } else if (name.equals("Smaato")) {
            String appId = credentials.get("publisherId");
            String appKey = credentials.get("spaceId");

            if (appId == null || appKey == null || appId.length() == 0 || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
            adProvider.setAppKey(appKey);
            fillCredsSizes(adProvider, credsSizes, "publisherId", "spaceId");
        } else if (name.equals("Yandex")) {
            String appId = credentials.get("BLOCK_ID");
            String appKey = credentials.get("API_KEY");
            if (appId == null || appKey == null || appId.length() == 0 || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
            adProvider.setAppKey(appKey);
            fillCredsSizes(adProvider, credsSizes, "BLOCK_ID", "API_KEY");

        } else if (name.equals("Amazon Mobile Ads")) {

            // Only the key is set and checked; the app id stays null, and the null id name makes
            // fillCredsSizes fill only each size's key.
            String appKey = credentials.get("key");
            if (appKey == null || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppKey(appKey);
            fillCredsSizes(adProvider, credsSizes, null, "key");
        } else if (name.equals("Vungle")) {

            String appId = credentials.get("appId");
            String appKey = credentials.get("placementId");
            if (appId == null || appKey == null || appId.length() == 0 || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
            adProvider.setAppKey(appKey);
            fillCredsSizes(adProvider, credsSizes, "appId", "placementId");
        } else if (name.equals("Supersonic")) {

            // The "appKey" credential is stored as the app id, and no per-size credentials are
            // read for this network.
            String appId = credentials.get("appKey");
            if (appId == null || appId.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
        } else if (name.equals("Nativex")) {

            String appId = credentials.get("App ID");
            String appKey = credentials.get("Placement");
            if (appId == null || appKey == null || appId.length() == 0 || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
            adProvider.setAppKey(appKey);
        } else if (name.equals("Facebook")) {
            String appKey = credentials.get("placementId");
            if (appKey == null || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppKey(appKey);
            fillCredsSizes(adProvider, credsSizes, null, "placementId");
        } else if (name.equals("MoPub")) {
            String appKey = credentials.get("ADUNIT_ID");
            if (appKey == null || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }
            adProvider.setAppKey(appKey);
            fillCredsSizes(adProvider, credsSizes, null, "ADUNIT_ID");
        } else if (name.equals("Tapjoy")) {
            String appId = credentials.get("SDKKey");
            String appKey = credentials.get("PlacementName");
            if (appId == null || appKey == null || appId.length() == 0 || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
            adProvider.setAppKey(appKey);
            fillCredsSizes(adProvider, credsSizes, "SDKKey", "PlacementName");
        } else if (name.equals("Ogury")) {
            String appId = credentials.get("ApiKey");
            String appKey = credentials.get("AdUnitID");
            if (appId == null || appKey == null || appId.length() == 0 || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
            adProvider.setAppKey(appKey);
        } else if (name.equals("Instreamatic")) {
            String appId = credentials.get("slotId");
            String appKey = credentials.get("region");
            if (appId == null || appKey == null || appId.length() == 0 || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
            adProvider.setAppKey(appKey);
        } else if (name.equals("RTB")) {
            // The value is stored as is; a missing options entry still yields a returned provider,
            // with null options.
            String options = credentials.get(OPTIONS);
            adProvider.setOptions(options);

        } else if (name.equals("Criteo")) {
            String appId = credentials.get("publisherId");
            String appKey = credentials.get("adUnit");
            if (appId == null || appKey == null || appId.length() == 0 || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
            adProvider.setAppKey(appKey);
            fillCredsSizes(adProvider, credsSizes, "publisherId", "adUnit");
        } else if (name.equals("Tiktok")) {
            String appId = credentials.get("App ID");
            String appKey = credentials.get("Slot ID");
            if (appId == null || appKey == null || appId.length() == 0 || appKey.length() == 0) {
                AdsATALog.i(String.format("Provider %s is not configured", name));
                return null;
            }

            adProvider.setAppId(appId);
            adProvider.setAppKey(appKey);
        } else {
            return null;
        }

        return adProvider;
    }

    /**
     * Additional check providers for inHouse ad type - if we currently have some existing inHouse advertisements
     */
    private Boolean isExistsAndNoEmptyInHouseType(String type) {
        // Without a context the local store cannot be read, so InHouse is treated as having no
        // ads.
        Context context = mediationContext.getContext();
        if (context == null) {
            return false;
        }
        // Stored data is keyed per type; for the banner type the key is
        // "providerInHouseParams_banner".
        String data = Utilities.readStringLocalData(context, String.format("providerInHouseParams_%s", type));
        if (data == null || data.length() == 0) {
            return false;
        }

        // Only the array length matters here; a parse error is logged and counted as no in-house
        // ads.
        try {
            JSONArray array = new JSONArray(data);
            if (array.length() != 0) {
                return true;
            }
        } catch (JSONException e) {
            AdsATALog.e("AdProviderParser parse error: " + e.getMessage());
        }
        return false;
    }

}
