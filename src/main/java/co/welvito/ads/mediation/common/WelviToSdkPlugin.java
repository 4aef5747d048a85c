package co.welvito.ads.mediation.common;

/**
 * Maps plugin identifiers from metadata or settings to constants.
 */
public enum WelviToSdkPlugin {
    ANDROID("android"),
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

    private WelviToSdkPlugin(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Case-insensitive match. Null or unknown text gives ANDROID, so the result is never null.
     */
    public static WelviToSdkPlugin fromName(String text) {
        if (text != null) {
            for (WelviToSdkPlugin plugin : WelviToSdkPlugin.values()) {
                if (text.equalsIgnoreCase(plugin.name)) {
                    return plugin;
                }
            }
        }

        return ANDROID;
    }
}
