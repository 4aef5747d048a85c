package co.welvito.ads.mediation;

/**
 * Possible ad types
 */
public interface AdType {

    /**
     * WelviTo implements this interface, so its methods use these names unqualified.
     */
    String INTERSTITIAL = "interstitial";
    String IMAGE = "image";
    String VIDEO = "video";
    String REWARDED = "reward";
    String NATIVE = "native";
    String BANNER = "banner";
    String AUDIO = "audio";

}
