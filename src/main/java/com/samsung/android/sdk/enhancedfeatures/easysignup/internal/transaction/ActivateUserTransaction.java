/*
 * Asks the server to set the SIM user active or inactive and reports the outcome to an
 * EnhancedAccountActivateUserListener. setDeactiveUser checks the stored account for the SIM's
 * IMSI, then sends the request with this object as the SsfListener. onResponse calls onSuccess on
 * HTTP 200, or onError with the SSF result code.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountActivateUserListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpServiceManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;

/**
 * Marks the user active or inactive on the server; an inactive user gets no pushes.
 */
public class ActivateUserTransaction extends BaseTransaction implements TokenValue {
    private static final String TAG = "ActivateUserTransaction";
    private static final int TOKEN_SET_DEACTIVATE_USER = 170;
    /**
     * Set on each call and read in onResponse, so a second call before the first reply replaces
     * the listener that the first reply reaches.
     */
    private EnhancedAccountActivateUserListener mListener;

    public ActivateUserTransaction(Context context) {
        super(context);
    }

    /**
     * deactivate true sends the user to the inactive state, false back to active.
     */
    public void setDeactiveUser(boolean deactivate, EnhancedAccountActivateUserListener listener) {
        mListener = listener;
        // A failed check returns before any request is sent, and the listener gets 101, 102 or
        // 103.
        int error = checkAuthentication(SimUtil.getIMSI());
        if (error != 0) {
            notifyError(mListener, error);
            return;
        }
        // The flag is inverted: setDeactiveUser(true, l) calls setDeactivateUser(false, 170,
        // this).
        new EasySignUpServiceManager().setDeactivateUser(!deactivate, TOKEN_SET_DEACTIVATE_USER, this);
    }

    @Override
    public void onResponse(int token, Object response, SsfResult result, Object userData) {
        if (200 == result.httpStatusCode) {
            ELog.i("setDeactiveUser success", TAG);
            if (mListener != null) {
                mListener.onSuccess();
            }
        } else {
            ELog.logErrorResponse(result, TAG);
            notifyError(mListener, result.resultCode);
        }
    }
}
