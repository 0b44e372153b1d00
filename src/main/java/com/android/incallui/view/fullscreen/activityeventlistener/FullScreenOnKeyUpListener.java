/*
 * Declares a single callback that receives a key code and its KeyEvent on key up and returns a
 * boolean.
 */
package com.android.incallui.view.fullscreen.activityeventlistener;

import android.view.KeyEvent;

public interface FullScreenOnKeyUpListener {
        boolean onFullScreenKeyUp(int keyCode, KeyEvent event);
    }
