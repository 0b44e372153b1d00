/*
 * Stand-in for the watch system's shared library com.google.android.wearable (class
 * WearableSharedLib): reports the library version that androidx.wear checks for.
 */
package com.google.android.wearable;

public class WearableSharedLib {
    private WearableSharedLib() {
    }

    public static int version() {
        return 1;
    }
}
