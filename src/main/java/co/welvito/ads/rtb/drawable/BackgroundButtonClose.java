package co.welvito.ads.rtb.drawable;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Background of the close button: a light grey disc with a dark rim, so the black cross on it
 * shows over any ad.
 */
public class BackgroundButtonClose extends GradientDrawable {

    public BackgroundButtonClose() {
        setShape(OVAL);
        setColor(Color.LTGRAY);
        setStroke(2, Color.DKGRAY);
    }
}
