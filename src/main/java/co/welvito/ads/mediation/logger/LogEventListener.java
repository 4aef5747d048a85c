package co.welvito.ads.mediation.logger;

import androidx.annotation.Nullable;

/**
 * Hears every message the SDK logs through {@link AdsATALog}, whatever the logging switch says.
 */
public interface LogEventListener {
    void onLogD(String msg, @Nullable Throwable e);

    void onLogE(String msg, @Nullable Throwable e);

    void onLogI(String msg, @Nullable Throwable e);

    void onLogW(String msg, @Nullable Throwable e);

    void onLogV(String msg, @Nullable Throwable e);
}
