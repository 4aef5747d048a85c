package co.welvito.ads.mediation;

/**
 * Callbacks with the ad formats whose initialization succeeded or failed; register through
 * WelviTo.addInitializationListener.
 */
public interface WelviToInitializationListener {
    /**
     * Initialization successful callback.
     *
     * @param adTypeMask - the ad formats (WelviTo.MASK_*) that were initialized
     */
    void onInitializationSuccess(int adTypeMask);

    /**
     * Initialization failure callback.
     *
     * @param adTypeMask - the ad formats (WelviTo.MASK_*) whose initialization failed
     */
    void onInitializationFail(int adTypeMask);
}
