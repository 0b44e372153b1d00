/*
 * Static helpers that return one coordinate of a view's top-left corner, either on screen via
 * getLocationOnScreen or within its window via getLocationInWindow. Each call allocates its own
 * array, so reading both axes queries the view twice.
 */
package com.android.incallui.util;

import android.view.View;

public class CallAnimationUtils {

    public static int getAbsolutePositionLeft(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    public static int getAbsolutePositionTop(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    public static int getPositionLeft(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    public static int getPositionTop(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
