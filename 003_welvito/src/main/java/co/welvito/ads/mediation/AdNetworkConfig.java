/*
 * Describes one ad network entry in a mediation waterfall: its id and name, flat and per-size
 * credentials, zones, eCPM string, weight and display Options. Instances are created only through
 * Builder, since the constructor is private, and build copies the builder's fields into a new
 * object that has no setters. equals and hashCode cover every field, so configs with equal values,
 * maps and options compare equal.
 */
package co.welvito.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AdNetworkConfig {

    private final int id;
    @NonNull
    private final String name;
    /**
     * Builder starts this as an empty map. credentialsBySizes and zones stay null unless set.
     */
    @NonNull
    private Map<String, String> credentials;
    @Nullable
    private Map<String, Map<String, String>> credentialsBySizes;
    @Nullable
    private Map<String, String> zones;
    @Nullable
    private String ecpm;
    /**
     * Stays 0 when the builder's weight method is never called.
     */
    private int weight;
    @NonNull
    private Options opts;

    private AdNetworkConfig(int id, @NonNull String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    @Nullable
    public String getEcpm() {
        return ecpm;
    }

    @NonNull
    public Map<String, String> getCredentials() {
        return credentials;
    }

    @Nullable
    public Map<String, Map<String, String>> getCredentialsBySizes() {
        return credentialsBySizes;
    }

    @Nullable
    public Map<String, String> getZones() {
        return zones;
    }

    @NonNull
    public Options getOpts() {
        return opts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdNetworkConfig adNetworkConfig = (AdNetworkConfig) o;
        // credentials and opts are compared with a direct equals call. The nullable fields go
        // through Objects.equals, which treats two nulls as equal.
        return id == adNetworkConfig.id &&
                weight == adNetworkConfig.weight &&
                name.equals(adNetworkConfig.name) &&
                credentials.equals(adNetworkConfig.credentials) &&
                Objects.equals(credentialsBySizes, adNetworkConfig.credentialsBySizes) &&
                Objects.equals(zones, adNetworkConfig.zones) &&
                Objects.equals(ecpm, adNetworkConfig.ecpm) &&
                opts.equals(adNetworkConfig.opts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, credentials, credentialsBySizes, zones, ecpm, weight, opts);
    }

    /**
     * Fields left unset keep the defaults from the constructor or from Java: empty credentials,
     * Options(0, Integer.MAX_VALUE), weight 0 and null for the nullable fields. Each setter
     * returns this for chaining.
     */
    public static class Builder {
        private final int id;
        @NonNull
        private final String name;
        private Map<String, String> credentials;

        private Map<String, Map<String, String>> credentialsBySizes;
        private Map<String, String> zones;
        private String ecpm;
        private int weight;
        @NonNull
        private Options opts;

        public Builder(int id, @NonNull String name) {
            this.id = id;
            this.name = name;
            this.credentials = new HashMap<>();
            this.opts = new Options(0, Integer.MAX_VALUE);
        }

        @NonNull
        public Builder credentials(@NonNull Map<String, String> credentials) {
            // The map is stored by reference, and build hands that same reference to the config,
            // so later changes to the caller's map show through the built config.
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

        /**
         * May be called more than once; each result shares the builder's map and Options
         * references.
         */
        @NonNull
        public AdNetworkConfig build() {
            AdNetworkConfig adNetworkConfig = new AdNetworkConfig(id, name);
            adNetworkConfig.credentials = credentials;
            adNetworkConfig.credentialsBySizes = credentialsBySizes;
            adNetworkConfig.zones = zones;
            adNetworkConfig.ecpm = ecpm;
            adNetworkConfig.weight = weight;
            adNetworkConfig.opts = opts;

            return adNetworkConfig;
        }
    }

    /**
     * Per-network display limits. The builder and parseOptions both default to an inactiveTimeout
     * of 0 and a maxShows of Integer.MAX_VALUE.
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
            return inactiveTimeout == options.inactiveTimeout &&
                    maxShows == options.maxShows;
        }

        @Override
        public int hashCode() {
            return Objects.hash(inactiveTimeout, maxShows);
        }
    }
}
