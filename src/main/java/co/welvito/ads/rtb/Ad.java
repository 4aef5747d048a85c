/*
 * Holds the fields of one RTB ad parsed from a JSON object. The constructor reads each key with a
 * default: html, vast, adomain and impression may be null, while format and provider fall back to
 * an empty string. The numeric ids default to -1, and click URLs are collected in order. The
 * package-private and public getters return the parsed values.
 */
package co.welvito.ads.rtb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.toolkit.JSONObjectExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad {

    @NonNull
    private final List<String> clicks = new ArrayList<>();
    @Nullable
    private final String html;
    @Nullable
    private final String vast;
    @NonNull
    private final String format;
    @NonNull
    private final String provider;
    private final int providerId;
    private final int skip;
    @Nullable
    private final String adomain;
    private boolean zeroOffsets;
    private double price;
    @Nullable
    private String impression;

    Ad(JSONObject ad) {
        html = JSONObjectExt.optString(ad, "html");
        vast = JSONObjectExt.optString(ad, "vast");
        format = JSONObjectExt.optString(ad, "format", "");
        provider = JSONObjectExt.optString(ad, "provider", "");
        // A missing or non-numeric provider_id or skip becomes -1.
        providerId = ad.optInt("provider_id", -1);
        skip = ad.optInt("skip", -1);
        adomain= JSONObjectExt.optString(ad, "adomain");
        price= JSONObjectExt.optDouble(ad, "price");
        impression =JSONObjectExt.optString(ad,"impression");
        try {
            // The flag is read as a string and parsed as an integer, so "2" gives true, "0" or a
            // missing key gives false, and a non-numeric value such as "yes" also gives false
            // through the catch.
            zeroOffsets = Integer.parseInt(JSONObjectExt.optString(ad, "zeroOffsets", "0")) > 0;
        } catch (NumberFormatException e) {
            zeroOffsets = false;
        }

        // A missing clicks array leaves the list empty; each entry is added in order in its string
        // form.
        JSONArray clickArray = ad.optJSONArray("clicks");
        if (clickArray != null) {
            for (int i = 0; i < clickArray.length(); i++) {
                clicks.add(clickArray.optString(i));
            }
        }
    }

    @NonNull
    List<String> getClicks() {
        return clicks;
    }

    @Nullable
    String getHTML() {
        return html;
    }

    @Nullable
    String getVAST() {
        return vast;
    }

    @NonNull
    String getFormat() {
        return format;
    }

    @NonNull
    String getProvider() {
        return provider;
    }

    int getProviderId() {
        return providerId;
    }

    int getSkip() {
        return skip;
    }

    @Nullable
    public String getAdomain() {
        return adomain;
    }

    public boolean getZeroOffsets() {
        return zeroOffsets;
    }

    public double getPrice() {
        return price;
    }

    @Nullable
    public String getImpression(){
        return impression;
    }

    @Nullable
    String getClickUrl() {
        // The first click URL in the list is the one used; with no clicks this returns null.
        if (clicks.size() > 0) {
            return clicks.get(0);
        }
        return null;
    }
}
