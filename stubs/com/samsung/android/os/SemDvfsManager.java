/*
 * Stand-in for the device maker's com.samsung.android.os.SemDvfsManager, which boosts the CPU
 * (frequency, core count) for a while. This host has no such control: it offers no levels.
 */
package com.samsung.android.os;

import android.content.Context;

public class SemDvfsManager {
    public static SemDvfsManager createInstance(Context context, int type) {
        return new SemDvfsManager();
    }

    public int[] getSupportedFrequency() {
        return new int[0];
    }

    public void setDvfsValue(int value) {
    }

    public void acquire(int timeoutMs) {
    }
}
