/*
 * Routes six log levels to a Sem or Sdl log implementation, picked on the first log call according
 * to ApiInterface.isSemAvailable. Each method runs init only while the flag is unset, then
 * forwards tag and message unchanged. If getInstance returned null, the flag is still set, so each
 * later message is dropped without error.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface;

import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.LogInterface;
import com.samsung.android.sdk.enhancedfeatures.sdl.SdlLogRef;
import com.samsung.android.sdk.enhancedfeatures.sem.SemLogRef;

public class LogRef {
    private static boolean sLogInterfaceInited = false;
    private static LogInterface sLogInterface = null;

    private static void init() {
        Log.d("Interface SE-SDL", "Log");
        if (ApiInterface.isSemAvailable()) {
            sLogInterface = SemLogRef.getInstance();
        } else {
            sLogInterface = SdlLogRef.getInstance();
        }
        // Set even when no implementation was found, so a null result is not retried on every log
        // call.
        sLogInterfaceInited = true;
    }

    /**
     * init runs here on first use, so a call at any level can be the one that picks the
     * implementation.
     */
    public static void secD(String tag, String msg) {
        if (!sLogInterfaceInited) {
            init();
        }
        if (sLogInterface != null) {
            sLogInterface.secD(tag, msg);
        }
    }

    public static void secE(String tag, String msg) {
        if (!sLogInterfaceInited) {
            init();
        }
        if (sLogInterface != null) {
            sLogInterface.secE(tag, msg);
        }
    }

    public static void secI(String tag, String msg) {
        if (!sLogInterfaceInited) {
            init();
        }
        if (sLogInterface != null) {
            sLogInterface.secI(tag, msg);
        }
    }

    public static void secV(String tag, String msg) {
        if (!sLogInterfaceInited) {
            init();
        }
        if (sLogInterface != null) {
            sLogInterface.secV(tag, msg);
        }
    }

    public static void secW(String tag, String msg) {
        if (!sLogInterfaceInited) {
            init();
        }
        if (sLogInterface != null) {
            sLogInterface.secW(tag, msg);
        }
    }

    public static void wtf(String tag, String msg) {
        if (!sLogInterfaceInited) {
            init();
        }
        if (sLogInterface != null) {
            sLogInterface.wtf(tag, msg);
        }
    }
}
