package co.welvito.ads.audio;

import android.content.Context;

import co.welvito.ads.base.SdkPlugin;
import co.welvito.ads.mediation.WelviTo;
import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.ads.rtb.AudioAd;

public class AudioAdManager {
    /**
     * Throws IllegalStateException when WelviTo is not initialized or the mediation context has no
     * "Instreamatic" audio config, so callers must initialize the SDK first.
     */
    public static AudioAd createAudioAd(Context context) throws IllegalStateException {
        if (!WelviTo.isSDKInitialized()) {
            throw new IllegalStateException("SDK not initialized");
        }

        MediationContext mediationContext = WelviTo.getMediationContext();
        AdNetworkConfig audioConfig = mediationContext.getAdNetworkConfig("Instreamatic", "audio");
        if (audioConfig == null) {
            throw new IllegalStateException("SDK configured incorrectly");
        }

        SdkPlugin plugin = SdkPlugin.fromName(WelviTo.pluginName());

        return new AudioAd(context, mediationContext.getSdkKey(), audioConfig.getCredentials(), null, plugin);
    }
}
