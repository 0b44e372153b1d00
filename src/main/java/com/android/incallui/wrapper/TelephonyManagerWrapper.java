package com.android.incallui.wrapper;

import android.content.Context;
import android.telecom.PhoneAccount;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

/**
 * TelephonyManager's members for subscriptions that the app reaches.
 */
public class TelephonyManagerWrapper {
    public static final int NETWORK_TYPE_IWLAN = TelephonyManager.NETWORK_TYPE_IWLAN;

    private final TelephonyManager mTelephonyManager;

    private TelephonyManagerWrapper(TelephonyManager telephonyManager) {
        mTelephonyManager = telephonyManager;
    }

    public static TelephonyManagerWrapper getSystemService(Context context) {
        return new TelephonyManagerWrapper(
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    public int getSubIdForPhoneAccount(PhoneAccount phoneAccount) {
        return mTelephonyManager.getSubIdForPhoneAccount(phoneAccount);
    }

    /**
     * The ServiceState state of the subscription, or out of service when it has none.
     */
    public int getServiceState(int subId) {
        ServiceState serviceState = mTelephonyManager.getServiceStateForSubscriber(subId);
        return serviceState == null ? ServiceState.STATE_OUT_OF_SERVICE : serviceState.getState();
    }
}
