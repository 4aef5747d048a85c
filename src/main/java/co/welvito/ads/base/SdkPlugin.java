/*
 * Names the host framework that is reported as the plugin in the SDK configuration.
 */
package co.welvito.ads.base;

public enum SdkPlugin {
    ANDROID("android"),
    ANDROID_TV("androidtv"),
    FIRE_TV("firetv"),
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

    private String name;

    SdkPlugin(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Case-insensitive linear match on the reported name, so "ue4" gives UNREAL; null or unknown
     * text falls back to ANDROID rather than failing.
     */
    public static SdkPlugin fromName(String text) {
        if (text != null) {
            for (SdkPlugin plugin : SdkPlugin.values()) {
                if (text.equalsIgnoreCase(plugin.name)) {
                    return plugin;
                }
            }
        }
        return ANDROID;
    }
}
