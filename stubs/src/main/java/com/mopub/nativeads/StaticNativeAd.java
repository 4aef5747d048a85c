// Stand-in for the MoPub SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each request at once with an ad made from the request itself.
package com.mopub.nativeads;

import android.view.View;

public class StaticNativeAd extends BaseNativeAd {
    private final String title;
    private final String text;
    private final String iconImageUrl;
    private final String mainImageUrl;
    private final String callToAction;
    private final String clickDestinationUrl;
    private int impressions;
    private int clicks;

    public StaticNativeAd(String title, String text, String iconImageUrl, String mainImageUrl,
                          String callToAction, String clickDestinationUrl) {
        this.title = title;
        this.text = text;
        this.iconImageUrl = iconImageUrl;
        this.mainImageUrl = mainImageUrl;
        this.callToAction = callToAction;
        this.clickDestinationUrl = clickDestinationUrl;
    }

    public String getTitle() { return title; }
    public String getText() { return text; }
    public String getIconImageUrl() { return iconImageUrl; }
    public String getMainImageUrl() { return mainImageUrl; }
    public String getCallToAction() { return callToAction; }
    public String getClickDestinationUrl() { return clickDestinationUrl; }

    public void recordImpression(View view) { impressions++; }
    public void handleClick(View view) { clicks++; }

    public int getImpressions() { return impressions; }
    public int getClicks() { return clicks; }
}
