/*
 * Tracks whether a call's number is an emergency number. The state is set from CallModelDetails or
 * directly as a boolean, and clear resets it.
 */
package com.android.incallui.model.call;

public interface EmergencyNumberHelper {
    void updateEmergencyNumberState(CallModelDetails callModelDetails);

    void setEmergencyNumberStateValue(boolean isEmergencyNumber);

    boolean isEmergencyNumber();

    void clear();
}
