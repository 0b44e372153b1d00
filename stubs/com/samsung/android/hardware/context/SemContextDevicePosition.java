/*
 * Stand-in for the device maker's com.samsung.android.hardware.context.SemContextDevicePosition:
 * the device-position data of a context event.
 */
package com.samsung.android.hardware.context;

public class SemContextDevicePosition {
    private final int mPosition;

    public SemContextDevicePosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
