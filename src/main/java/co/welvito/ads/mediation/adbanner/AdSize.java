package co.welvito.ads.mediation.adbanner;

/**
 * Banner sizes in dp; BANNER_NOT_DEFINED lets the container's size decide.
 */
public enum AdSize {
    BANNER_320x50,
    BANNER_300x50,
    BANNER_300x250,
    BANNER_728x90,
    BANNER_NOT_DEFINED
}
