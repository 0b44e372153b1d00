/*
 * Exposes the emergency-state broadcast action and two mode values as static finals. A static
 * initializer fills them from whichever EmergencyConstantsInterface implementation suits the
 * platform level.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface;

import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.EmergencyConstantsInterface;
import com.samsung.android.sdk.enhancedfeatures.sdl.SdlEmergencyConstantsRef;
import com.samsung.android.sdk.enhancedfeatures.sem.SemEmergencyConstantsRef;

/**
 * The emergency-mode broadcast action and its reasons, from the platform's sem/ or sdl/ Ref.
 */
public class EmergencyConstantsRef {
    public static final String EMERGENCY_STATE_CHANGED;
    public static final int MODE_ENABLING;
    public static final int MODE_DISABLED;

    static {
        Log.d("Interface SE-SDL", "EmergencyConstants");
        // Chosen once, when the class is first loaded: the sem/ Ref from Android N on, the sdl/
        // Ref before it. The three values then stay fixed for the process.
        EmergencyConstantsInterface constants = ApiInterface.isSemAvailable()
                ? SemEmergencyConstantsRef.getInstance() : SdlEmergencyConstantsRef.getInstance();
        EMERGENCY_STATE_CHANGED = constants.getEmergencyStateChanged();
        MODE_ENABLING = constants.getModeEnabling();
        MODE_DISABLED = constants.getModeDisabled();
    }
}
