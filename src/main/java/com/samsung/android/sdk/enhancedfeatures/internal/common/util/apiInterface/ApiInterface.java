package com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface;

import android.os.Build;

/**
 * Chooses between the sem/ Refs (platform APIs from Android N on) and the older sdl/ Refs.
 */
public class ApiInterface {
    public static boolean isSemAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
