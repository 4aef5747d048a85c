package co.welvito.ads.mediation;

/**
 * Sends the device's statistics once the SDK may.
 */
public interface StatService {
    void send();
}
