/*
 * Integer codes for an initialization lifecycle: not started, started, failed, loaded.
 */
package co.welvito.ads.mediation.interstitialads;

public class InitializationState {
     public static final int NOT_STARTED = 0;
     public static final int STARTED = 1;
     public static final int FAILED = 2;
     public static final int LOADED = 3;
}
