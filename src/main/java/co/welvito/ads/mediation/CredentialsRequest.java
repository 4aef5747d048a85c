package co.welvito.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What a credentials request asks for: the format names, the app's first-open date and the
 * in-house click id, if any.
 */
public class CredentialsRequest {
    @NonNull
    private final String[] formats;
    @NonNull
    private final Date openDate;
    @Nullable
    private final String clickId;

    public CredentialsRequest(@NonNull String[] formats, @NonNull Date openDate, @Nullable String clickId) {
        this.formats = formats;
        this.openDate = openDate;
        this.clickId = clickId;
    }

    @NonNull
    public String[] getFormats() {
        return formats;
    }

    /**
     * The open date as sent, e.g. "2026-12-17".
     */
    @NonNull
    public String getOpenDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(openDate);
    }

    @Nullable
    public String getClickId() {
        return clickId;
    }
}
