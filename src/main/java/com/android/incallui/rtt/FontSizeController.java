/*
 * Computes RTT text sizes as a base size of 17 multiplied by a per-step rate, and caches each
 * result by screen type and index in a static SparseArray. It also reads the system "font_size"
 * setting and turns it into a step index capped at 11. getFontSizeRateArray returns the same rate
 * table for every screen type, so the screen type changes only the cache key and not the result.
 */
package com.android.incallui.rtt;

import android.content.Context;
import android.provider.Settings;
import android.util.SparseArray;

public class FontSizeController {
    private static final String TAG = "FontSizeController";

    /**
     * Step counts of the 7-step and 11-step schemes; 11 is also the upper cap in
     * getSystemFontSizeIndex.
     */
    public static final int MESSAGE_FONT_SIZE_7_SETP = 7;
    public static final int MESSAGE_FONT_SIZE_11_SETP = 11;
    //front end define its font size type
    public static final int FONT_SIZE_TYPE_LIST_TITLE = MESSAGE_FONT_SIZE_7_SETP - 1;
    public static final String PREF_MESSAGE_FONT_SIZE_NAME = "pref_key_font_size";
    public static final String PREF_MESSAGE_FONT_SIZE_SEEK_BAR_POSITION =
            "pref_key_font_size_seek_bar_position";

    /**
     * Index 0 is the follow-system entry and indices 1 to 11 are the eleven steps. Any other index
     * throws ArrayIndexOutOfBoundsException in getFontSize11StepInternal.
     */
    private static final float[] FONT_SIZE_RATE_11_STEP = {
            1.0f,
            0.8f,  //11-STEP 1
            0.9f,
            1.0f,  //11-STEP 3
            1.1f,
            1.2f,
            1.35f, //11-STEP 6
            1.5f,
            1.9f,  //11-STEP 8
            2.2f,
            2.5f,
            2.9f //11-STEP 11
    };

    private static boolean sEnableFontSize11Step = false;

    /**
     * Always returns true, so every branch that checks it takes the 11-step path.
     */
    public static boolean getEnableSupport11StepFontSize() {
        return true;
    }

    public static final int FONT_SIZE_INDEX_FOLLOW_SYSTEM = 0;
    //7 STEP
    public static final int FONT_SIZE_INDEX_TINY = 1;
    public static final int FONT_SIZE_INDEX_SMALL = 2;
    public static final int FONT_SIZE_INDEX_NORMAL = 3;
    public static final int FONT_SIZE_INDEX_LARGE = 4;
    public static final int FONT_SIZE_INDEX_HUGE = 5;
    public static final int FONT_SIZE_INDEX_EXTRA_LARGE_11_STEP = 6;
    //11 STEP
    public static final int FONT_SIZE_INDEX_TINY_11_STEP = 1;
    public static final int FONT_SIZE_INDEX_SMALL_11_STEP = 3;
    public static final int FONT_SIZE_INDEX_MEDIUM_11_STEP = 4;
    public static final int FONT_SIZE_INDEX_LARGE_11_STEP = 5;
    public static final int FONT_SIZE_INDEX_HUGE_11_STEP = 7;
    public static final int FONT_SIZE_INDEX_EXTRA_HUGE_1_11_STEP = 8;
    public static final int FONT_SIZE_INDEX_EXTRA_HUGE_2_11_STEP = 9;
    public static final int FONT_SIZE_INDEX_EXTRA_HUGE_3_11_STEP = 10;
    public static final int FONT_SIZE_INDEX_EXTRA_HUGE_4_11_STEP = 11;
    public static final int FONT_SIZE_INDEX_EXTRA_SMALL_11_STEP = 2;

    private static final String FONT_SIZE_NAME_FOLLOW_SYTEM = "Follow system font size";
    private static final String FONT_SIZE_NAME_11_STEP_TINY = "Tiny";
    private static final String FONT_SIZE_NAME_11_STEP_SMALL = "Small";
    private static final String FONT_SIZE_NAME_11_STEP_MEDIUM = "Medium";
    private static final String FONT_SIZE_NAME_11_STEP_LARGE = "Large";
    private static final String FONT_SIZE_NAME_11_STEP_HUGE = "Huge";
    private static final String FONT_SIZE_NAME_11_STEP_EXTRA_HUGE_1 = "Extra Huge 1";
    private static final String FONT_SIZE_NAME_11_STEP_EXTRA_HUGE_2 = "Extra Huge 2";
    private static final String FONT_SIZE_NAME_11_STEP_EXTRA_HUGE_3 = "Extra Huge 3";
    private static final String FONT_SIZE_NAME_11_STEP_EXTRA_HUGE_4 = "Extra Huge 4";
    private static final String FONT_SIZE_NAME_11_STEP_EXTRA_SMALL= "Extra small";
    private static final String FONT_SIZE_NAME_11_STEP_EXTRA_LARGE = "Extra large";
    private static final String FONT_SIZE_NAME_11_STEP_DEFAULT = FONT_SIZE_NAME_11_STEP_SMALL;

    //base font size
    private static final float FONT_SIZE_LIST_TITLE = 17;

    /**
     * Shared static cache of final sizes (not rates), keyed by (screenType << 8) + index.
     */
    private static SparseArray<Float> fontSizeCache = new SparseArray<Float>();

    /**
     * Example: screenType 6 and index 7 give key 6*256+7=1543 and size 17*1.5=25.5. Later calls
     * with the same pair return the cached value.
     */
    public static float getFontSize(int screenType, int index) {
        int mapIndex = (screenType << 8) + index;
        Float rate = fontSizeCache.get(mapIndex);
        if (rate != null) return rate;

        rate = getFontSize11StepInternal(screenType, index);
        fontSizeCache.put(mapIndex, rate);
        return rate;
    }

    private static float getFontSize11StepInternal(int screenType, int index) {
        return FONT_SIZE_LIST_TITLE * getFontSizeRateArray(screenType)[index];
    }

    public static float[] getFontSizeRateArray(int screenType) {
        return (getEnableSupport11StepFontSize()
                ? FONT_SIZE_RATE_11_STEP : FONT_SIZE_RATE_11_STEP);
    }

    /**
     * Reads Settings.Global "font_size" (default 2) and adds 1, so the default becomes step 3,
     * rate 1.0. Values above 11 are capped at 11, and no lower bound is applied.
     */
    public static int getSystemFontSizeIndex(Context context) {
        int fontSize = Settings.Global.getInt(context.getContentResolver(), "font_size", 2) + 1;
        if (getEnableSupport11StepFontSize()) {
            if (fontSize > FontSizeController.MESSAGE_FONT_SIZE_11_SETP) {
                return FontSizeController.MESSAGE_FONT_SIZE_11_SETP;
            }
        }
        return fontSize;
    }
}
