package co.welvito.ads.base;

/**
 * Scheme and host that createBaseUriBuilder puts in request URIs.
 */
public class WebServiceConfig {
    static final String SCHEME = "https";
    static final String HOST = "rtb.welvito.co";
}
