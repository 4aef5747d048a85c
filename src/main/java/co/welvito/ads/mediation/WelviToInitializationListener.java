package co.welvito.ads.mediation;

/**
 * Callbacks with counts of networks that initialized or failed; register through
 * WelviTo.addInitializationListener.
 */
public interface WelviToInitializationListener {
    /**
     * Initialization successful callback.
     *
     * @param count - Number of successfully initialized networks
     */
    void onInitializationSuccess(int count);

    /**
     * Initialization failure callback.
     *
     * @param count - Number of failures initialized networks.
     */
    void onInitializationFail(int count);
}
