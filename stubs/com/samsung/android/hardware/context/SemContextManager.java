/*
 * Stand-in for the device maker's context-aware sensor service
 * com.samsung.android.hardware.context.SemContextManager ("scontext" system service). This host
 * has no such service, so no context type is available and no events are sent.
 */
package com.samsung.android.hardware.context;

public class SemContextManager {
    public boolean isAvailableService(int service) {
        return false;
    }

    public boolean registerListener(SemContextListener listener, int service) {
        return false;
    }

    public void unregisterListener(SemContextListener listener, int service) {
    }
}
