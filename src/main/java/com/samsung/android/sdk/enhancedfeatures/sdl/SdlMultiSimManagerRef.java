/*
 * Answers SIM and subscription queries through a singleton: most methods log their argument with
 * SdlLog, pass it straight to MultiSimHandler's own singleton and return its result unchanged. Two
 * methods instead ask platform services taken from the stored Context. They fetch the
 * ConnectivityManager or TelephonyManager on first use and keep it in a static field. The Context
 * comes from the first getInstance call, so that call must happen before either of those two
 * methods runs.
 */
package com.samsung.android.sdk.enhancedfeatures.sdl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.MultiSimManagerInterface;
import com.samsung.android.sdk.enhancedfeatures.common.SdlLog;

public class SdlMultiSimManagerRef implements MultiSimManagerInterface {
    private static final String TAG = SdlMultiSimManagerRef.class.getSimpleName();

    /**
     * Shared by all callers; set only when the singleton is first built.
     */
    private static Context mContext = null;
    private static SdlMultiSimManagerRef mMultiSimManager = null;
    private static ConnectivityManager sConnectivityManagerInstance = null;
    private static TelephonyManager sTelephonyManagerInstance = null;

    private SdlMultiSimManagerRef(Context instance) {
        this.mContext = instance;
    }

    /**
     * Only the first call creates the instance and stores its context; later calls return that
     * same instance, and their context argument is not used.
     */
    public static SdlMultiSimManagerRef getInstance(Context instance) {
        if (mMultiSimManager == null) {
            mMultiSimManager = new SdlMultiSimManagerRef(instance);
        }

        return mMultiSimManager;
    }

    @Override
    public int[] getActiveSubIdList() {
        SdlLog.d("getActiveSubIdList", TAG);

        return MultiSimHandler.getInstance().getActiveSubIdList();
    }

    @Override
    public int getDefaultSubId(int phoneId) {
        SdlLog.d("getDefaultSubId: " + phoneId, TAG);

        return MultiSimHandler.getInstance().getDefaultSubId(phoneId);
    }

    @Override
    public String getLine1Number(int subId) {
        SdlLog.d("getLine1Number: " + subId, TAG);

        return MultiSimHandler.getInstance().getLine1Number(subId);
    }

    @Override
    public String getSimOperator(int subId) {
        SdlLog.d("getSimOperator: " + subId, TAG);

        return MultiSimHandler.getInstance().getSimOperator(subId);
    }

    @Override
    public int getSimSlotCount() {
        SdlLog.d("getSimSlotCount", TAG);

        return MultiSimHandler.getInstance().getSimSlotCount();
    }

    @Override
    public int getSimState(int slotId) {
        SdlLog.d("getSimState: " + slotId, TAG);

        return MultiSimHandler.getInstance().getSimState(slotId);
    }

    @Override
    public int getSlotId(int subId) {
        SdlLog.d("getSlotId: " + subId, TAG);

        return MultiSimHandler.getInstance().getSlotId(subId);
    }

    @Override
    public String getSubscriberId(int subId) {
        SdlLog.d("getSubscriberId: " + subId, TAG);

        return MultiSimHandler.getInstance().getSubscriberId(subId);
    }

    @Override
    public boolean isNetworkSupported(int networkType) {
        // Needs the Context stored by getInstance; the manager is fetched once here and reused by
        // every later call.
        if (sConnectivityManagerInstance == null) {
            sConnectivityManagerInstance = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return sConnectivityManagerInstance.isNetworkSupported(networkType);
    }

    @Override
    public boolean isNoSIM() {
        SdlLog.d("isNoSIM", TAG);

        return MultiSimHandler.getInstance().isNoSIM();
    }

    @Override
    public boolean isServiceConnected() {
        if (sTelephonyManagerInstance == null) {
            sTelephonyManagerInstance = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }

        // ServiceState.STATE_IN_SERVICE is 0, so this is true only while the service state reports
        // in service. Any other state, such as out of service or emergency only, gives false.
        return (sTelephonyManagerInstance.getServiceState().getState() == 0);
    }
}
