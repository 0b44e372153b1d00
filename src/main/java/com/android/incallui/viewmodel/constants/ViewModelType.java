/*
 * Maps each screen kind to a single-bit int mask and offers helpers to test and print combined
 * masks. Values from several types are ORed into one int, containMask and anyMatch test it, and
 * toStringForMaskValue renders it for logs.
 */
package com.android.incallui.viewmodel.constants;

import android.text.TextUtils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public enum ViewModelType {
    NO_SCREEN(MaskValue.NO_SCREEN),
    FULL_SCREEN(MaskValue.FULL),
    NOTIFICATION_SCREEN(MaskValue.NOTIFICATION),
    EXTERNAL_FULL_SCREEN(MaskValue.EXT_FULL),
    EXTERNAL_NOTIFICATION_SCREEN(MaskValue.EXT_NOTIFICATION),
    VIDEO_PIP_SCREEN(MaskValue.VIDEO_PIP);

    @IntDef({MaskValue.NO_SCREEN,
            MaskValue.FULL,
            MaskValue.NOTIFICATION,
            MaskValue.EXT_FULL,
            MaskValue.EXT_NOTIFICATION,
            MaskValue.PRESENTATION,
            MaskValue.EXT_PRESENTATION,
            MaskValue.VIDEO_PIP}
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface MaskValue {
        int NO_SCREEN = 0;
        int FULL = 0x1;
        // The bits in use are 0, 2, 3, 5, 6, 8 and 9, so no two masks overlap and any OR of them
        // can be split back into its parts.
        int NOTIFICATION = 0x1 << 2;
        int EXT_FULL = 0x1 << 3;
        int EXT_NOTIFICATION = 0x1 << 5;
        int PRESENTATION = 0x1 << 8;
        int EXT_PRESENTATION = 0x1 << 9;
        int VIDEO_PIP = 0x1 << 6;
    }

    public final int mask;

    ViewModelType(@MaskValue int mask) {
        this.mask = mask;
    }

    public boolean isNoScreen() {
        return this == NO_SCREEN;
    }

    /**
     * True when at least one of the given masks is fully set in maskValue; with no masks the
     * stream is empty and the result is false.
     */
    public static boolean anyMatch(int maskValue, Integer... mask) {
        return Arrays.stream(mask).anyMatch(targetMask -> containMask(maskValue, targetMask));
    }

    /**
     * Tests that every bit of mask is set, not just one of them; a mask of 0, such as NO_SCREEN,
     * is therefore contained in every value.
     */
    public static boolean containMask(int maskValue, int mask) {
        return (maskValue & mask) == mask;
    }

    /**
     * Names are appended in a fixed order that puts VIDEO_PIP second rather than in bit order; for
     * 0x41 the text builds as "FULL, VIDEO_PIP, " and returns {FULL, VIDEO_PIP}, while 0, or bits
     * outside the known masks, give {NO_SCREEN}.
     */
    public static String toStringForMaskValue(@MaskValue int maskValue) {
        String names = "";

        if (containMask(maskValue, MaskValue.FULL)) {
            names += "FULL, ";
        }
        if (containMask(maskValue, MaskValue.VIDEO_PIP)) {
            names += "VIDEO_PIP, ";
        }
        if (containMask(maskValue, MaskValue.NOTIFICATION)) {
            names += "NOTIFICATION, ";
        }
        if (containMask(maskValue, MaskValue.EXT_FULL)) {
            names += "EXT_FULL, ";
        }
        if (containMask(maskValue, MaskValue.EXT_NOTIFICATION)) {
            names += "EXT_NOTIFICATION, ";
        }
        if (containMask(maskValue, MaskValue.PRESENTATION)) {
            names += "PRESENTATION, ";
        }
        if (containMask(maskValue, MaskValue.EXT_PRESENTATION)) {
            names += "EXT_PRESENTATION, ";
        }

        // Drops the trailing comma and space left by the last appended name.
        if (names.length() > 2) {
            names = names.substring(0, names.length() - 2);
        }

        if (TextUtils.isEmpty(names)) {
            return "{NO_SCREEN}";
        } else {
            return "{" + names + "}";
        }
    }
}
