/*
 * Builds SSF account authentication requests from SIM and network fields and hands them to
 * AuthManager: carrier auth confirmation, 2FA request, confirm, refuse and cancel, auth status
 * checks and app info. Each request goes through the SsfClient that CommonApplication returns for
 * the given IMSI. Handler-based calls register their Handler in mHandlers under the request token
 * and pass the shared ESUAuthListener, which turns each response into a Message on the matching
 * Handler. Listener-based calls hand the caller's SsfListener straight to AuthManager. Every
 * method stores AuthManager's boolean in isSuccess and logs it, so isSuccess reflects only the
 * most recent call.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ServerUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.AuthManager;
import com.samsung.android.sdk.ssf.account.io.AuthReqInfo;
import com.samsung.android.sdk.ssf.account.io.Cancel2FAParams;
import com.samsung.android.sdk.ssf.account.io.GetAppReqInfo;
import com.samsung.android.sdk.ssf.account.io.IsAuthRequest;
import com.samsung.android.sdk.ssf.account.io.MtAuthReqInfo;
import com.samsung.android.sdk.ssf.account.io.PushInfo;
import com.samsung.android.sdk.ssf.account.io.ReceiverInfo;
import com.samsung.android.sdk.ssf.account.io.Req2FAuthParams;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;

/**
 * Thin wrapper over AuthManager. Handler-based overloads record the handler for each token, so
 * a response is routed to the handler registered for its own token.
 * Overloads that take an SsfListener bypass those fields entirely.
 */
public class EasySignUpAuthManager {

    private static final String TAG = EasySignUpAuthManager.class.getSimpleName();
    /**
     * Shared by every method and overwritten on each call, so it only ever holds the boolean from
     * the latest AuthManager request.
     */
    private boolean isSuccess;
    /**
     * Handler from the most recent Handler-based call. ESUAuthListener falls back to it when
     * mHandlers has no entry for a response's token. For example, two in-flight requests that
     * reused one token share one entry; the first response removes it, so the second goes to this
     * Handler.
     */
    private Handler mHandler;
    /**
     * Concurrent map, so registration and removal can run on different threads without external
     * locking. A put with a token already present replaces the earlier Handler.
     */
    private final Map<Integer, Handler> mHandlers = new ConcurrentHashMap<Integer, Handler>();
    /**
     * Set by each Handler-based method just before it is passed on, so it always equals that
     * call's token argument.
     */
    private int mToken;
    /**
     * One policy instance shared by every AuthManager overload here that accepts one.
     * req2FAuthConfirm and the listener-based reqAuth call overloads without it.
     */
    private ConnectTimeout commonRetryPolicy = new ConnectTimeout(20000, 0, 1f);

    private ESUAuthListener listener = new ESUAuthListener();

    /**
     * One listener instance serves all Handler-based requests and tells them apart only by the
     * token each response carries.
     */
    private class ESUAuthListener extends SsfListener {

        @Override
        public void onResponse(int token, Object data, SsfResult result, Object retryData) {
            Message msg;
            // remove rather than get, so each registration serves a single response and the map
            // does not grow with finished requests.
            Handler handler = mHandlers.remove(token);
            if (handler == null) {
                handler = mHandler;
            }

            // Only status 200 counts as success: the message's what is the request token and obj
            // is the response data. Any other status, such as 401 or 500, yields what = 10000 with
            // the SsfResult as obj, so receivers must check what to tell data from failure.
            if (result.httpStatusCode == 200) {
                // The handler and token are those of the request this response belongs to.
                msg = handler.obtainMessage(token, data);
            } else {
                msg = handler.obtainMessage(10000, result);
                ELog.i("OnResponse:error " + msg, TAG);
                ELog.i("OnResponse:error " + result.httpStatusCode, TAG);
                ELog.i("OnResponse:error " + result.resultCode, TAG);
                ELog.i("OnResponse:error " + result.serverErrorCode, TAG);
                ELog.i("OnResponse:error " + result.serverErrorMsg, TAG);
            }
            // The message was obtained from this Handler, so sendMessage queues it on that
            // Handler's Looper thread.
            handler.sendMessage(msg);
            ELog.i("OnResponse:msg " + msg, TAG);
        }

        /**
         * Progress callbacks are dropped; only final responses reach a Handler.
         */
        @Override
        public void onProgress(int token, int downloadedSize, Object retryData) {
        }
    }

    /**
     * Adds appId and csc to the auth request. The Handler is put into mHandlers before confirmAuth
     * is called, so even a very fast response finds its Handler.
     */
    public void authenticate(String imsi, String countryCode, String mcc, String mnc,
                             String appId, String csc, String authCode, int token, Handler handler) {

        mToken = token;
        mHandler = handler;
        mHandlers.put(token, handler);

        AuthReqInfo authReqInfo = new AuthReqInfo(countryCode, imsi, mcc, mnc, appId, csc);
        SsfClient c = CommonApplication.getSsfClient(imsi);
        isSuccess = AuthManager.confirmAuth(c, authReqInfo, authCode, mToken, listener,
                commonRetryPolicy);
        ELog.i("authenticate:" + isSuccess, TAG);
    }

    /**
     * Shorter AuthReqInfo with only country, IMSI, MCC and MNC; registration, routing and retry
     * policy match the other authenticate overloads.
     */
    public void authenticate(String imsi, String countryCode, String mcc, String mnc,
                                String authCode, int token, Handler handler) {

        mToken = token;
        mHandler = handler;
        mHandlers.put(token, handler);

        AuthReqInfo authReqInfo = new AuthReqInfo(countryCode, imsi, mcc, mnc);
        SsfClient c = CommonApplication.getSsfClient(imsi);
        isSuccess = AuthManager.confirmAuth(c, authReqInfo, authCode, mToken, listener,
                commonRetryPolicy);
        ELog.i("authenticate:" + isSuccess, TAG);
    }

    /**
     * Carries authType and csc in AuthReqInfo; the boxed authType is forwarded as given, null
     * included.
     */
    public void authenticate(String imsi, String countryCode, String mcc, String mnc,
                                Integer authType, String csc,
                                String authCode, int token, Handler handler) {

        mToken = token;
        mHandler = handler;
        mHandlers.put(token, handler);

        AuthReqInfo authReqInfo = new AuthReqInfo(countryCode, imsi, mcc, mnc, authType, csc);
        SsfClient c = CommonApplication.getSsfClient(imsi);
        isSuccess = AuthManager.confirmAuth(c, authReqInfo, authCode, mToken, listener,
                commonRetryPolicy);
        ELog.i("authenticate:" + isSuccess, TAG);
    }

    /**
     * Sends a 2FA request to one receiver built from notification and msisdn. The client for this
     * IMSI is looked up twice, once for its device id and once as the target, and the result goes
     * to the caller's listener rather than a Handler.
     */
    public void req2FAuth(String imsi, String notification, String msisdn, String
            country, String encImsi, PushInfo[] pushInfo, int requestCode,
                            SsfListener listener) {

        ReceiverInfo[] receiverInfo = new ReceiverInfo[1];
        receiverInfo[0] = new ReceiverInfo(notification, msisdn);
        Req2FAuthParams authParams;


        authParams = new Req2FAuthParams(CommonApplication.getSsfClient(imsi).getDeviceId(),
                "0000000000000000", pushInfo, receiverInfo, country);

        isSuccess = AuthManager.request2FAuth(CommonApplication.getSsfClient(imsi), encImsi,
                authParams,
                requestCode, listener, commonRetryPolicy);
        ELog.i("reqAuth:" + isSuccess, TAG);
    }

    /**
     * Confirms 2FA without a retry policy. Only type "SMS_2FA" fills the device id and IMSI from
     * the client; any other type, null included, sends nulls in both fields along with the type
     * and code.
     */
    public void req2FAuthConfirm(String imsi, String type, boolean value,
                                    String code, int requestCode, SsfListener listener) {

        SsfClient c = CommonApplication.getSsfClient(imsi);

        AuthReqInfo authReqInfo;

        if("SMS_2FA".equals(type)) {
            authReqInfo = new AuthReqInfo(c.getDeviceId(), c.getImsi(), type, code);
        } else {
            authReqInfo = new AuthReqInfo(null, null, type, code);

        }

        // The third argument is null here, while refuse2FAuthConfirm passes "refuse" in that slot.
        isSuccess = AuthManager.confirmAuth2FA(c, authReqInfo, null, value, requestCode,
                listener);

        ELog.i("reqAuth:" + isSuccess, TAG);
    }

    /**
     * Type is fixed to "2FA", the action to "refuse" and the flag to false, and the retry policy
     * is passed, unlike req2FAuthConfirm.
     */
    public void refuse2FAuthConfirm(String imsi, String code,
                                    int requestCode, SsfListener listener) {

        AuthReqInfo authReqInfo = new AuthReqInfo(null, null, "2FA", code);

        isSuccess = AuthManager.confirmAuth2FA(CommonApplication.getSsfClient(imsi), authReqInfo,
                "refuse", false, requestCode, listener, commonRetryPolicy);

        ELog.i("reqAuth:" + isSuccess, TAG);
    }

    /**
     * The single ReceiverInfo takes country in its first slot. The request carries the client's
     * device id together with the raw imsi argument.
     */
    public void cancel2FAReq(String imsi, String country, String msisdn, int requestCode,
                                SsfListener listener) {

        ReceiverInfo[] receiverInfo = new ReceiverInfo[1];
        receiverInfo[0] = new ReceiverInfo(country, msisdn);

        SsfClient c = CommonApplication.getSsfClient(imsi);

        Cancel2FAParams params = new Cancel2FAParams(c.getDeviceId(), imsi, receiverInfo);

        isSuccess = AuthManager.cancel2FA(c, params, requestCode,
                listener, commonRetryPolicy);
        ELog.i("cancel2FAReq:" + isSuccess, TAG);
    }

    public void req2FAuthV3(String imsi, String notification, String msisdn, String
                            country, String encImsi, PushInfo[] pushInfo, boolean force, int requestCode,
                            String type, SsfListener listener) {

        ReceiverInfo[] receiverInfo = new ReceiverInfo[1];

        // A non-empty type selects the three-argument ReceiverInfo; null or "" falls back to the
        // two-argument form.
        if (!TextUtils.isEmpty(type)) {
            receiverInfo[0] = new ReceiverInfo(notification, msisdn, type);
        } else {
            receiverInfo[0] = new ReceiverInfo(notification, msisdn);
        }

        Req2FAuthParams authParams = null;

        SsfClient c = CommonApplication.getSsfClient(imsi);
        String authType = null;
        // If no client exists for this IMSI, authParams and authType stay null and request2FAuthV3
        // is still called with a null client. Otherwise authType is "0" and the slot that
        // req2FAuth fills with country is null.
        if (c != null) {
            authParams = new Req2FAuthParams(c.getDeviceId(),
                    "0000000000000000",
                    pushInfo, receiverInfo, null);
            authType = "0";
        }
        isSuccess = AuthManager.request2FAuthV3(c, encImsi, authType, authParams, requestCode, listener,
                commonRetryPolicy);
        ELog.i("reqAuth:" + isSuccess, TAG);
    }

    /**
     * Handler-based like authenticate, with the same registration and routing, but the request
     * goes to AuthManager.requestAuth.
     */
    public void reqAuth(String imsi, String mcc, String msisdn, String mnc, String appId,
        String authCode, int token, Handler handler) {

        mToken = token;
        mHandler = handler;
        mHandlers.put(token, handler);

        MtAuthReqInfo authReqInfo = new MtAuthReqInfo(mcc, imsi, msisdn, mnc, appId);
        SsfClient c = CommonApplication.getSsfClient(imsi);
        isSuccess = AuthManager.requestAuth(c, authReqInfo, authCode, mToken, listener,
                commonRetryPolicy);
        ELog.i("reqAuth:" + isSuccess, TAG);
    }

    /**
     * The caller supplies the MtAuthReqInfo; no retry policy is passed, and the result is returned
     * as well as stored.
     */
    public boolean reqAuth(String imsi, MtAuthReqInfo mtAuthReqInfo,
        String authCode, int token, SsfListener listener) {

        isSuccess = AuthManager.requestAuth(CommonApplication.getSsfClient(imsi), mtAuthReqInfo,
            authCode, token, listener);
        ELog.i("reqAuth:" + isSuccess, TAG);
        return isSuccess;
    }

    /**
     * Key is encrypted with the client's current access token before sending, so a client must
     * exist for this IMSI. The second GetAppReqInfo field is null.
     */
    public boolean getAppInfo(String imsi, String Key, int token, SsfListener listener) {
        SsfClient c = CommonApplication.getSsfClient(imsi);
        String encKey = ServerUtil.encrypt(Key, c.getAccessToken());
        GetAppReqInfo getAppReqInfo = new GetAppReqInfo(encKey, null);
        isSuccess = AuthManager.getAppInfo(c, getAppReqInfo, token, listener, commonRetryPolicy);
        ELog.i("getAppInfo:" + isSuccess, TAG);
        return isSuccess;
    }

    public boolean is2FAReq(String imsi, int requestCode, SsfListener listener) {

        isSuccess = AuthManager.isReq2FAuth(CommonApplication.getSsfClient(imsi),
                requestCode, listener, commonRetryPolicy);
        ELog.i("is2FAReq:" + isSuccess, TAG);
        return isSuccess;
    }

    /**
     * The IMSI inside the request picks the client; the Handler is then registered just as in
     * authenticate.
     */
    public boolean isAuth(IsAuthRequest isAuthReq, int token, Handler handler) {

        String imsi = isAuthReq.getImsi();
        mToken = token;
        mHandler = handler;
        mHandlers.put(token, handler);
        isSuccess = AuthManager.isAuthenticated(CommonApplication.getSsfClient(imsi),
                isAuthReq, mToken, listener, commonRetryPolicy);
        ELog.i("isAuth:" + isSuccess, TAG);
        return isSuccess;
    }

    public boolean isAuth(IsAuthRequest isAuthReq, int requestCode,
                          com.samsung.android.sdk.ssf.SsfListener listener) {

        String imsi = isAuthReq.getImsi();
        isSuccess = AuthManager.isAuthenticated(CommonApplication.getSsfClient(imsi),
                isAuthReq, requestCode, listener, commonRetryPolicy);
        ELog.i("isAuth:" + isSuccess, TAG);
        return isSuccess;
    }


    /**
     * Passes null in the slot that the Handler-based isAuth fills with the boxed authType.
     */
    public boolean isAuth(String imsi, int requestCode, SsfListener listener) {

        isSuccess = AuthManager.isAuthenticated(CommonApplication.getSsfClient(imsi),
                imsi, null, requestCode, listener, commonRetryPolicy);
        ELog.i("isAuth:" + isSuccess, TAG);
        return isSuccess;
    }

    /**
     * countryName and csc go around the IMSI, and the slot after csc is null.
     */
    public boolean isAuth(String imsi, String countryName, String csc, int requestCode,
                             SsfListener listener) {

        isSuccess = AuthManager.isAuthenticated(CommonApplication.getSsfClient(imsi), countryName,
                imsi, csc, null, requestCode, listener, commonRetryPolicy);
        ELog.i("isAuth:" + isSuccess, TAG);
        return isSuccess;
    }

    /**
     * Handler-based form: authType is boxed to Integer for the same slot that the three-argument
     * listener form leaves null.
     */
    public boolean isAuth(String imsi, int authType, int token, Handler handler) {

        mToken = token;
        mHandler = handler;
        mHandlers.put(token, handler);

        isSuccess = AuthManager.isAuthenticated(CommonApplication.getSsfClient(imsi),
                imsi, Integer.valueOf(authType), mToken, listener, commonRetryPolicy);
        ELog.i("isAuth:" + isSuccess, TAG);
        return isSuccess;
    }
}
