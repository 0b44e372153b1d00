package com.android.incallui.wrapper;

import android.view.WindowManagerPolicyConstants;

/**
 * Why the screen went off, as the "why" extra of the screen-off broadcast gives it.
 */
public class WindowManagerPolicyWrapper {
    public static final int OFF_BECAUSE_OF_USER = WindowManagerPolicyConstants.OFF_BECAUSE_OF_USER;
    public static final int OFF_BECAUSE_OF_PROX_SENSOR = 4;
}
