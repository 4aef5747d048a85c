/*
 * Records one SDK event and moves it between three forms: a Builder fills the fields and stamps
 * the time, toJson turns it into the JSON object that is stored and sent, and fromJson rebuilds it
 * with the id the log store assigned. The keys written by toJson and read by fromJson must stay
 * identical, or a log read back loses those values. Fields change only through the Builder and
 * fromJson; there are no setters.
 */
package co.welvito.ads.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One waterfall event (a load, a show, a failure with its code, a click, a session's length) as
 * the server receives it.
 */
public class SdkLog {
    private long id;
    /**
     * Wall-clock milliseconds set in Builder.build; it has no getter and reaches the outside only
     * through toJson.
     */
    private long time;
    @Nullable private String format;
    @Nullable private String sessionId;
    @Nullable private String zone;
    private int waterfallIndex;
    private int providerId;
    /**
     * Written to and read from JSON, but has no public getter.
     */
    private int rtbProviderId;
    private int errorCode;
    private long sessionTime;
    private boolean isOK;
    private boolean isClicked;

    private SdkLog() {
    }

    /**
     * The id the log store gave it, 0 before it is stored.
     */
    public long getId() {
        return id;
    }

    @Nullable
    public String getFormat() {
        return format;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    @Nullable
    public String getZone() {
        return zone;
    }

    public int getWaterfallIndex() {
        return waterfallIndex;
    }

    public int getProviderId() {
        return providerId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public boolean isOK() {
        return isOK;
    }

    public boolean isClicked() {
        return isClicked;
    }

    /**
     * The id is left out, so it stays with the store; a null string field goes through
     * JSONObject.put, which drops that key rather than writing a value.
     */
    @NonNull
    JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("time", time)
                .put("format", format)
                .put("session_id", sessionId)
                .put("zone", zone)
                .put("waterfall_index", waterfallIndex)
                .put("provider_id", providerId)
                .put("rtb_provider_id", rtbProviderId)
                .put("error_code", errorCode)
                .put("session_time", sessionTime)
                .put("is_ok", isOK)
                .put("is_clicked", isClicked);
    }

    @NonNull
    static SdkLog fromJson(long id, @NonNull JSONObject json) {
        SdkLog log = new SdkLog();
        log.id = id;
        // Missing numeric and boolean keys read as 0 or false through the opt getters, so a
        // partial record still loads.
        log.time = json.optLong("time");
        // isNull is true for a missing key as well as an explicit JSON null, so either case gives
        // a null field; any other value comes back in its string form.
        log.format = json.isNull("format") ? null : json.optString("format");
        log.sessionId = json.isNull("session_id") ? null : json.optString("session_id");
        log.zone = json.isNull("zone") ? null : json.optString("zone");
        log.waterfallIndex = json.optInt("waterfall_index");
        log.providerId = json.optInt("provider_id");
        log.rtbProviderId = json.optInt("rtb_provider_id");
        log.errorCode = json.optInt("error_code");
        log.sessionTime = json.optLong("session_time");
        log.isOK = json.optBoolean("is_ok");
        log.isClicked = json.optBoolean("is_clicked");
        return log;
    }

    /**
     * Fields left unset keep Java defaults of 0, false or null. The builder wraps one SdkLog, so
     * calling build twice returns the same object with its time overwritten, and setters called
     * after build change the log already returned.
     */
    public static class Builder {
        private final SdkLog log = new SdkLog();

        @NonNull
        public Builder format(@Nullable String format) {
            log.format = format;
            return this;
        }

        @NonNull
        public Builder sessionId(@Nullable String sessionId) {
            log.sessionId = sessionId;
            return this;
        }

        @NonNull
        public Builder zone(@Nullable String zone) {
            log.zone = zone;
            return this;
        }

        @NonNull
        public Builder waterfallIndex(int waterfallIndex) {
            log.waterfallIndex = waterfallIndex;
            return this;
        }

        @NonNull
        public Builder providerId(int providerId) {
            log.providerId = providerId;
            return this;
        }

        @NonNull
        public Builder rtbProviderId(int rtbProviderId) {
            log.rtbProviderId = rtbProviderId;
            return this;
        }

        @NonNull
        public Builder errorCode(int errorCode) {
            log.errorCode = errorCode;
            return this;
        }

        @NonNull
        public Builder sessionTime(long sessionTime) {
            log.sessionTime = sessionTime;
            return this;
        }

        @NonNull
        public Builder isOK(boolean isOK) {
            log.isOK = isOK;
            return this;
        }

        @NonNull
        public Builder isClicked(boolean isClicked) {
            log.isClicked = isClicked;
            return this;
        }

        /**
         * The log, stamped with the current time.
         */
        @NonNull
        public SdkLog build() {
            // The time is taken when build runs, not when the Builder was created.
            log.time = System.currentTimeMillis();
            return log;
        }
    }
}
