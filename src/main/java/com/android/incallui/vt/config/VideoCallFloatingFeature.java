/*
 * Reads the TSP_STATE floating-feature string once when constructed; isDeadZoneV2 reports whether
 * it contains deadzone_v2, treating null as false.
 */
package com.android.incallui.vt.config;

import com.samsung.android.feature.SemFloatingFeature;

public class VideoCallFloatingFeature {
    String TSP_STATE = "";

    public VideoCallFloatingFeature() {
        TSP_STATE = SemFloatingFeature.getInstance().getString(
                "SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_TSP_STATE_MANAGER");
    }

    public boolean isDeadZoneV2() {
        if (TSP_STATE != null && TSP_STATE.contains("deadzone_v2")) {
            return true;
        }
        return false;
    }
}
