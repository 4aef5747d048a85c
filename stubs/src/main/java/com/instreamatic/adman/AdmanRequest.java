// Stand-in for the Instreamatic Adman SDK (outside code, not served here): the members the SDK's
// loader calls. It plays nothing, but walks an audio ad's events as the calls drive it.
package com.instreamatic.adman;

public class AdmanRequest {
    public final int siteId;
    public final Region region;
    public final Type type;

    private AdmanRequest(Builder builder) {
        siteId = builder.siteId;
        region = builder.region;
        type = builder.type;
    }

    public static class Builder {
        private int siteId;
        private Region region;
        private Type type;

        public Builder setSiteId(int siteId) { this.siteId = siteId; return this; }
        public Builder setRegion(Region region) { this.region = region; return this; }
        public Builder setType(Type type) { this.type = type; return this; }

        public AdmanRequest build() {
            return new AdmanRequest(this);
        }
    }
}
