/*
 * Routes tagged log messages at six levels through a lazily created singleton: each method writes
 * with the android.util.secutil.Log call of the same name when that class could be loaded, and
 * otherwise with the matching android.util.Log call. The choice is made once, in the static
 * initializer, so every later call takes the same branch for the life of the class.
 */
package com.samsung.android.sdk.enhancedfeatures.sdl;

import android.util.secutil.Log;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.LogInterface;
import com.samsung.android.sdk.enhancedfeatures.common.SdlLog;

public class SdlLogRef implements LogInterface {
    private static final String CLASS_NAME = "android.util.secutil.Log";
    private static final String TAG = SdlLogRef.class.getSimpleName();
    private static SdlLogRef mSdlLogRef = null;
    /**
     * Set by the static initializer below before any instance exists; false sends every call to
     * android.util.Log.
     */
    private static boolean isSupported = false;

    static {
        // Probes for the class by name, so a missing class shows up here as a caught
        // ClassNotFoundException rather than as a failure at the first logging call.
        try {
            Class.forName(CLASS_NAME);
            isSupported = true;
        } catch (ClassNotFoundException e) {
            isSupported = false;
            SdlLog.i("unsupported", TAG);
        }
    }

    private SdlLogRef() {
    }

    public static SdlLogRef getInstance() {
        if (mSdlLogRef == null) {
            mSdlLogRef = new SdlLogRef();
        }

        return mSdlLogRef;
    }

    @Override
    public void secD(String tag, String msg) {
        if (isSupported) {
            Log.secD(tag, msg);
        } else {
            android.util.Log.d(tag, msg);
        }
    }

    @Override
    public void secE(String tag, String msg) {
        if (isSupported) {
            Log.secE(tag, msg);
        } else {
            android.util.Log.e(tag, msg);
        }
    }

    @Override
    public void secI(String tag, String msg) {
        if (isSupported) {
            Log.secI(tag, msg);
        } else {
            android.util.Log.i(tag, msg);
        }
    }

    @Override
    public void secV(String tag, String msg) {
        if (isSupported) {
            Log.secV(tag, msg);
        } else {
            android.util.Log.v(tag, msg);
        }
    }

    @Override
    public void secW(String tag, String msg) {
        if (isSupported) {
            Log.secW(tag, msg);
        } else {
            android.util.Log.w(tag, msg);
        }
    }

    @Override
    public void wtf(String tag, String msg) {
        if (isSupported) {
            Log.wtf(tag, msg);
        } else {
            android.util.Log.wtf(tag, msg);
        }
    }
}
