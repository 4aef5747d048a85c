// Stand-in for the StartApp SDK (outside code, not served here): the members the SDK's adapter calls.
package com.startapp.sdk.ads.nativead;

import android.view.View;

public interface NativeAdDetails {
    String getTitle();

    String getDescription();

    String getSecondaryImageUrl();

    String getImageUrl();

    float getRating();

    void registerViewForInteraction(View view);

    void unregisterView();
}
