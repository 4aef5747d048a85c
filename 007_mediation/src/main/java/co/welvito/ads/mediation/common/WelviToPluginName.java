package co.welvito.ads.mediation.common;

import androidx.annotation.NonNull;

/**
 * Names under which SDK plugins register themselves (WelviTo.registerPluginName).
 */
public enum WelviToPluginName {
    ADOBE_AIR("air"),
    COCOS2DX("cocos2dx"),
    B4A("b4a"),
    KORONA("korona"),
    MARMALADE("marmalade"),
    PHONEGAP("phonegap"),
    XAMARIN("xamarin"),
    UNITY("unity"),
    CONSTRUCT2("construct2"),
    GAMEMAKER("gamemaker"),
    UNREAL("UE4"),
    MOPUB("mopub");

    @NonNull
    private final String value;

    WelviToPluginName(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
