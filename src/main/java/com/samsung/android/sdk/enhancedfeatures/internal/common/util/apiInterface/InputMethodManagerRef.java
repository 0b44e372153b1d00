/*
 * Forwards soft-keyboard show and hide requests to a Sem or Sdl input-method implementation.
 * Unlike the lazily initialised wrappers, this class needs init to be called with a Context first.
 * Until then both requests are ignored, and a later init replaces the implementation and the
 * stored context.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface;

import android.content.Context;
import android.os.ResultReceiver;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.InputMethodManagerInterface;
import com.samsung.android.sdk.enhancedfeatures.sdl.SdlInputMethodManagerRef;
import com.samsung.android.sdk.enhancedfeatures.sem.SemInputMethodManagerRef;

public class InputMethodManagerRef {
    /**
     * Holds the context from the latest init call; it is passed to getInstance and not read
     * anywhere else in this class.
     */
    private static Context mContext = null;
    private static InputMethodManagerInterface sInputMethodManagerInstance = null;
    private static final String TAG = InputMethodManagerRef.class.getSimpleName();

    public static void forceHideSoftInput() {
        if (sInputMethodManagerInstance != null) {
            sInputMethodManagerInstance.forceHideSoftInput();
        }
    }

    public static void init(Context context) {
        Log.d("Interface SE-SDL", "InputMethodManager");
        mContext = context;
        if (ApiInterface.isSemAvailable()) {
            sInputMethodManagerInstance = SemInputMethodManagerRef.getInstance(mContext);
        } else {
            sInputMethodManagerInstance = SdlInputMethodManagerRef.getInstance(mContext);
        }
    }

    public static void showSoftInput(int flags, ResultReceiver resultReceiver) {
        if (sInputMethodManagerInstance != null) {
            sInputMethodManagerInstance.showSoftInput(flags, resultReceiver);
        }
    }
}
