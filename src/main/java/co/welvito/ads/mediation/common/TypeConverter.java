package co.welvito.ads.mediation.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.mediation.AdFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between ad type names, the WelviTo.MASK_* bits and the formats of the credentials
 * request.
 */
public final class TypeConverter {

    /**
     * Bit i of a mask stands for FORMATS[i]: image 0x1, video 0x2, interstitial 0x4, reward 0x8,
     * native 0x10, banner 0x20, audio 0x40.
     */
    private static final AdFormat[] FORMATS = {AdFormat.IMAGE, AdFormat.VIDEO, AdFormat.INTERSTITIAL,
            AdFormat.REWARD, AdFormat.NATIVE, AdFormat.BANNER, AdFormat.AUDIO};

    private TypeConverter() {
    }

    /**
     * The mask of the named types, e.g. "image" and "video" give 0x3; unknown names add nothing.
     */
    public static int getMaskFromTypes(@Nullable String... types) {
        int mask = 0;
        if (types == null) {
            return mask;
        }
        for (String type : types) {
            for (int i = 0; i < FORMATS.length; i++) {
                if (FORMATS[i].getName().equalsIgnoreCase(type)) {
                    mask |= 1 << i;
                }
            }
        }
        return mask;
    }

    /**
     * The formats whose bits are set in the mask, in bit order.
     */
    @NonNull
    public static AdFormat[] getFormatsFromMask(int mask) {
        List<AdFormat> formats = new ArrayList<>();
        for (int i = 0; i < FORMATS.length; i++) {
            if ((mask & (1 << i)) != 0) {
                formats.add(FORMATS[i]);
            }
        }
        return formats.toArray(new AdFormat[0]);
    }
}
