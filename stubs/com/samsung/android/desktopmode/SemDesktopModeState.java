/*
 * Stand-in for the device maker's desktop (DeX) mode state: whether desktop mode is on and in
 * which step of switching it is.
 */
package com.samsung.android.desktopmode;

import java.util.Objects;

public class SemDesktopModeState {
    public int enabled;
    public int state;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SemDesktopModeState)) {
            return false;
        }
        SemDesktopModeState other = (SemDesktopModeState) o;
        return enabled == other.enabled && state == other.state;
    }

    @Override
    public int hashCode() {
        return Objects.hash(enabled, state);
    }

    @Override
    public String toString() {
        return "SemDesktopModeState{enabled=" + enabled + ", state=" + state + "}";
    }
}
