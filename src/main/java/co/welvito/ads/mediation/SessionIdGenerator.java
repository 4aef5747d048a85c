package co.welvito.ads.mediation;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Makes the id that groups the SDK logs of one waterfall run.
 */
public final class SessionIdGenerator {

    private SessionIdGenerator() {
    }

    /**
     * The current time in milliseconds and the waterfall's provider ids, e.g. "1700000000000_10.7";
     * an unknown provider counts as 0.
     */
    @NonNull
    public static String generateSessionId(@NonNull List<Integer> providerIds) {
        StringBuilder id = new StringBuilder().append(System.currentTimeMillis()).append('_');
        for (int i = 0; i < providerIds.size(); i++) {
            if (i > 0) id.append('.');
            Integer providerId = providerIds.get(i);
            id.append(providerId == null ? 0 : providerId);
        }
        return id.toString();
    }
}
