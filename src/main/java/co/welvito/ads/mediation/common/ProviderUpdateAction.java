package co.welvito.ads.mediation.common;

/**
 * Host activity lifecycle events handed on to the ad providers.
 */
public enum ProviderUpdateAction {
    PAUSE,
    RESUME,
    DESTROY
}
