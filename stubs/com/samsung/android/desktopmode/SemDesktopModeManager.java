/*
 * Stand-in for the device maker's desktop (DeX) mode service, which
 * Context.getSystemService("desktopmode") returns on the device. This host has no desktop mode:
 * its state stays off and never changes.
 */
package com.samsung.android.desktopmode;

public class SemDesktopModeManager {
    public interface DesktopModeListener {
        void onDesktopModeStateChanged(SemDesktopModeState state);
    }

    private final SemDesktopModeState mState = new SemDesktopModeState();

    public void registerListener(DesktopModeListener listener) {
    }

    public void unregisterListener(DesktopModeListener listener) {
    }

    public SemDesktopModeState getDesktopModeState() {
        return mState;
    }
}
