/*
 * Wraps the Sem or Sdl multi-SIM manager behind static calls that SimUtil uses to read per-slot
 * subscriber ids, operators, states and line numbers. Each public method builds the implementation
 * lazily from the Context of the first call; later contexts are not used for it. With no
 * implementation, each call returns a neutral value: null for arrays and strings, 0 for counts and
 * ids, SIM_STATE_ABSENT for state, and true for isNoSIM, so SimUtil sees a device with no SIMs.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.MultiSimManagerInterface;
import com.samsung.android.sdk.enhancedfeatures.sdl.SdlMultiSimManagerRef;
import com.samsung.android.sdk.enhancedfeatures.sem.SemMultiSimManagerRef;

public class MultiSimManagerRef {
    /**
     * Slot indexes are zero-based; SimUtil's loops run from 0 to getSimSlotCount minus one.
     */
    public static final int SIMSLOT1 = 0;
    public static final int SIMSLOT2 = 1;
    private static boolean sMultiSimManagerInstanceInited = false;
    private static MultiSimManagerInterface sMultiManagerInstance = null;
    private static final String TAG = MultiSimManagerRef.class.getSimpleName();

    public static int[] getActiveSubIdList(Context context) {
        if (!sMultiSimManagerInstanceInited) {
            init(context);
        }
        return sMultiManagerInstance == null ? null : sMultiManagerInstance.getActiveSubIdList();
    }

    public static int getDefaultSubId(Context context, int type) {
        if (!sMultiSimManagerInstanceInited) {
            init(context);
        }
        return sMultiManagerInstance == null ? 0 : sMultiManagerInstance.getDefaultSubId(type);
    }

    public static String getLine1Number(Context context, int subId) {
        if (!sMultiSimManagerInstanceInited) {
            init(context);
        }
        return sMultiManagerInstance == null ? null : sMultiManagerInstance.getLine1Number(subId);
    }

    public static String getSimOperator(Context context, int slotId) {
        if (!sMultiSimManagerInstanceInited) {
            init(context);
        }
        return sMultiManagerInstance == null ? null : sMultiManagerInstance.getSimOperator(slotId);
    }

    public static int getSimSlotCount(Context context) {
        if (!sMultiSimManagerInstanceInited) {
            init(context);
        }
        return sMultiManagerInstance == null ? 0 : sMultiManagerInstance.getSimSlotCount();
    }

    public static int getSimState(Context context, int slotId) {
        if (!sMultiSimManagerInstanceInited) {
            init(context);
        }
        // Callers treat a missing manager as having no ready SIM.
        return sMultiManagerInstance == null ? TelephonyManager.SIM_STATE_ABSENT : sMultiManagerInstance.getSimState(slotId);
    }

    public static int getSlotId(Context context, int subId) {
        if (!sMultiSimManagerInstanceInited) {
            init(context);
        }
        // With no manager this returns 0, the first slot's index, and SimUtil passes the result
        // straight to per-slot reads.
        return sMultiManagerInstance == null ? 0 : sMultiManagerInstance.getSlotId(subId);
    }

    public static String getSubscriberId(Context context, int slotId) {
        if (!sMultiSimManagerInstanceInited) {
            init(context);
        }
        return sMultiManagerInstance == null ? null : sMultiManagerInstance.getSubscriberId(slotId);
    }

    private static void init(Context context) {
        Log.d("Interface SE-SDL", "MultiSimManager");
        if (ApiInterface.isSemAvailable()) {
            sMultiManagerInstance = SemMultiSimManagerRef.getInstance(context);
        } else {
            sMultiManagerInstance = SdlMultiSimManagerRef.getInstance(context);
        }
        // Set even if getInstance returned null, so the fallbacks stay in effect instead of init
        // running on every call.
        sMultiSimManagerInstanceInited = true;
    }

    public static boolean isNoSIM(Context context) {
        if (!sMultiSimManagerInstanceInited) {
            init(context);
        }
        return sMultiManagerInstance == null ? true : sMultiManagerInstance.isNoSIM();
    }
}
