package com.android.incallui.wrapper;

import android.view.View;

/**
 * View flags.
 */
public class ViewWrapper {
    public static final int SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR =
            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
}
