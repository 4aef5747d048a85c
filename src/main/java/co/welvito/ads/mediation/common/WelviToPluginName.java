/*
 * Wraps one SdkPlugin value per constant and turns a constant into a string through getValue,
 * which asks the wrapped plugin for its name.
 */
package co.welvito.ads.mediation.common;

import androidx.annotation.NonNull;

import co.welvito.ads.base.SdkPlugin;

/**
 * Names under which SDK plugins register themselves (WelviTo.registerPluginName); the wire names
 * are those of {@link SdkPlugin}.
 */
public enum WelviToPluginName {
    ADOBE_AIR(SdkPlugin.ADOBE_AIR),
    COCOS2DX(SdkPlugin.COCOS2DX),
    B4A(SdkPlugin.B4A),
    KORONA(SdkPlugin.KORONA),
    MARMALADE(SdkPlugin.MARMALADE),
    PHONEGAP(SdkPlugin.PHONEGAP),
    XAMARIN(SdkPlugin.XAMARIN),
    UNITY(SdkPlugin.UNITY),
    CONSTRUCT2(SdkPlugin.CONSTRUCT2),
    GAMEMAKER(SdkPlugin.GAMEMAKER),
    UNREAL(SdkPlugin.UNREAL),
    MOPUB(SdkPlugin.MOPUB);

    @NonNull
    private final SdkPlugin plugin;

    WelviToPluginName(@NonNull SdkPlugin plugin) {
        this.plugin = plugin;
    }

    @NonNull
    public String getValue() {
        // The string comes from SdkPlugin.getName, not from the constant's own name(), so the two
        // may differ.
        return plugin.getName();
    }
}
