/*
 * Stand-in for the device maker's SDK exception com.samsung.android.sdk.SsdkUnsupportedException:
 * thrown when the device does not support an SDK package.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
