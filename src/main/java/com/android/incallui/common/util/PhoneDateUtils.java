package com.android.incallui.common.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Date and time text of the call screens.
 */
public class PhoneDateUtils {

    private PhoneDateUtils() {
    }

    /**
     * A talking time in seconds as MM:SS, or H:MM:SS from one hour, e.g. 65 gives "01:05".
     */
    public static String formatElapsedTime(Context context, long elapsedSeconds) {
        return DateUtils.formatElapsedTime(elapsedSeconds);
    }
}
