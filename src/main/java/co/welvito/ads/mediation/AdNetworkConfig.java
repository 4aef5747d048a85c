package co.welvito.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

/**
 * Model represents one advertisement network configuration.
 */
public class AdNetworkConfig {

    private final int id;
    @NonNull
    private final String name;
    @Nullable
    private String ecpm;
    private int weight;
    @NonNull
    private Map<String, String> credentials;
    @Nullable
    private Map<String, Map<String, String>> credentialsBySizes;
    @Nullable
    private Map<String, String> zones;
    @NonNull
    private Options opts;
    @Nullable
    private String options;

    /**
     * Instances are created only through Builder.build().
     */
    private AdNetworkConfig(int id, @NonNull String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The id of this ad-network.
     */
    public int getId() {
        return id;
    }

    /**
     * This field contains user readable ad-network name.
     */
    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Ad-network weight for auction/ranking process.
     */
    public int getWeight() {
        return weight;
    }

    /**
     * The estimated CPM value of this ad-network inventory for current application's audience.
     */
    @Nullable
    public String getEcpm() {
        return ecpm;
    }

    /**
     * Credentials for this ad-network - like zones&place holders, ids, keys, etc.
     */
    @NonNull
    public Map<String, String> getCredentials() {
        return credentials;
    }

    /**
     * Credentials for this ad-network valid for particular size range - like zones&place holders, ids, keys, etc.
     */
    @Nullable
    public Map<String, Map<String, String>> getCredentialsBySizes() {
        return credentialsBySizes;
    }

    /**
     * Contains identifiers (zone IDs, slot IDs, etc.) required for ads loading from the specified advertising network.
     * Can be null if not needed.
     */
    @Nullable
    public Map<String, String> getZones() {
        return zones;
    }

    /**
     * Ad show limits.
     */
    @NonNull
    public Options getOpts() {
        return opts;
    }

    /**
     * Additional options string of this ad-network.
     * Can be null if not needed
     */
    @Nullable
    public String getOptions() {
        return options;
    }

    /**
     * Returns credentials of the first size entry (keyed as WIDTHxHEIGHT) that the given size fits into.
     * Otherwise, returns default credentials. Non-positive width or height matches any.
     */
    public Map<String, String> getCredentials(int width, int height) {
        // Defaults are returned when both dimensions are non-positive or no size table exists; if
        // only one is positive, only that one is compared below.
        if (width <= 0 && height <= 0 || credentialsBySizes == null) {
            // default
            return credentials;
        }

        // Keys are "WIDTHxHEIGHT". An entry is chosen when each positive requested dimension is at
        // least the entry's, so the entry fits inside the request. Example: with 320x50 and
        // 728x90, a 400x100 request skips 728x90 and gets 320x50; (0, 60) also gets 320x50. With
        // several matches, the first in the map's iteration order wins.
        for (String key : credentialsBySizes.keySet()) {
            try {
                Map<String, String> sizeCredentials = credentialsBySizes.get(key);
                Scanner scan = new Scanner(key);
                scan.useDelimiter("x");
                // A key missing a part or with a non-numeric part throws and the entry is skipped;
                // text after a second "x" is ignored, e.g. "320x50x2" reads as 320x50.
                int entryWidth = Integer.parseInt(scan.next());
                int entryHeight = Integer.parseInt(scan.next());
                scan.close();
                if (width < entryWidth && width > 0 || height < entryHeight && height > 0) {
                    // could not be selected
                    continue;
                }

                return sizeCredentials;
            } catch (Throwable ignored) {
            }
        }

        // No entry fits: default credentials.
        return credentials;
    }

    /**
     * Returns credential id (zone, slot, etc.), associated with given key
     */
    @Nullable
    public String getZone(String key) {
        if (zones == null) {
            return null;
        }
        return zones.get(key);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        AdNetworkConfig that = (AdNetworkConfig) obj;

        // Every field is compared, matching hashCode, so two configs with equal content are equal.
        return id == that.id &&
                weight == that.weight &&
                name.equals(that.name) &&
                credentials.equals(that.credentials) &&
                Objects.equals(credentialsBySizes, that.credentialsBySizes) &&
                Objects.equals(zones, that.zones) &&
                Objects.equals(ecpm, that.ecpm) &&
                opts.equals(that.opts) &&
                Objects.equals(options, that.options);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, credentials, credentialsBySizes, zones, ecpm, weight, opts, options);
    }

    @NonNull
    @Override
    public String toString() {
        return "AdNetworkConfig {" +
                "\nid=" + id +
                "\nname='" + name + '\'' +
                "\necpm='" + ecpm + '\'' +
                "\nweight=" + weight +
                "\n}";
    }

    /**
     * Utility builder class for delayed {@link AdNetworkConfig} instance creation
     */
    public static class Builder {
        private final int id;
        private final String name;
        @Nullable
        private String ecpm;
        private int weight;
        @Nullable
        private Map<String, String> credentials;
        @Nullable
        private Map<String, Map<String, String>> credentialsBySizes;
        @Nullable
        private Map<String, String> zones;
        @NonNull
        private Options opts;
        @Nullable
        private String options;

        public Builder(int id, @NonNull String name) {
            this.id = id;
            this.name = name;
            // Defaults: empty credentials and Options(0, Integer.MAX_VALUE), so a built config has
            // non-null credentials and opts unless the setters pass null.
            credentials = new HashMap<>();
            opts = new Options(0, Integer.MAX_VALUE);
        }

        @NonNull
        public Builder credentials(@NonNull Map<String, String> credentials) {
            // The map is stored by reference and build() passes it on without copying, so later
            // changes to it show in the built config.
            this.credentials = credentials;
            return this;
        }

        @NonNull
        public Builder credentialsBySizes(@Nullable Map<String, Map<String, String>> credentialsBySizes) {
            this.credentialsBySizes = credentialsBySizes;
            return this;
        }

        @NonNull
        public Builder zones(@Nullable Map<String, String> zones) {
            this.zones = zones;
            return this;
        }

        @NonNull
        public Builder ecpm(@Nullable String ecpm) {
            this.ecpm = ecpm;
            return this;
        }

        @NonNull
        public Builder weight(int weight) {
            this.weight = weight;
            return this;
        }

        @NonNull
        public Builder opts(@NonNull Options opts) {
            this.opts = opts;
            return this;
        }

        @NonNull
        public Builder options(@NonNull String options) {
            this.options = options;
            return this;
        }

        /**
         * Build {@link AdNetworkConfig} sub config with explicitly set parameters.
         */
        @NonNull
        public AdNetworkConfig build() {
            // Each build() makes a new instance from the builder's current values; maps are shared
            // between instances built from one builder.
            AdNetworkConfig result = new AdNetworkConfig(id, name);
            result.credentials = credentials;
            result.credentialsBySizes = credentialsBySizes;
            result.zones = zones;
            result.ecpm = ecpm;
            result.weight = weight;
            result.opts = opts;
            result.options = options;
            return result;
        }
    }

    /**
     * Ad show limits.
     */
    public static class Options {
        private final int inactiveTimeout;
        private final int maxShows;

        public Options(int inactiveTimeout, int maxShows) {
            this.inactiveTimeout = inactiveTimeout;
            this.maxShows = maxShows;
        }

        public int getInactiveTimeout() {
            return inactiveTimeout;
        }

        public int getMaxShows() {
            return maxShows;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Options options = (Options) o;
            return inactiveTimeout == options.inactiveTimeout && maxShows == options.maxShows;
        }

        @Override
        public int hashCode() {
            return Objects.hash(inactiveTimeout, maxShows);
        }

        @NonNull
        @Override
        public String toString() {
            return "Options {" +
                    "\ninactiveTimeout=" + inactiveTimeout +
                    "\nmaxShows=" + maxShows +
                    "\n}";
        }
    }
}
