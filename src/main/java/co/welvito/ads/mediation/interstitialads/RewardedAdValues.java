package co.welvito.ads.mediation.interstitialads;

/**
 * The reward of a completed rewarded ad: the currency's name and amount.
 */
public class RewardedAdValues {
    private final String name;
    private final String value;

    public RewardedAdValues(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
