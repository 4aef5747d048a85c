package co.welvito.ads.mediation;

import androidx.annotation.NonNull;

/**
 * Reports the device's statistics to the server.
 */
public interface StatWebService {
    void sendStat(@NonNull StatRequest request);
}
