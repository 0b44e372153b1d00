package com.android.incallui.util;

import android.view.View;

public class CallAnimationUtils {

    /**
     * Screen coordinates include the window's own offset on the display; getPositionLeft and
     * getPositionTop return values relative to the window instead.
     */
    public static int getAbsolutePositionLeft(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        return left;
    }

    public static int getAbsolutePositionTop(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int top = location[1];
        return top;
    }

    public static int getPositionLeft(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int left = location[0];
        return left;
    }

    public static int getPositionTop(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int top = location[1];
        return top;
    }
}
