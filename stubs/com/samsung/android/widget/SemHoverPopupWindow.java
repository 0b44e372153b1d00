/*
 * Stand-in for the device maker's framework class com.samsung.android.widget.SemHoverPopupWindow:
 * the popup a view shows while a pen or finger hovers over it.
 */
package com.samsung.android.widget;

public class SemHoverPopupWindow {
    private boolean mShowing;
    private int mGravity;

    public boolean isShowing() {
        return mShowing;
    }

    public void dismiss() {
        mShowing = false;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }
}
