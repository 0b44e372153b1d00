/*
 * Maps an integer multimedia state code onto a small enum of photoring states.
 */
package com.android.incallui.util;

public class PhotoringUtil {
    /**
     * Codes 1 to 3 map to existing, downloaded and mobile-data-off; any other value, including 0
     * and negatives, maps to PHOTORING_NONE.
     */
    public static PhotoringMTState convertToPhotoringMTState(int multiMediaState) {
        switch (multiMediaState) {
            case 1:
                return PhotoringMTState.PHOTORING_CONTENT_EXIST;
            case 2:
                return PhotoringMTState.PHOTORING_CONTENT_DOWNLOADED;
            case 3:
                return PhotoringMTState.PHOTORING_MOBILE_DATA_OFF;
            default:
                return PhotoringMTState.PHOTORING_NONE;
        }
    }

    public enum PhotoringMTState {
        PHOTORING_NONE,
        PHOTORING_CONTENT_EXIST,
        PHOTORING_CONTENT_DOWNLOADED,
        PHOTORING_MOBILE_DATA_OFF
    }
}
