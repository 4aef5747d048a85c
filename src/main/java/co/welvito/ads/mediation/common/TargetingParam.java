package co.welvito.ads.mediation.common;

import android.location.Location;

import androidx.annotation.Nullable;

/**
 * Reads targeting parameters set through WelviTo.setTargetingParam.
 */
public final class TargetingParam {

    private TargetingParam() {
    }

    /**
     * The location given by "latitude" and "longitude" texts, or null when either is missing or not
     * a number.
     */
    @Nullable
    public static Location getLocation(@Nullable String latitude, @Nullable String longitude) {
        if (latitude == null || longitude == null) {
            return null;
        }
        try {
            Location location = new Location("welvito");
            location.setLatitude(Double.parseDouble(latitude));
            location.setLongitude(Double.parseDouble(longitude));
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
