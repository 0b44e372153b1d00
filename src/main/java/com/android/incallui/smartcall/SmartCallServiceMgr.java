/*
 * Keeps one lazily created, process-wide SmartCallManager built from the application context.
 * getInstance runs init while no instance exists, and init creates the manager and the singleton
 * together under the class lock. getSmartCallManager returns null until that first init.
 * destorySmartCallManager clears only the singleton, so the next getInstance runs init again and
 * creates a new manager.
 */
package com.android.incallui.smartcall;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.incallui.InCallApp;

public class SmartCallServiceMgr {
    /**
     * True only on "eng" builds, and log() prints nothing otherwise.
     */
    private static final boolean DBG = ("eng".equals(Build.TYPE));
    private static final String TAG = SmartCallServiceMgr.class.getSimpleName();
    private static volatile SmartCallServiceMgr sMe = null;
    private final static int GET_NUMBER_INFO = 1;
    private static Context mContext = null;
    private static SmartCallManager mSmartCallManager;

    /**
     * mContext is reassigned before the lock on every call. The manager is created only while sMe
     * is null.
     */
    static SmartCallServiceMgr init() {
        mContext = InCallApp.getInstance().getApplicationContext();
        synchronized (SmartCallServiceMgr.class) {
            if (sMe == null) {
                mSmartCallManager = new SmartCallManager(mContext);
                sMe = new SmartCallServiceMgr();
            } else {
                log("init() called multiple times! sInstance = " + sMe);
            }
            return sMe;
        }
    }

    /**
     * @return The instance, initializing it on first use.
     */
    public static SmartCallServiceMgr getInstance() {
        // Two threads can both see null here. init rechecks under the lock, so the second thread
        // gets the first one's instance.
        return sMe == null ? init() : sMe;
    }

    public static void destorySmartCallManager() {
        log("destorySmartCallManager");
        if (sMe != null) {
            sMe = null;
        }
    }

    public static SmartCallManager getSmartCallManager() {
        return mSmartCallManager;
    }

    private static void log(String string) {

        if(DBG)Log.d(TAG, string);
    }
}
