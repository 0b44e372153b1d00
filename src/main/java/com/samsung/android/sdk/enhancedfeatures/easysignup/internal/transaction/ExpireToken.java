/*
 * Checks that the SIM named by the intent's "imsi" extra is authenticated, then hands the expiry
 * request to the token manager with this object as the callback, whose onResponse reports to the
 * listener kept in mListener. A failed check ends the call at once through notifyError with its
 * non-zero code, and nothing is sent.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpTokenManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.ssf.SsfResult;

/**
 * Makes the server expire the access or refresh token ("type" extra) of the SIM's account
 * ("imsi" extra), so that the next call has to renew it.
 */
public class ExpireToken extends BaseTransaction implements TokenValue {
    private static final String TAG = "ExpireToken";
    private static final int TOKEN_EXPIRE_TOKEN = 180;
    /**
     * Set at the start of expireToken, before the check, so the early error and the later reply
     * both reach the same listener; a second call replaces it.
     */
    private EnhancedAccountListener mListener;

    public ExpireToken(Context context) {
        super(context);
    }

    public void expireToken(Intent intent, EnhancedAccountListener listener) {
        mListener = listener;
        String imsi = intent.getStringExtra("imsi");
        int error = checkAuthentication(imsi);
        if (error != 0) {
            notifyError(mListener, error);
            return;
        }
        new EasySignUpTokenManager().expireToken(imsi, TOKEN_EXPIRE_TOKEN, intent.getStringExtra("type"), this);
    }

    @Override
    public void onResponse(int token, Object response, SsfResult result, Object userData) {
        // Only HTTP 200 counts as success; any other status, including other 2xx codes, goes to
        // notifyError with result.resultCode.
        if (200 == result.httpStatusCode) {
            ELog.i("expireToken success", TAG);
            if (mListener != null) {
                mListener.onSuccess(new EnhancedAccountResponseInfo(token, 1));
            }
        } else {
            ELog.logErrorResponse(result, TAG);
            notifyError(mListener, result.resultCode);
        }
    }
}
