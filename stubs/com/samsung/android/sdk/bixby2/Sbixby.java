/*
 * Stand-in for the voice assistant's SDK class com.samsung.android.sdk.bixby2.Sbixby: the registry
 * of the app's action handlers by action name. The assistant itself is not part of this build;
 * an action is run by handing it to executeAction.
 */
package com.samsung.android.sdk.bixby2;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.bixby2.action.ActionHandler;
import com.samsung.android.sdk.bixby2.action.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class Sbixby {
    private static Sbixby sInstance;

    private final Context mContext;
    private final Map<String, ActionHandler> mActionHandlers = new HashMap<>();

    private Sbixby(Context context) {
        mContext = context;
    }

    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new Sbixby(context);
        }
    }

    public static synchronized Sbixby getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Sbixby is not initialized");
        }
        return sInstance;
    }

    public void addActionHandler(String actionName, ActionHandler handler) {
        mActionHandlers.put(actionName, handler);
    }

    public void removeActionHandler(String actionName) {
        mActionHandlers.remove(actionName);
    }

    /** Runs the handler registered for actionName; false when there is none. */
    public boolean executeAction(String actionName, Bundle params, ResponseCallback callback) {
        ActionHandler handler = mActionHandlers.get(actionName);
        if (handler == null) {
            return false;
        }
        handler.executeAction(mContext, actionName, params, callback);
        return true;
    }
}
