/*
 * Returns the hover pop-up gravity through the Sem or Sdl implementation chosen by
 * ApiInterface.isSemAvailable on the first call. The flag set in init keeps init from running
 * again.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface;

import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.HoverPopUpWindowInterface;
import com.samsung.android.sdk.enhancedfeatures.sdl.SdlHoverPopUpWindowRef;
import com.samsung.android.sdk.enhancedfeatures.sem.SemHoverPopUpWindowRef;

public class HoverPopUpWindowRef {
    private static boolean sHoverPopUpInstanceInited = false;
    private static HoverPopUpWindowInterface sHoverPopUpWindowInterface = null;
    private static final String TAG = HoverPopUpWindowRef.class.getSimpleName();

    public static int getHoverPopUpGravity() {
        if (!sHoverPopUpInstanceInited) {
            init();
        }
        // The gravity comes directly from the stored implementation, with no fallback value of its
        // own.
        return sHoverPopUpWindowInterface.getHoverPopUpGravity();
    }

    private static void init() {
        Log.d("Interface SE-SDL", "HoverPopUpWindow");
        if (ApiInterface.isSemAvailable()) {
            sHoverPopUpWindowInterface = SemHoverPopUpWindowRef.getInstance();
        } else {
            sHoverPopUpWindowInterface = SdlHoverPopUpWindowRef.getInstance();
        }
        sHoverPopUpInstanceInited = true;
    }
}
