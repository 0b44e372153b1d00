/*
 * Supplies an intent action name and two mode numbers for emergency mode through a singleton. The
 * static initializer first probes for the SemEmergencyConstants class and then calls initValues,
 * which fills the public static fields that the getters return.
 */
package com.samsung.android.sdk.enhancedfeatures.sem;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.EmergencyConstantsInterface;
import com.samsung.android.sdk.enhancedfeatures.common.SemLog;

public class SemEmergencyConstantsRef implements EmergencyConstantsInterface {
    /**
     * Assigned by initValues during class initialization; because they are public and non-final,
     * outside code can also read or change them directly.
     */
    public static int MODE_DISABLED;
    public static int MODE_ENABLING;
    private static final String CLASS_NAME = "com.samsung.android.emergencymode.SemEmergencyConstants";
    private static SemEmergencyConstantsRef mSemEmergencyConstantsRef = null;
    public static String EMERGENCY_STATE_CHANGED;

    private static boolean isSupported = false;
    private static final String TAG = SemEmergencyConstantsRef.class.getSimpleName();

    private SemEmergencyConstantsRef() {
    }

    public static SemEmergencyConstantsRef getInstance() {
        if (mSemEmergencyConstantsRef == null) {
            mSemEmergencyConstantsRef = new SemEmergencyConstantsRef();
        }

        return mSemEmergencyConstantsRef;
    }

    private static void initValues() {
        SemLog.d("initValues", TAG);

        // Both branches assign identical values, so the result does not depend on whether the
        // class was found; the probe only affects the log line.
        if (isSupported) {
            EMERGENCY_STATE_CHANGED = "com.samsung.intent.action.EMERGENCY_STATE_CHANGED";
            MODE_ENABLING = 2;
            MODE_DISABLED = 5;
        } else {
            EMERGENCY_STATE_CHANGED = "com.samsung.intent.action.EMERGENCY_STATE_CHANGED";
            MODE_ENABLING = 2;
            MODE_DISABLED = 5;
        }
    }

    static {
        try {
            Class.forName(CLASS_NAME);
            isSupported = true;
        } catch (ClassNotFoundException e) {
            isSupported = false;
            SemLog.i("class not found, use default value : ", TAG);
        }

        // Runs after the probe, and after the earlier field initializers in textual order, so
        // isSupported is already set when initValues reads it.
        initValues();
    }

    @Override
    public String getEmergencyStateChanged() {
        return EMERGENCY_STATE_CHANGED;
    }

    @Override
    public int getModeDisabled() {
        return MODE_DISABLED;
    }

    @Override
    public int getModeEnabling() {
        return MODE_ENABLING;
    }
}
