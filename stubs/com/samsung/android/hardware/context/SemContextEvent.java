/*
 * Stand-in for the device maker's com.samsung.android.hardware.context.SemContextEvent: one event
 * of SemContextManager with the context that produced it and its type-specific data.
 */
package com.samsung.android.hardware.context;

public class SemContextEvent {
    public SemContext semContext;
    private final SemContextDevicePosition mDevicePosition;
    private final SemContextPutDownMotion mPutDownMotion;

    public SemContextEvent(SemContext context, SemContextDevicePosition devicePosition,
            SemContextPutDownMotion putDownMotion) {
        semContext = context;
        mDevicePosition = devicePosition;
        mPutDownMotion = putDownMotion;
    }

    public SemContextDevicePosition getDevicePositionContext() {
        return mDevicePosition;
    }

    public SemContextPutDownMotion getPutDownMotionContext() {
        return mPutDownMotion;
    }
}
