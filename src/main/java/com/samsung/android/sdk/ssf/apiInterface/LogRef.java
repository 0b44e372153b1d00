/*
 * A static front for secure logging that forwards each call to a LogInterface chosen on first use:
 * the SEM implementation when ApiInterface reports it available, otherwise the SDL one. Each
 * public method runs init if it has not yet run, then delegates, and does nothing when the chosen
 * instance is null.
 */
package com.samsung.android.sdk.ssf.apiInterface;

import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.LogInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.ApiInterface;
import com.samsung.android.sdk.enhancedfeatures.sdl.SdlLogRef;
import com.samsung.android.sdk.enhancedfeatures.sem.SemLogRef;

public class LogRef {
    private static LogInterface sLogInterface;
    private static boolean sLogInterfaceInited = false;

    private static void init() {
        Log.d("Interface SE-SDL", "Log");
        if (ApiInterface.isSemAvailable()) {
            sLogInterface = SemLogRef.getInstance();
        } else {
            sLogInterface = SdlLogRef.getInstance();
        }
        // The flag is set even when getInstance returned null, so the choice is never retried and
        // later calls are silently dropped.
        sLogInterfaceInited = true;
    }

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
