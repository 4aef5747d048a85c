/*
 * Immutable bundle of the device facts for one stat report: screen height, width and density,
 * device identifiers and an optional location. Values are stored as given, with no checks or
 * conversion.
 */
package co.welvito.ads.mediation;

import androidx.annotation.Nullable;

/**
 * The device data of a stat report.
 */
public class StatRequest {
    /**
     * Height and width are plain ints kept as passed; nothing here says whether they are pixels or
     * dp.
     */
    private final int height;
    private final int width;
    private final float density;
    @Nullable private final String androidId;
    @Nullable private final String manufacturer;
    @Nullable private final String model;
    /**
     * Boxed so a missing coordinate can be null; lat and lon are nullable independently, so one
     * may be set without the other.
     */
    @Nullable private final Double lat;
    @Nullable private final Double lon;

    public StatRequest(int height, int width, float density, @Nullable String androidId,
                       @Nullable String manufacturer, @Nullable String model,
                       @Nullable Double lat, @Nullable Double lon) {
        this.height = height;
        this.width = width;
        this.density = density;
        this.androidId = androidId;
        this.manufacturer = manufacturer;
        this.model = model;
        this.lat = lat;
        this.lon = lon;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public float getDensity() {
        return density;
    }

    @Nullable
    public String getAndroidId() {
        return androidId;
    }

    @Nullable
    public String getManufacturer() {
        return manufacturer;
    }

    @Nullable
    public String getModel() {
        return model;
    }

    @Nullable
    public Double getLat() {
        return lat;
    }

    @Nullable
    public Double getLon() {
        return lon;
    }
}
