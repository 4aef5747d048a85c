package co.welvito.ads.base;

/**
 * Scheme and host that createBaseUriBuilder puts in request URIs. The system properties
 * welvito.scheme and welvito.host replace them, e.g. to reach a server on this machine.
 */
public class WebServiceConfig {
    static final String SCHEME = System.getProperty("welvito.scheme", "https");
    static final String HOST = System.getProperty("welvito.host", "rtb.welvito.co");
}
