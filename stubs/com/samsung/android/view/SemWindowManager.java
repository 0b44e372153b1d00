/*
 * Stand-in for the device maker's framework class com.samsung.android.view.SemWindowManager:
 * keeps which component asked to receive which system key (such as the watch's back key).
 */
package com.samsung.android.view;

import android.content.ComponentName;

import java.util.HashMap;
import java.util.Map;

public class SemWindowManager {
    private static final SemWindowManager sInstance = new SemWindowManager();

    private final Map<Integer, ComponentName> mSystemKeyRequests = new HashMap<>();

    public static SemWindowManager getInstance() {
        return sInstance;
    }

    /** Asks for keyCode to be delivered to componentName, or stops asking. */
    public synchronized boolean requestSystemKeyEvent(int keyCode, ComponentName componentName,
            boolean request) {
        if (request) {
            mSystemKeyRequests.put(keyCode, componentName);
        } else if (componentName.equals(mSystemKeyRequests.get(keyCode))) {
            mSystemKeyRequests.remove(keyCode);
        }
        return true;
    }

    public synchronized boolean isSystemKeyEventRequested(int keyCode,
            ComponentName componentName) {
        return componentName.equals(mSystemKeyRequests.get(keyCode));
    }
}
