/*
 * Fetches the user record from the server and routes the reply back to the caller through one of
 * two channels. getUser takes its reply Messenger from the intent, checks authentication and asks
 * EasySignUpUserManager for the record, with this object as the callback. getUserV2 keeps a
 * listener, uses the SIM IMSI as requester and asks for the V2 record. onResponse dispatches on
 * the token: a GET_USER reply is stored and sent as a Message, and a GET_USER_V2 reply becomes one
 * duid for the listener. The request methods store mCbHandler and mListener, and the asynchronous
 * onResponse reads them, so another request on the same instance replaces the callback of one
 * still in flight.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountPreviousDeviceListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpUserManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.GetUserResponse;
import com.samsung.android.sdk.ssf.account.io.GetUserV2Response;
import com.samsung.android.sdk.ssf.account.io.UserInfoV2;

/**
 * Fetches the user record either for a messenger-based caller (TOKEN_GET_USER) or for a
 * listener-based caller (TOKEN_GET_USER_V2). Both requests come back through onResponse.
 */
public class GetUserTransaction extends BaseTransaction implements TokenValue {
    private static final String TAG = "GetUserTransaction";
    /**
     * Set only by getUserV2, and read in onResponse for V2 replies and for failed replies to any
     * token other than GET_USER.
     */
    EnhancedAccountPreviousDeviceListener mListener;
    /**
     * Set only when getUser receives a non-null intent, so a call without an intent reuses any
     * messenger stored by an earlier call.
     */
    private Messenger mCbHandler;

    public GetUserTransaction(Context context) {
        super(context);
    }

    /**
     * Builds a Message whose what is the token. For a successful GET_USER reply it also records
     * the MSISDN locally before sending.
     */
    private void sendResponseMessage(int token, Object resp) {
        if(mCbHandler == null) {
            ELog.w("callback handler is null", TAG);
            return;
        }

        Message msg = Message.obtain();
        msg.what = token;
        // arg1 is 0 only for a successful GET_USER reply. Any other token, such as TOKEN_ERROR for
        // errors, gives 1.
        msg.arg1 = token ==TOKEN_GET_USER?0:1;
        if(TOKEN_GET_USER == token && resp != null) {
            GetUserResponse data = (GetUserResponse)resp;
            // The caller receives the bare MSISDN, while the stored copy may carry the device
            // index suffix added below.
            msg.obj = data.getMsisdn();

            String imsi = SimUtil.getIMSI();
            String msisdn = data.getMsisdn();
            long dev_idx = data.getDevice_idx();

            // A device index of 3 on MSISDN m is stored as "m:3". An index of 0 or below stores m
            // unchanged.
            if(dev_idx>0) {
                msisdn += ":"+dev_idx;
            }

            // The stored MSISDN is keyed by the IMSI of the current SIM.
            AccountDBMgr.setMsisdn(imsi, msisdn);
        }

        try {
            if(mCbHandler != null) {
                mCbHandler.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // The callback messenger comes from the intent extras.
    public void getUser(String requester, Intent intent) {
        if(intent != null) {
            mCbHandler = intent.getParcelableExtra("extra_cb_handler");
        }

        // An auth failure never reaches the server. The caller gets TOKEN_ERROR with a null payload.
        int local_auth = checkAuthentication(requester);
        if(local_auth != 0) {
            ELog.e("error in auth: " + local_auth, TAG);
            sendResponseMessage(TOKEN_ERROR, null);
            return;
        }

        EasySignUpUserManager userManager = new EasySignUpUserManager();
        userManager.getUser(requester, TOKEN_GET_USER, this);
    }

    /**
     * An auth failure goes to the listener through notifyError with the local auth code, not
     * through a Message. The session id is the "guid" extra, or null when there is no intent.
     */
    public void getUserV2(Intent intent, EnhancedAccountPreviousDeviceListener listener) {
        mListener = listener;
        String requester = SimUtil.getIMSI();

        int local_auth = checkAuthentication(requester);
        if(local_auth != 0) {
            notifyError(mListener, local_auth);
        } else {
            String sessionId = (intent!=null)?intent.getStringExtra("guid"):null;

            EasySignUpUserManager userManager = new EasySignUpUserManager();
            userManager.getUserV2(requester, sessionId, 1, TOKEN_GET_USER_V2, this);
        }
    }

    @Override
    public void onResponse(int token, Object resp, SsfResult result, Object tag) {
        // Only HTTP 200 takes the success path. Any other status is treated as failure, whatever
        // the payload.
        if(200 == result.httpStatusCode) {
            switch (token) {
                case TOKEN_GET_USER:
                    // A missing payload, or one of the wrong type, is reported to the messenger as
                    // TOKEN_ERROR.
                    if(resp != null && resp instanceof GetUserResponse) {
                        sendResponseMessage(token, resp);
                    } else {
                        ELog.i("get OK but no response, GET_USER", TAG);
                        sendResponseMessage(TOKEN_ERROR, null);
                    }
                    break;
                case TOKEN_GET_USER_V2:
                    if(resp != null && resp instanceof GetUserV2Response) {
                        GetUserV2Response getUserResp = (GetUserV2Response)resp;

                        // Stays null when no entry has device index 0.
                        String latest_duid = null;

                        if(getUserResp.user_info!=null) {
                            for(UserInfoV2 info : getUserResp.user_info) {
                                // The first entry with index 0 wins. For entries with indices 2,
                                // 0, 0, the duid of the second entry is sent.
                                if(info.device_idx == 0) {
                                    latest_duid = info.duid;
                                    break;
                                }
                            }

                            ELog.d("Send latest duid:  " + latest_duid, TAG);
                            // onSuccess fires even when no entry matched, in which case it carries
                            // null. V2 callers must treat a null duid as "none found", not as an
                            // error.
                            mListener.onSuccess(latest_duid);
                        } else {
                            ELog.d("Didn't find any duid..", TAG);
                            mListener.onSuccess(null);
                        }

                    } else {
                        ELog.i("get OK but no response, GET_USER_V2", TAG);
                        mListener.onSuccess(null);
                    }
                    break;
                // An unknown token is only logged, and neither callback fires.
                default:{
                    ELog.d("Error token: "+token, TAG);
                }
            }
        } else {
            ELog.logErrorResponse(result, TAG);
            // GET_USER failures go out through the messenger as TOKEN_ERROR. Every other token is
            // reported to the listener with the server result code.
            if(TOKEN_GET_USER == token) {
                sendResponseMessage(TOKEN_ERROR, null);
            } else {
                notifyError(mListener, result.resultCode);
            }
        }
    }
}
