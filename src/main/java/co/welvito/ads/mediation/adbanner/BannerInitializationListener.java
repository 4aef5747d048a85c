/*
 * Callbacks reporting whether banner initialization succeeded or failed, each handed the
 * MediationContext involved.
 */
package co.welvito.ads.mediation.adbanner;

import co.welvito.ads.mediation.MediationContext;

public interface BannerInitializationListener {

    void onInitializationSuccess(MediationContext mediationContext);

    void onInitializationFail(MediationContext mediationContext);
}
