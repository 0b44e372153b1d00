/*
 * Stand-in for the device maker's com.samsung.android.hardware.context.SemContext: the type of a
 * context event (15 put-down motion, 22 device position).
 */
package com.samsung.android.hardware.context;

public class SemContext {
    private final int mType;

    public SemContext(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
