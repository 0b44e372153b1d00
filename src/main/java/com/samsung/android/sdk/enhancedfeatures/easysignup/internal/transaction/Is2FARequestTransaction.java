/*
 * Asks the server for the pending two-factor authentication requests of this SIM's IMSI and hands
 * them to a listener. is2FAReq stores the listener, checks authentication, and sends the request
 * with this object as the callback. onResponse turns each returned Request2FInfo into an
 * EnhancedAccount2FARequestInfo. Failures reach the same listener through notifyError with a
 * numeric code, so is2FAReq must run before any response arrives.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccount2FARequestListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FARequestInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpAuthManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.Request2FInfo;
import com.samsung.android.sdk.ssf.account.io.TwoFAReqInfo;

import java.util.ArrayList;

public class Is2FARequestTransaction extends BaseTransaction {

    private final String TAG = "Is2FARequestTransaction";
    private EnhancedAccount2FARequestListener mListener;
    /* responseCode  for  SSFSDK class */
    public static final int TOKEN_IS_2FA_REQ = 1000;


    public Is2FARequestTransaction(Context context) {
        super(context);
    }

    public void is2FAReq(final EnhancedAccount2FARequestListener listener) {
        mListener = listener;
        String imsi = SimUtil.getIMSI();
        int result = checkAuthentication(imsi);
        // A nonzero result from checkAuthentication is passed straight to the listener as the
        // error code, and no request is sent.
        if (0 != result) {
            notifyError(mListener, result);
        } else if (!new EasySignUpAuthManager().is2FAReq(imsi, TOKEN_IS_2FA_REQ, this)) {
            ELog.d("Its seems SSF SDK error", TAG);
            notifyError(mListener, -1);
        }
    }

    @Override
    public void onResponse(int responseCode, Object object, SsfResult result, Object userObject) {
        if (200 == result.httpStatusCode) {
            // A 200 reply without a TwoFAReqInfo body is reported as error 11000.
            if (object == null || !(object instanceof TwoFAReqInfo)) {
                ELog.i("get OK but no response", TAG);
                notifyError(mListener, 11000);
            } else {
                ELog.d("Success response...", TAG);
                TwoFAReqInfo signal = (TwoFAReqInfo) object;
                ArrayList<EnhancedAccount2FARequestInfo> list = new ArrayList<>();
                // A null or empty list still calls onSuccess, with an empty list.
                if (signal.list != null && signal.list.length > 0) {
                    for (int i = 0; i < signal.list.length; i++) {
                        Request2FInfo sound = signal.list[i];
                        EnhancedAccount2FARequestInfo info = new EnhancedAccount2FARequestInfo(
                                sound.auth_code, sound.mn, sound.request_time, sound.device_type_value);
                        list.add(info);
                    }
                }
                mListener.onSuccess(list);
            }
        } else {
            // For a non-200 reply, the listener gets the result code from SsfResult.
            ELog.logErrorResponse(result, TAG);
            notifyError(mListener, result.resultCode);
        }
    }
}
