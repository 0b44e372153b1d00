package com.android.incallui.util;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Whether an accessibility service (such as a screen reader) is on.
 */
public class AccessibilityUtil {

    public static boolean isEnabled(Context context) {
        AccessibilityManager manager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }
}
