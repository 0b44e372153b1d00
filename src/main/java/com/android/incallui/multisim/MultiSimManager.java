/*
 * Holds one lazily created, process-wide flag saying whether multi-SIM is in effect. The flag
 * starts false and changes only when updateMultiSimState asks InCallUtilsMultiSIM.checkMultiSim
 * again, so readers see the value from the last update.
 */
package com.android.incallui.multisim;

import android.os.Build;

import com.android.incallui.Log;
import com.android.incallui.util.InCallUtilsMultiSIM;

public class MultiSimManager {
    private static final boolean DBG = "eng".equals(Build.TYPE);
    private static final String LOG_TAG = "MultiSimManager";
    private static MultiSimManager sMe = null;
    private boolean isMultiSimState = false;

    public static synchronized MultiSimManager getInstance() {
        if (sMe == null) {
            sMe = new MultiSimManager();
        }
        return sMe;
    }

    public boolean isMultiSimState() {
        return this.isMultiSimState;
    }

    public void updateMultiSimState() {
        this.isMultiSimState = InCallUtilsMultiSIM.checkMultiSim();
        Log.d(LOG_TAG, "updateMultiSimState: " + this.isMultiSimState, true);
    }
}
