/*
 * Stand-in for the device maker's framework class com.samsung.android.app.SemMultiWindowManager:
 * the device's own multi-window mode (0 none, 1 split screen, 2 freeform). This host runs every
 * app full screen, so the mode is none.
 */
package com.samsung.android.app;

public class SemMultiWindowManager {
    public static final int MODE_NONE = 0;

    public int getMode() {
        return MODE_NONE;
    }
}
