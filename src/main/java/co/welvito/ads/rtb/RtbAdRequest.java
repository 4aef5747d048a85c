/*
 * Carries the parameters of one ad request (format, device, network, location, consent, ad size,
 * zone and native fields) as an object that exposes only getters. The private constructor takes
 * only the format, so instances come from the nested Builder. A caller creates a Builder with a
 * format string such as "video", chains setters that each overwrite one value and return the same
 * builder, then calls build, which copies every value into a new request. No setter checks or
 * converts its argument, so whatever was passed is what the getter returns.
 */
package co.welvito.ads.rtb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Holds one request's parameters. Fields are set only through Builder.build and exposed read-only.
 */
public class RtbAdRequest {

    /**
     * Connection types are carried as numeric strings "0" to "6". The builder accepts any string
     * without checking it.
     */
    public static final String CONNECTION_TYPE_UNKNOWN = "0";
    public static final String CONNECTION_TYPE_ETHERNET = "1";
    public static final String CONNECTION_TYPE_WIFI = "2";
    public static final String CONNECTION_TYPE_CELLULAR_UNKNOWN = "3";
    public static final String CONNECTION_TYPE_2G = "4";
    public static final String CONNECTION_TYPE_3G = "5";
    public static final String CONNECTION_TYPE_4G = "6";

    /**
     * The only value fixed at construction; every other field starts at the Java default (null, 0,
     * 0f or false) until build assigns it.
     */
    @NonNull private final String format;
    @Nullable private String androidId;
    @Nullable private String osVersion;
    @Nullable private String model;
    /**
     * A plain int, so a width that was never set reads as 0 and cannot be told apart from an
     * explicit 0; the same holds for deviceHeight, adWidth and adHeight.
     */
    private int deviceWidth;
    private int deviceHeight;
    /**
     * Both ppi and pixelRatio are floats that read as 0f when the builder never set them.
     */
    private float ppi;
    private float pixelRatio;
    @Nullable private String language;
    /**
     * RTBAd.load never sets linearity, adWidth or adHeight. They stay 0 unless a subclass's
     * builder sets them.
     */
    private int linearity;
    @Nullable private String carrier;
    /**
     * Expected to hold one of the CONNECTION_TYPE constants above, but any string or null passed
     * to the builder is stored as it is.
     */
    @Nullable private String connectionType;
    /**
     * Boxed so that "not set" (null) is distinct from 0.0. RTBAd sets both or neither.
     */
    @Nullable private Double lat;
    @Nullable private Double lon;
    /**
     * The builder defaults to false, unlike RTBAd's default of true. load always sets it
     * explicitly.
     */
    private boolean gdprConsent;
    /**
     * Stored exactly as given; nothing in this class encodes it or joins it to any other value.
     */
    @Nullable private String extraUrlQuery;
    private int adWidth;
    private int adHeight;
    @Nullable private String zone;
    @Nullable private String api;
    @Nullable private String ver;
    @Nullable private String request;

    /**
     * Private, so code outside this class cannot create a request directly or change a field after
     * build has returned it.
     */
    private RtbAdRequest(@NonNull final String format) {
        this.format = format;
    }

    @NonNull
    public String getFormat() {
        return format;
    }

    @Nullable
    public String getAndroidId() {
        return androidId;
    }

    @Nullable
    public String getOsVersion() {
        return osVersion;
    }

    @Nullable
    public String getModel() {
        return model;
    }

    public int getDeviceWidth() {
        return deviceWidth;
    }

    public int getDeviceHeight() {
        return deviceHeight;
    }

    public float getPpi() {
        return ppi;
    }

    public float getPixelRatio() {
        return pixelRatio;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    public int getLinearity() {
        return linearity;
    }

    @Nullable
    public String getCarrier() {
        return carrier;
    }

    @Nullable
    public String getConnectionType() {
        return connectionType;
    }

    @Nullable
    public Double getLat() {
        return lat;
    }

    @Nullable
    public Double getLon() {
        return lon;
    }

    public boolean isGdprConsent() {
        return gdprConsent;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    @Nullable
    public String getExtraUrlQuery() {
        return extraUrlQuery;
    }

    @Nullable
    public String getZone() {
        return zone;
    }

    /**
     * Native requests only: the supported API frameworks, e.g. "3,5,6".
     */
    @Nullable
    public String getApi() {
        return api;
    }

    /**
     * Native requests only: the version of the native request.
     */
    @Nullable
    public String getVer() {
        return ver;
    }

    /**
     * Native requests only: the native request as JSON text.
     */
    @Nullable
    public String getRequest() {
        return request;
    }

    /**
     * Unset numbers stay 0 and unset strings stay null. build copies the current values, so
     * changing the builder afterwards does not alter a request already built. The format is fixed
     * at construction.
     */
    public static class Builder {

        /**
         * Final, so one builder always produces requests of one format; a different format needs a
         * new Builder.
         */
        private final String format;
        private String androidId;
        private String osVersion;
        private String model;
        private int deviceWidth;
        private int deviceHeight;
        private float ppi;
        private float pixelRatio;
        private String language;
        private int linearity;
        private String carrier;
        private String connectionType;
        /**
         * Boxed like the request's fields, so a coordinate that was never set stays null through
         * build rather than turning into 0.0.
         */
        private Double lat;
        private Double lon;
        private boolean gdprConsent;
        private String extraUrlQuery;
        private int adWidth;
        private int adHeight;
        private String zone;
        private String api;
        private String ver;
        private String request;

        /**
         * Takes only the format; every other value is optional and may be set in any order before
         * build.
         */
        public Builder(@NonNull final String format) {
            this.format = format;
        }

        @NonNull
        public Builder androidId(final String androidId) {
            // Each setter replaces the previous value, so the last call wins:
            // androidId("a").androidId("b") leaves "b". String setters accept null, which clears a
            // value set earlier.
            this.androidId = androidId;
            return this;
        }

        @NonNull
        public Builder osVersion(final String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        @NonNull
        public Builder model(final String model) {
            this.model = model;
            return this;
        }

        @NonNull
        public Builder deviceWidth(final int deviceWidth) {
            this.deviceWidth = deviceWidth;
            return this;
        }

        @NonNull
        public Builder deviceHeight(final int deviceHeight) {
            this.deviceHeight = deviceHeight;
            return this;
        }

        @NonNull
        public Builder ppi(final float ppi) {
            this.ppi = ppi;
            return this;
        }

        @NonNull
        public Builder pixelRatio(final float pixelRatio) {
            this.pixelRatio = pixelRatio;
            return this;
        }

        @NonNull
        public Builder linearity(final int linearity) {
            this.linearity = linearity;
            return this;
        }

        @NonNull
        public Builder language(final String language) {
            this.language = language;
            return this;
        }

        @NonNull
        public Builder carrier(final String carrier) {
            this.carrier = carrier;
            return this;
        }

        @NonNull
        public Builder connectionType(final String connectionType) {
            this.connectionType = connectionType;
            return this;
        }

        /**
         * Accepts null, which leaves the coordinate unset in the request.
         */
        @NonNull
        public Builder lat(final Double lat) {
            this.lat = lat;
            return this;
        }

        @NonNull
        public Builder lon(final Double lon) {
            this.lon = lon;
            return this;
        }

        @NonNull
        public Builder gdprConsent(final boolean gdpr) {
            this.gdprConsent = gdpr;
            return this;
        }

        @NonNull
        public Builder extraUrlQuery(final String extraUrlQuery) {
            this.extraUrlQuery = extraUrlQuery;
            return this;
        }

        /**
         * For example, new Builder("video").deviceWidth(1080).build() gives getDeviceWidth() 1080
         * and getAdWidth() 0, because the ad size is separate from the device size and is never
         * derived from it.
         */
        @NonNull
        public Builder adWidth(final int width) {
            this.adWidth = width;
            return this;
        }

        @NonNull
        public Builder adHeight(final int height) {
            this.adHeight = height;
            return this;
        }

        @NonNull
        public Builder zone(final String zone) {
            this.zone = zone;
            return this;
        }

        @NonNull
        public Builder api(final String api) {
            this.api = api;
            return this;
        }

        @NonNull
        public Builder ver(final String ver) {
            this.ver = ver;
            return this;
        }

        @NonNull
        public Builder request(final String request) {
            this.request = request;
            return this;
        }

        @NonNull
        public RtbAdRequest build() {
            // Each field added to the request must also be copied here, or built requests keep the
            // default value.
            RtbAdRequest request = new RtbAdRequest(format);
            request.androidId = this.androidId;
            request.osVersion = this.osVersion;
            request.model = this.model;
            request.deviceWidth = this.deviceWidth;
            request.deviceHeight = this.deviceHeight;
            request.ppi = this.ppi;
            request.pixelRatio = this.pixelRatio;
            request.language = this.language;
            request.linearity = this.linearity;
            request.carrier = this.carrier;
            request.connectionType = this.connectionType;
            // The Double reference is copied as it is, so a null coordinate in the builder stays
            // null in the request.
            request.lat = this.lat;
            request.lon = this.lon;
            request.gdprConsent = this.gdprConsent;
            request.extraUrlQuery = this.extraUrlQuery;
            request.adWidth = this.adWidth;
            request.adHeight = this.adHeight;
            request.zone = this.zone;
            request.api = this.api;
            request.ver = this.ver;
            // On the left, request is the new RtbAdRequest and .request is its native-request JSON
            // field; on the right, this.request is the builder's field of the same name.
            request.request = this.request;
            // Each call returns a new object, so the builder can be changed and built again. For
            // example, zone("a") then build gives one request with getZone() "a", and zone("b")
            // then build gives a second request with "b".
            return request;
        }
    }

}
