package com.android.incallui.wrapper;

import android.app.StatusBarManager;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * The status bar: its panels and what the user may do with it. requestStatusBarOpen is the
 * device maker's and falls back to opening the notification panel.
 */
public class StatusBarManagerWrapper {
    private static final String TAG = "StatusBarManagerWrapper";

    public static final int DISABLE_NONE = StatusBarManager.DISABLE_NONE;
    public static final int DISABLE_EXPAND = StatusBarManager.DISABLE_EXPAND;

    private static final Method sRequestStatusBarOpen =
            ReflectUtil.getMethod(StatusBarManager.class, "requestStatusBarOpen");

    private final StatusBarManager mStatusBarManager;

    private StatusBarManagerWrapper(StatusBarManager statusBarManager) {
        mStatusBarManager = statusBarManager;
    }

    public static StatusBarManagerWrapper getSystemService(Context context) {
        return new StatusBarManagerWrapper(
                (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE));
    }

    public void collapsePanels() {
        try {
            mStatusBarManager.collapsePanels();
        } catch (Exception e) {
            Log.e(TAG, "collapsePanels: " + e);
        }
    }

    public void disable(int what) {
        try {
            mStatusBarManager.disable(what);
        } catch (Exception e) {
            Log.e(TAG, "disable: " + e);
        }
    }

    public void requestStatusBarOpen() {
        try {
            if (sRequestStatusBarOpen != null) {
                sRequestStatusBarOpen.invoke(mStatusBarManager);
            } else {
                mStatusBarManager.expandNotificationsPanel();
            }
        } catch (Exception e) {
            Log.e(TAG, "requestStatusBarOpen: " + e);
        }
    }
}
