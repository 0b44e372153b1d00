/*
 * Declares a single callback that receives a generic MotionEvent and returns a boolean result.
 */
package com.android.incallui.view.fullscreen.activityeventlistener;

import android.view.MotionEvent;

public interface FullScreenOnGenericMotionEventListener {
        boolean onFullScreeGenericMotionEvent(MotionEvent motionEvent);
    }
