/*
 * Declares a single callback that receives a key code and its KeyEvent on key down and returns a
 * boolean.
 */
package com.android.incallui.view.fullscreen.activityeventlistener;

import android.view.KeyEvent;

public interface FullScreenOnKeyDownListener {
        boolean onFullScreenKeyDown(int keyCode, KeyEvent event);
    }
