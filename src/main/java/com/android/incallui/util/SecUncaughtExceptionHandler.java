/*
 * Records an OutOfMemoryError for the next start and passes every other uncaught throwable on.
 * When the throwable's class is exactly OutOfMemoryError, uncaughtException writes a heap dump
 * under /sdcard/log, sets a shared-preferences flag on debuggable builds, and ends the process.
 * The next construction of the handler reads that flag, clears it and starts a dialog activity
 * with the guide text. Other throwables are logged and handed to the wrapped handler, if one was
 * given.
 */
package com.android.incallui.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.SemSystemProperties;

import com.android.incallui.Log;

import java.io.File;
import java.io.IOException;

public class SecUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String DIR_PATH = "/sdcard/log";
    /**
     * True only when the ro.debuggable system property reads 1, and it decides whether an
     * out-of-memory crash is remembered for the next start.
     */
    private static final boolean DEBUG;
    private static final String FILE_NAME = "incallui.hprof";
    private static final String LOG_TAG = "SecUncaughtExceptionHandler";
    private static final String OUT_OF_MEMORY_GUIDE_STRING =
            "Out Of Memory Error Occured. \nHprof data saved in /sdcard/log/incallui.hprof\nPlease attach this log in PLM";
    private static final String PREF_KEY_OUTOFMEMORY = "pref_key_outofmemory";
    private Context mContext;
    /**
     * Receives every throwable that is not an exact OutOfMemoryError. It may be null, and then
     * such throwables are only logged.
     */
    private Thread.UncaughtExceptionHandler mDfltExceptionHandler;

    static {
        boolean debuggable;
        if (SemSystemProperties.getInt("ro.debuggable", 0) == 1) {
            debuggable = true;
        } else {
            debuggable = false;
        }
        DEBUG = debuggable;
    }

    public SecUncaughtExceptionHandler(Context context, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        Log.d(LOG_TAG, "create");
        this.mContext = context;
        this.mDfltExceptionHandler = uncaughtExceptionHandler;
        if (getUncaughtExceptionOccured(this.mContext, PREF_KEY_OUTOFMEMORY)) {
            // The flag is cleared before the dialog starts, so the guide shows once for each
            // recorded crash rather than on every later construction.
            setUncaughtExceptionOccured(this.mContext, PREF_KEY_OUTOFMEMORY, false);
            showGuideDialog("Exception Occured", OUT_OF_MEMORY_GUIDE_STRING);
        }
    }

    private void dumpHprofData() {
        try {
            File file = new File(DIR_PATH);
            if (!file.exists()) {
                // mkdirs also creates missing parent folders. Its result is not checked, so a
                // failure to create the folder surfaces as the IOException from the dump.
                file.mkdirs();
            }
            Debug.dumpHprofData("/sdcard/log/incallui.hprof");
        } catch (IOException e) {
            Log.e(LOG_TAG, "dumpHprofData: " + e, true);
        }
    }

    private boolean getUncaughtExceptionOccured(Context context, String key) {
        // The key also serves as the preferences file name, so the flag sits alone in its own
        // file. An absent value reads as false.
        return context.getSharedPreferences(key, 0).getBoolean(key, false);
    }

    private void setUncaughtExceptionOccured(Context context, String key, boolean occurred) {
        SharedPreferences.Editor edit = context.getSharedPreferences(key, 0).edit();
        edit.putBoolean(key, occurred);
        edit.apply();
    }

    private void showGuideDialog(String title, String message) {
        Intent intent = new Intent(this.mContext, SecUncaughtExceptionDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        // startActivity needs this flag unless the context is an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.mContext.startActivity(intent);
    }

    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.d(LOG_TAG, "classs : " + throwable.getClass() + ", uncaughtException" + throwable);
        // The class is compared exactly, so a subclass of OutOfMemoryError skips the dump and goes
        // to the wrapped handler.
        if (throwable.getClass().equals(OutOfMemoryError.class)) {
            Log.d(LOG_TAG, "OutOfMemoryError", true);
            dumpHprofData();
            if (DEBUG) {
                setUncaughtExceptionOccured(this.mContext, PREF_KEY_OUTOFMEMORY, true);
            }
            // The process ends here, so for an OutOfMemoryError the wrapped handler is never
            // called.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
        Log.e(LOG_TAG, "uncaughtException: " + throwable);
        if (this.mDfltExceptionHandler != null) {
            this.mDfltExceptionHandler.uncaughtException(thread, throwable);
        }
    }
}
