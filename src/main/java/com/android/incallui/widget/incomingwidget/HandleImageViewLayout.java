/*
 * A LinearLayout that tells accessibility services it can be clicked, and lets an optional
 * callback handle accessibility actions before the default handling runs. setAccessibilityCallBack
 * installs that callback, and performAccessibilityAction asks it first.
 */
package com.android.incallui.widget.incomingwidget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

public class HandleImageViewLayout extends LinearLayout {

    public HandleImageViewLayout(Context context) {
        super(context);
    }

    public HandleImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandleImageViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final String LOG_TAG = "HandleImageViewLayout";

    /**
     * Implemented by the owner of the layout so it can handle accessibility actions itself.
     */
    interface AccessibilityCallBack {

        /**
         * Performs the specified accessibility action on the view.
         *
         * @param action The action to perform.
         * @param arguments Optional action arguments.
         * @return Whether the action was performed.
         */
        boolean performAccessibilityActionInternal(int action, Bundle arguments);
    }

    private AccessibilityCallBack mAccessibilityCallBack;

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Adds a click action to the node so accessibility services offer it to the user.
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // The callback is tried first; if it is absent or returns false, LinearLayout's own
        // handling decides the result.
        if (mAccessibilityCallBack != null && mAccessibilityCallBack.
                performAccessibilityActionInternal(action, arguments)) {
            return true;
        }
        return super.performAccessibilityAction(action, arguments);
    }

    /**
     * Passing null removes the callback and restores the default handling.
     */
    public void setAccessibilityCallBack(AccessibilityCallBack accessibilityCallBack) {
        mAccessibilityCallBack = accessibilityCallBack;
    }

}
