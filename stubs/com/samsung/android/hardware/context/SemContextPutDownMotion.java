/*
 * Stand-in for the device maker's com.samsung.android.hardware.context.SemContextPutDownMotion:
 * the put-down motion data of a context event.
 */
package com.samsung.android.hardware.context;

public class SemContextPutDownMotion {
    private final int mAction;

    public SemContextPutDownMotion(int action) {
        mAction = action;
    }

    public int getAction() {
        return mAction;
    }
}
