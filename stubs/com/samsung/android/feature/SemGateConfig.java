/*
 * Stand-in for the device maker's com.samsung.android.feature.SemGateConfig: whether the
 * factory test gate logging is on. It is off on this host.
 */
package com.samsung.android.feature;

public class SemGateConfig {
    public static boolean isGateEnabled() {
        return false;
    }
}
