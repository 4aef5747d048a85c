// Stand-in for the Smaato SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with an ad made from the request itself.
package com.smaato.soma.internal.nativead;

import java.util.List;

public class BannerNativeAd {
    private final String title;
    private final String text;
    private final String iconUrl;
    private final String mainImageUrl;
    private final String ctaText;
    private final String ctaUrl;
    private final List<String> impressionTrackers;

    public BannerNativeAd(String title, String text, String iconUrl, String mainImageUrl, String ctaText,
                          String ctaUrl, List<String> impressionTrackers) {
        this.title = title;
        this.text = text;
        this.iconUrl = iconUrl;
        this.mainImageUrl = mainImageUrl;
        this.ctaText = ctaText;
        this.ctaUrl = ctaUrl;
        this.impressionTrackers = impressionTrackers;
    }

    public String getDefaultTitle() { return title; }
    public String getDescriptionText() { return text; }
    public String getDefaultIconImageUrl() { return iconUrl; }
    public String getDefaultMainImageUrl() { return mainImageUrl; }
    public String getClickToActionText() { return ctaText; }
    public String getClickToActionUrl() { return ctaUrl; }
    public List<String> getImpressionTrackers() { return impressionTrackers; }
}
