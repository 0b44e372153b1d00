/*
 * Stand-in for the device maker's framework class com.samsung.android.tsp.SemTspStateManager:
 * it tells the touch screen controller which edge areas of a window ignore touches. This host
 * has no such controller, so the request has no effect.
 */
package com.samsung.android.tsp;

import android.os.Bundle;
import android.view.View;

public class SemTspStateManager {
    public static void setDeadZone(View view, Bundle deadZone) {
    }
}
