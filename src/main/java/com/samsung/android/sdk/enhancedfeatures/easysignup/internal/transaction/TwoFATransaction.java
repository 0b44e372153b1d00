package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccount2FAAuthConfirmListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccount2FAConfirmInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpAuthManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AuthResponse;
import com.samsung.android.sdk.ssf.account.io.PushInfo;

import java.util.ArrayList;

/**
 * Two-factor authentication: a new device asks (request2FA) an account's registered device to
 * confirm it; the registered device confirms or refuses (confirm2FA, refuse2FA); once confirmed,
 * the new device joins (register2FA). The SMS variant confirms with a code sent by SMS.
 */
public class TwoFATransaction extends BaseTransaction implements TokenValue {
    private static final String TAG = "TwoFATransaction";
    private static final int TOKEN_2FA_CONFIRM = TOKEN_2FA_AUTH;
    private static final int TOKEN_2FA_REFUSE = 83;
    private static final int TOKEN_2FA_CANCEL = 84;
    private static final int TOKEN_2FA_REQUEST = TOKEN_2FA_REQ;

    private EnhancedAccountListener mListener;
    private EnhancedAccount2FAAuthConfirmListener mConfirmListener;
    private ArrayList<Integer> mServiceIds;
    private boolean mJoinAfterConfirm;

    public TwoFATransaction(Context context) {
        super(context);
    }

    private static PushInfo[] getPushInfo() {
        ArrayList<PushInfo> pushInfo = new ArrayList<>();
        if (!TextUtils.isEmpty(CommonPref.getGcmRegId())) {
            pushInfo.add(new PushInfo(CommonPref.getGcmRegId(), "GCM"));
        }
        return pushInfo.toArray(new PushInfo[0]);
    }

    /**
     * mn is the number of the account to confirm this device; type is "2FA" (confirmed on a
     * registered device) or "SMS_2FA" (a code sent by SMS).
     */
    public void request2FA(String mn, String duid, boolean isForceMOAuth, boolean needConfirm, String type,
            String appId, EnhancedAccountListener listener) {
        mListener = listener;
        String imsi = SimUtil.getIMSI();
        if (!SimUtil.isImsiAvailable(mContext)) {
            notifyError(mListener, ERROR_NO_IMSI);
            return;
        }
        ELog.i("request2FA type " + type + " confirm " + needConfirm + " app " + appId + " duid " + duid, TAG);
        new EasySignUpAuthManager().req2FAuthV3(imsi, DeviceUtils.getMCC(), mn, DeviceUtils.getCountryCode(), imsi,
                getPushInfo(), isForceMOAuth, TOKEN_2FA_REQUEST, type, this);
    }

    public void cancel2FARequest(String mn, String authCode, EnhancedAccountListener listener) {
        mListener = listener;
        ELog.i("cancel2FARequest " + authCode, TAG);
        new EasySignUpAuthManager().cancel2FAReq(SimUtil.getIMSI(), DeviceUtils.getMCC(), mn, TOKEN_2FA_CANCEL, this);
    }

    /** The registered device answers the request that authCode names. */
    public void confirm2FA(String authCode, boolean approve, EnhancedAccount2FAAuthConfirmListener listener) {
        mConfirmListener = listener;
        confirm(authCode, approve);
    }

    public void confirm2FA(String authCode, boolean approve, EnhancedAccountListener listener) {
        mListener = listener;
        confirm(authCode, approve);
    }

    private void confirm(String authCode, boolean approve) {
        String imsi = SimUtil.getIMSI();
        int error = checkAuthentication(imsi);
        if (error != 0) {
            notifyError(mListener, error);
            notifyError(mConfirmListener, error);
            return;
        }
        new EasySignUpAuthManager().req2FAuthConfirm(imsi, "2FA", approve, authCode, TOKEN_2FA_CONFIRM, this);
    }

    public void refuse2FA(String authCode, EnhancedAccountListener listener) {
        mListener = listener;
        String imsi = SimUtil.getIMSI();
        int error = checkAuthentication(imsi);
        if (error != 0) {
            notifyError(mListener, error);
            return;
        }
        new EasySignUpAuthManager().refuse2FAuthConfirm(imsi, authCode, TOKEN_2FA_REFUSE, this);
    }

    /** The new device confirms with the SMS code, then joins with the given services. */
    public void confirm2FAWithSMS(String authCode, boolean approve, ArrayList<Integer> serviceIds,
            EnhancedAccountListener listener) {
        mListener = listener;
        mServiceIds = serviceIds;
        mJoinAfterConfirm = true;
        new EasySignUpAuthManager().req2FAuthConfirm(SimUtil.getIMSI(), "SMS_2FA", approve, authCode,
                TOKEN_2FA_CONFIRM, this);
    }

    /** The new device, confirmed by the account's device, joins with the given services. */
    public void register2FA(int authType, ArrayList<Integer> serviceIds, EnhancedAccountListener listener) {
        mListener = listener;
        mServiceIds = serviceIds;
        join(authType == 1 ? "2FA" : "SMS_2FA");
    }

    private void join(String authType) {
        Intent data = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
        data.putIntegerArrayListExtra("service_id_list", mServiceIds);
        data.putExtra("auth_type", authType);
        new JoinTransaction(mContext).join(data, mListener);
    }

    @Override
    public void onResponse(int token, Object response, SsfResult result, Object userData) {
        if (200 != result.httpStatusCode) {
            ELog.logErrorResponse(result, TAG);
            notifyError(mListener, result.resultCode);
            notifyError(mConfirmListener, result.resultCode);
            return;
        }
        if (token == TOKEN_2FA_CONFIRM && mJoinAfterConfirm) {
            join("SMS_2FA");
        } else if (token == TOKEN_2FA_CONFIRM && mConfirmListener != null) {
            AuthResponse auth = response instanceof AuthResponse ? (AuthResponse) response : null;
            mConfirmListener.onSuccess(new EnhancedAccount2FAConfirmInfo(auth == null ? 0 : auth.getDuid(),
                    auth == null ? 0 : auth.getDeviceIdx()));
        } else if (mListener != null) {
            mListener.onSuccess(new EnhancedAccountResponseInfo(token, 1));
        }
    }
}
