/*
 * Stand-in for the device maker's com.samsung.android.hardware.context.SemContextListener: the
 * callback of SemContextManager.
 */
package com.samsung.android.hardware.context;

public interface SemContextListener {
    void onSemContextChanged(SemContextEvent event);
}
