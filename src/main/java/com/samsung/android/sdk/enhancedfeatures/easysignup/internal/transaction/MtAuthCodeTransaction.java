/*
 * Requests a mobile-terminated authentication code for a phone number and reports the outcome to
 * an EnhancedAccountListener. requestMtAuthCode checks the listener, SIM and device id, maps the
 * request type to "SMS" or "ACS", and hands an MtAuthReqInfo to EasySignUpAuthManager with this
 * object as the callback. The server result later arrives in onResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.MtAuthCodeRequest;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpAuthManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.MtAuthReqInfo;

public class MtAuthCodeTransaction extends BaseTransaction implements TokenValue{
    private static final String TAG = MtAuthCodeTransaction.class.getSimpleName();

    EnhancedAccountListener mListener;

    public MtAuthCodeTransaction(Context context, EnhancedAccountListener listener) {
        super(context);
        mListener = listener;
    }

    /**
     * Success is delivered directly on the thread that calls onResponse. Failures are posted
     * through CommonApplication.post, and the listener is checked again inside the posted task.
     */
    @Override
    public void onResponse(int requestId, Object response, SsfResult result, Object extra) {
        if (mListener == null) {
            ELog.e("Listener was null", TAG);
        } else if (200 == result.httpStatusCode) {
            mListener.onSuccess(null);
        } else {
            ELog.logErrorResponse(result, TAG);
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onError(new EnhancedAccountErrorResponse(result.resultCode, result.serverErrorMsg));
                    }
                }
            });
        }
    }

    /**
     * Each precondition failure reports its own code: 101 for an unavailable SIM and 107 for a
     * missing device id. With a null listener, the failure is only logged.
     */
    public void requestMtAuthCode(MtAuthCodeRequest info) {
        if (mListener == null) {
            ELog.e("Listener was null", TAG);
        } else if (!SimUtil.isImsiAvailable(mContext)) {
            ELog.w("Sim is not ready", TAG);
            notifyError(mListener, 101);
        } else if (TextUtils.isEmpty(CommonPref.getDeviceId())){
            ELog.w("device id is not ready", TAG);
            notifyError(mListener, 107);
        } else {

            String no  = info.getPhoneNumber();
            String code = info.getCoutryCallingCode();

            String type;
            // Type 1 sends "SMS" and type 2 sends "ACS". Any other value calls onError with -1
            // directly and sends no request.
            switch(info.getType()) {
                case 1:
                    type = "SMS";
                    break;
                case 2:
                    type = "ACS";
                    break;
                default:
                    ELog.i("wrong type : " + info.getType(), TAG);
                    mListener.onError(new EnhancedAccountErrorResponse(-1, "wrong type"));
                    return;
            }
            String imsi = SimUtil.getIMSI();
            MtAuthReqInfo mtRequestInfo = new MtAuthReqInfo(CommonPref.getDeviceId(),
                                                            imsi, code, no, DeviceUtils.getDefaultLocale());

            EasySignUpAuthManager mgr = new EasySignUpAuthManager();
            // The result of this request arrives in onResponse.
            mgr.reqAuth(imsi, mtRequestInfo, type, 0, this);
        }
    }
}
