/*
 * Runs the login and token-renewal steps of the sign-up flow, keyed by the SIM's IMSI and backed
 * by AccountDBMgr storage. login checks for a stored device id and a usable SIM, then starts an
 * asynchronous token login through EasySignUpTokenManager, and the outcome arrives later in
 * onResponse. updateAccessToken and updateRefreshToken instead run synchronously through
 * TokenManager and return a result code. updateAccessToken falls back to updateRefreshToken when
 * the server reports error 20002. Every success path stores the new tokens and starts the
 * heartbeat, and results reach the caller through notifyLoginResult, either by a Messenger or by a
 * listener.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountActivateUserListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpTokenManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.GldDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ServerUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.TokenManager;
import com.samsung.android.sdk.ssf.account.io.JoinReqInfo;
import com.samsung.android.sdk.ssf.account.io.JoinResponse;
import com.samsung.android.sdk.ssf.account.io.LoginResponse;
import com.samsung.android.sdk.ssf.account.io.PushInfo;
import com.samsung.android.sdk.ssf.contact.server.ContactException;

import java.util.ArrayList;
import java.util.List;

public class LoginTransaction extends BaseTransaction implements TokenValue{

    private final String TAG = "LoginTransaction";

    /**
     * Callback channel taken from the "extra_cb_handler" intent extra. It is reset to null on each
     * login that has an intent, so a stale Messenger from an earlier call is not reused.
     */
    private Messenger mMessenger = null;
    /**
     * Set only by the two-argument login and kept across later calls. It is used only when no
     * Messenger is present.
     */
    private EnhancedAccountListener mListener;
    /**
     * Service id from the "service_id" bundle entry, -1 when absent. It is echoed back in the
     * success response info.
     */
    private int mServiceId;

    public LoginTransaction(Context context) {
        super(context);
    }

    /**
     * Starts a deactivation request and does not wait for it. Its outcome is only logged, so
     * callers continue their own cleanup whether or not it succeeds.
     */
    private void deactivateUser() {
        ActivateUserTransaction transaction = new ActivateUserTransaction(mContext);
        transaction.setDeactiveUser(true, new EnhancedAccountActivateUserListener() {
            @Override
            public void onError(
                    EnhancedAccountErrorResponse accountErrorResponse) {
                ELog.i("failed to set deactive user ", TAG);
            }
            @Override
            public void onSuccess() {
                ELog.i("set deactive user successfully", TAG);
            }
        });
    }

    /**
     * IMSI of the current SIM, refreshed at the start of login, updateAccessToken and
     * updateRefreshToken. onResponse uses it to store the token under the same account key.
     */
    private String mImsi = null;
    /**
     * Cleared before each asynchronous login and set from whichever response delivers a token.
     */
    private String mNewAccessToken = null;

    /**
     * A Messenger takes precedence over the listener. With a Messenger, only the result code is
     * sent (as arg1, with what set to TOKEN_LOGIN), and a RemoteException is printed, not
     * propagated. Without one, result 0 calls onSuccess, and any other code is passed to
     * notifyError. If neither a Messenger nor a listener exists, the result is only logged.
     */
    private void notifyLoginResult(int serviceId, int resultCode) {
        ELog.i("notifyLoginResult : serviceId = " + serviceId + " , result = " + resultCode, TAG);
        if (null != mMessenger) {
            Message msgLocal = Message.obtain();
            // The result code travels in arg1.
            msgLocal.what = TOKEN_LOGIN;
            msgLocal.arg1 = resultCode;
            try {
                mMessenger.send(msgLocal);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            if (mListener != null) {
                if (0 == resultCode) {
                    mListener.onSuccess(new EnhancedAccountResponseInfo(TOKEN_LOGIN, -1, serviceId));
                } else {
                    notifyError(mListener, resultCode);
                }
            }
        }
    }

    /**
     * The current wall-clock time is passed to HeartBeatTransaction.registerAlarm on Android O
     * (API 26) and later. On earlier versions the heartbeat is started as a service instead.
     */
    private void startHeartbeat() {
        ELog.i("startHeartbeat", TAG);
        Context ctx = CommonApplication.getContext();
        long interval = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            HeartBeatTransaction.registerAlarm(ctx, interval);
        } else {
            Intent heartbeatIntent = new Intent(ctx, HeartBeatTransaction.class);
            ctx.startService(heartbeatIntent);
        }
    }

    public void login(Intent intent) {
        ELog.i("Login started", TAG);

        mImsi = SimUtil.getIMSI();

        // Checked before the SIM, so a device with no stored device id reports 2 even when the SIM
        // is unavailable.
        if (AccountDBMgr.getDuid(mImsi) == null) {
            ELog.e("Device not authenticated. ", TAG);
            notifyLoginResult(mServiceId, 2);
            return;
        }

        if (!SimUtil.isImsiAvailable(mContext)) {
            ELog.e("Sim not available.", TAG);
            notifyLoginResult(mServiceId, 1);
            return;
        }

        mServiceId = -1;
        // With a null intent, nothing is reported and no login request is made.
        if (intent != null) {

            mMessenger = null;
            if (intent.hasExtra("extra_cb_handler")) {
                mMessenger = (Messenger) intent.getParcelableExtra("extra_cb_handler");
            }

            Bundle bundle = intent.getExtras();
            String inputAccessToken = bundle.getString("accessToken");
            String curAccessToken = AccountDBMgr.getAccessToken(mImsi);
            ELog.d("inputAccessToken present : " + (inputAccessToken != null), TAG);
            ELog.d("curAccessToken present : " + (curAccessToken != null), TAG);
            mServiceId = bundle.getInt("service_id", -1);

            // A login request is sent when no token is stored, or when the caller's token matches
            // the stored one. For example, stored "A" with input "A" logs in, while stored "A"
            // with input "B" or null reports 1 and keeps the stored token. With nothing stored,
            // any input logs in.
            if ((curAccessToken == null) || ((inputAccessToken != null) && inputAccessToken.equals(curAccessToken))) {
                mNewAccessToken = null;
                EasySignUpTokenManager manager = new EasySignUpTokenManager();
                // Passes this object as the callback, so the result comes back through onResponse.
                manager.login(mImsi, TOKEN_LOGIN, LoginTransaction.this);

            } else {
                ELog.i("input AccessToken is different with ESU's. Just use ESU's.", TAG);
                notifyLoginResult(mServiceId, 1);
            }
        }
    }

    /**
     * Stores the listener before delegating, so notifyLoginResult can reach it when no Messenger
     * was supplied.
     */
    public void login(Intent intent, EnhancedAccountListener listener) {
        mListener = listener;
        login(intent);
    }

    @Override
    public void onResponse(int requestId, Object response, SsfResult result, Object extra) {
        // Result 0 is reported only for HTTP 200 with a LoginResponse that carries a non-null
        // token. The token is stored before notifying, and the heartbeat starts afterwards. Every
        // other case reports 1.
        if (200 == result.httpStatusCode) {
            if ((response == null) || !(response instanceof LoginResponse)) {
                ELog.i("response not proper...", TAG);
            } else {
                ELog.i("Got login response.", TAG);
                mNewAccessToken = ((LoginResponse) response).getAccessToken();
                if (mNewAccessToken != null) {
                    AccountDBMgr.setAccessToken(mImsi, mNewAccessToken);
                    notifyLoginResult(mServiceId, 0);
                    startHeartbeat();
                    return;
                }
            }
            notifyLoginResult(mServiceId, 1);
        } else {
            ELog.logErrorResponse(result, TAG);
            notifyLoginResult(mServiceId, 1);
        }
    }

    /**
     * Returns 0 on success, 100 when the account was removed after error 20001, the result of
     * updateRefreshToken after error 20002, and 11000 otherwise. Error codes can arrive either in
     * the response or as a ContactException, and both paths are handled the same way.
     */
    public int updateAccessToken(){
        ELog.i("updateAccessToken", TAG);

        // Default kept for a null response and for any error code other than 20001 or 20002.
        int result = 11000;

        try {
            mImsi = SimUtil.getIMSI();
            SsfClient ssfClient = CommonApplication.getSsfClient(mImsi);
            LoginResponse loginResponse = TokenManager.updateAccessTokenInSync(ssfClient);

            ELog.d("Login response: " + loginResponse + ", IMSI: " + mImsi, TAG);

            if (loginResponse == null) {
                ELog.i("updateAccessToken network error.", TAG);
            } else if (loginResponse.httpStatusCode == 200) {

                // just update access token
                ELog.d("New access_token received, IMSI: " + mImsi, TAG);
                mNewAccessToken = loginResponse.getAccessToken();
                AccountDBMgr.setAccessToken(mImsi, mNewAccessToken);
                result = 0;
                startHeartbeat();
            } else {
                // if error, it might happen have to request new refresh token
                int errorCode = loginResponse.resultCode;
                if (errorCode == 20002) {
                    ELog.i("updateAccessToken Invalid refresh token. Refresh 'Refresh_Token'.", TAG);
                    result = updateRefreshToken();

                } else if (errorCode == 20001) {
                    ELog.i("updateAccessToken Device was not authenticated at login response. ", TAG);
                    // The local account is removed before the deregistration notice is sent.
                    AccountDBMgr.removeAccount(mImsi);
                    CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();
                    result = 100;
                }
            }

        } catch (ContactException e) {
            e.printStackTrace();

            if (e.getErrorCode() == 20002) {
                // if error, it might happen have to request new refresh token
                ELog.i("updateAccessToken Invalid refresh token. Refresh 'Refresh_Token'.", TAG);
                result = updateRefreshToken();

            } else if (e.getErrorCode() == 20001) {
                ELog.i("updateAccessToken Device was not authenticated.", TAG);
                AccountDBMgr.removeAccount(mImsi);
                CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();
                result = 100;
            } else {
                ELog.i("updateAccessToken network error.", TAG);
            }
        }
        return result;
    }

    /**
     * Re-registers the device to obtain a new refresh token, access token and device id. The
     * request is built from the stored device id, the IMSI, the default locale, any SPP and GCM
     * push registration ids, the supported service ids and a secret from ServerUtil. Returns 0 on
     * success, 100 after error 20001, 12003 when server URLs are rejected on a ship binary, and
     * 11000 for other failures.
     */
    public int updateRefreshToken(){
        ELog.i("updateRefreshToken", TAG);

        int result;
        mImsi = SimUtil.getIMSI();

        int[] sppIds = EasySignUpInterface.getSupportServices(null);
        List<PushInfo> pushInfo = new ArrayList<>();
        if (CommonPref.getSppRegId() != null) {
            pushInfo.add(new PushInfo(CommonPref.getSppRegId(), "SPP"));
        }
        // The GCM id is included only when the GCM feature flag is on. An SPP id is included
        // whenever one is stored.
        if (CommonPref.getGcmRegId() != null && CommonFeature.SUPPORT_GCM) {
            pushInfo.add(new PushInfo(CommonPref.getGcmRegId(), "GCM"));
        }
        String secret = ServerUtil.getUniqueDeviceId();

        String duid = CommonPref.getDeviceId();

        JoinReqInfo joinReqInfo = new JoinReqInfo(duid, mImsi,
                DeviceUtils.getDefaultLocale(), pushInfo.toArray(new PushInfo[0]), sppIds, secret);

        try {
            SsfClient ssfClient = CommonApplication.getSsfClient(mImsi);
            JoinResponse reqJoinResponse = TokenManager.updateRefreshTokenInSync(ssfClient, joinReqInfo);

            if (reqJoinResponse == null || reqJoinResponse.httpStatusCode != 200) {
                ELog.i("updateRefreshToken network error.", TAG);
                result = 11000;
            } else {
                AccountDBMgr.setDuid(mImsi, reqJoinResponse.getDeviceUniqueId());
                AccountDBMgr.setRefreshToken(mImsi, reqJoinResponse.getRefreshToken());
                AccountDBMgr.setAccessToken(mImsi, reqJoinResponse.getAccessToken());
                // The client is fetched again after the new credentials are stored. The heartbeat
                // starts only if a client is returned.
                ssfClient = CommonApplication.getSsfClient(mImsi);
                if (ssfClient != null) {
                    ssfClient.setServerURL(reqJoinResponse.getServerUrls());
                    startHeartbeat();
                }

                // Server URLs that GldDBMgr rejects lead to deactivation, account removal and a
                // deregistration notice on ship binaries. On other builds they throw
                // IllegalStateException, which the ContactException handler does not catch.
                if (!GldDBMgr.setGldData(mContext, reqJoinResponse.getServerUrls())) {
                    if (DeviceUtils.isShipBinary()) {
                        // Deactivate user.
                        deactivateUser();
                        AccountDBMgr.removeAccount(mImsi);
                        CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();
                        ELog.i("updateRefreshToken invalid server url.", TAG);
                        result = 12003;
                    } else {
                        ELog.e(reqJoinResponse.toString(), TAG);
                        throw new IllegalStateException("invalid server url");
                    }

                } else {
                    result = 0;
                }
            }
        } catch (ContactException e) {
            ELog.e(e,  TAG);
            int errorCode = e.getErrorCode();
            if (errorCode == 20001) {
                ELog.i("updateRefreshToken Device was not authenticated.", TAG);
                AccountDBMgr.removeAccount(mImsi);
                CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();
                result = 100;
            } else {
                ELog.i("updateRefreshToken network error.", TAG);
                result = 11000;
            }
        }
        return result;
    }
}
