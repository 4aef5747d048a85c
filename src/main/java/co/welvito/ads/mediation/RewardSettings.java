/*
 * Immutable holder of three reward values, all nullable strings; equality compares them field by
 * field with null matching null, and the hash uses the same three fields so equal objects hash
 * alike.
 */
package co.welvito.ads.mediation;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * What a completed rewarded ad earns, and where the server is told of it.
 */
public class RewardSettings {
    @Nullable
    private final String callbackUrl;
    /**
     * The amount stays a string as received; nothing here parses or checks it as a number.
     */
    @Nullable
    private final String currencyAmount;
    @Nullable
    private final String currencyName;

    public RewardSettings(@Nullable String callbackUrl, @Nullable String currencyAmount, @Nullable String currencyName) {
        this.callbackUrl = callbackUrl;
        this.currencyAmount = currencyAmount;
        this.currencyName = currencyName;
    }

    @Nullable
    public String getCallbackUrl() {
        return callbackUrl;
    }

    @Nullable
    public String getCurrencyAmount() {
        return currencyAmount;
    }

    @Nullable
    public String getCurrencyName() {
        return currencyName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // RewardSettings.
        if (o == null || getClass() != o.getClass()) return false;
        RewardSettings that = (RewardSettings) o;
        return Objects.equals(callbackUrl, that.callbackUrl) && Objects.equals(currencyAmount, that.currencyAmount)
                && Objects.equals(currencyName, that.currencyName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(callbackUrl, currencyAmount, currencyName);
    }
}
