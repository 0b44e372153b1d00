/*
 * Runs device sign-up as a chain of asynchronous steps that begin with an Intent. join reads the
 * Intent extras into fields. startAuth checks the SIM and the device id and prepares the
 * SsfClient, then either joins directly (for "2FA_JOIN" or anonymous requests) or authenticates
 * through AuthTransaction. Authentication continues in onDeviceRegCompleted, then fetches missing
 * push tokens through PushTokenClient, whose onPushRegCompleted callback calls requestJoin. Server
 * replies come back to onResponse, keyed by token. The steps pass state through instance fields
 * rather than parameters, and most paths end in notifyResult, which decides the outcome only by
 * whether an access token is stored for the IMSI.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountActivateUserListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpUserManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.GldDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.network.SppPushClient;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.BroadcasterToCoreapps;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.SLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.GetUserResponse;
import com.samsung.android.sdk.ssf.account.io.JoinResponse;
import com.samsung.android.sdk.ssf.account.io.PushInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class JoinTransaction extends BaseTransaction
        implements AuthTransaction.IDeviceRegChangedListener, PushTokenClient.IPushTokenRegChangedListener, TokenValue {

    private static final String TAG = "JoinTransaction";

    /**
     * Step token from action2token; startAuth only runs the join when it is 10, and any other
     * value reports an idle failure.
     */
    private int mToken;

    /**
     * SIM identity that keys the SsfClient lookup and every AccountDBMgr read and write; it comes
     * from the "imsi" extra or, if that is absent, from SimUtil.
     */
    private String mImsi = null;
    private String mRequestedAuthType = null;
    private String mAuthType = null;
    private String mAuthCode = null;
    private String mMoNumber = null;
    private String mMoPrefix = null;
    private String mGuid = null;
    private String mSaDuid = null;
    private String mRequestedMsisdn = null;
    /**
     * True only when AuthRequestFrom is "EULA"; it adds service id 0 on join, selects 1 in the
     * success response info and makes notifyJoinResult send the result through mAutoMOResponse.
     */
    private boolean mFromEULA = false;
    /**
     * Set to true for EULA entries in obtainEventMessage; after a successful auth it takes the
     * auth result's value, which defaults to true when the bundle lacks it.
     */
    private boolean mIsMOSupport = false;
    private boolean mIsAgreeMarketing = false;
    /**
     * An anonymous join skips AuthTransaction and the push-token requirement in requestJoin, and
     * its file, quota and proxy URLs are pointed at localhost.
     */
    private boolean mIsAnonymous = false;

    private String mEntryPoint = null;
    /**
     * Service ids sent with the join and stored with the account; it is never null after
     * obtainEventMessage, so the later add and array conversion can rely on it.
     */
    private ArrayList<Integer> mServiceIdList = new ArrayList<>();
    /**
     * Starts at -1 and is overwritten by whichever step fails; notifyError and sendEULAResult both
     * report it.
     */
    private int mErrorCode = -1;
    /**
     * Failure label used only in the failure log line of notifyJoinResult.
     */
    private String mErrorState;
    private EnhancedAccountListener mListener;
    /**
     * Reply channel taken from the "auto_mo_handler" extra; it is read only for EULA entries.
     */
    private Messenger mAutoMOResponse;
    /**
     * Defaults to true when the extra is missing; false makes the join add service id 0, as a EULA
     * entry does.
     */
    private boolean mRegDisclaimerAgreed;

    /**
     * Maps the intent action to the step token: ACTION_JOIN gives 10, ACTION_SPP_REG_DONE gives
     * TOKEN_SPP_REG, and any other action, including null, gives -1. startAuth only runs a join for 10.
     */
    public int action2token(String action) {
        int token = -1;
        if ("com.samsung.android.coreapps.easysignup.ACTION_JOIN".equals(action)) {
            token = 10;
        } else if ("com.samsung.android.coreapps.easysignup.ACTION_SPP_REG_DONE".equals(action)) {
            token = TOKEN_SPP_REG;
        }
        return token;
    }

    /**
     * Only passes the context to BaseTransaction; all request state is set later by join.
     */
    public JoinTransaction(Context context)
    {
        super(context);
    }



    /**
     * Entry point for one join attempt; the result reaches listener through onSuccess or
     * notifyError, often after later asynchronous callbacks.
     */
    public void join(Intent intent, EnhancedAccountListener listener)
    {
        // The listener is stored before any check, so even a null Intent reports its -1 error to
        // it.
        mListener = listener;
        initValues();

        if (intent != null)
        {
            obtainEventMessage(intent);
            startAuth();
        } else {
            ELog.e("Unknown Intent.", TAG);
            notifyError(mListener, -1);
        }
    }

    /**
     * Copies every input of the attempt from the Intent extras; missing string extras become null,
     * and missing boolean extras fall back to the defaults shown.
     */
    private void obtainEventMessage(Intent intent)
    {
        ELog.i("action = " + intent.getAction(), TAG);

        mIsAgreeMarketing = intent.getBooleanExtra("agreeMarketing", false);
        ELog.i("mIsAgreeMarketing : " + mIsAgreeMarketing, TAG);

        mEntryPoint = intent.getStringExtra("AuthRequestFrom");
        ELog.i("mEntryPoint : " + mEntryPoint, TAG);

        mImsi = intent.getStringExtra("imsi");
        ELog.i("mI : " + SDKLog.debugStr(mImsi), TAG);

        mRegDisclaimerAgreed = intent.getBooleanExtra("extra_reg_disclaimer_agreed", true);
        ELog.i("mRegDisclaimerAgreed = " + mRegDisclaimerAgreed, TAG);

        mFromEULA = false;

        // Only the exact entry point "EULA" turns on the EULA path; it also assumes MO support
        // until authentication says otherwise.
        if (!TextUtils.isEmpty(mEntryPoint))
        {
            if ("EULA".equals(mEntryPoint))
            {
                mFromEULA = true;
                mAutoMOResponse = (Messenger) intent.getParcelableExtra("auto_mo_handler");
                mIsMOSupport = true;
            }
        }

        ELog.i("mFromEULA = "+mFromEULA, TAG);

        mRequestedAuthType = intent.getStringExtra("extra_requested_auth_type");
        mAuthCode = intent.getStringExtra("auth_code");
        mAuthType = intent.getStringExtra("auth_type");
        mGuid = intent.getStringExtra("extra_guid");
        mSaDuid = intent.getStringExtra("extra_sa_duid");
        mRequestedMsisdn = intent.getStringExtra("extra_requested_msisdn");
        ELog.i("mAuthType = " + mAuthType, TAG);
        ELog.i("mRequestedAuthType = " + mRequestedAuthType, TAG);
        mServiceIdList = intent.getIntegerArrayListExtra("service_id_list");
        // A missing list is replaced by an empty one, so the join sends no service ids instead of
        // failing on null.
        if (mServiceIdList == null) {
            mServiceIdList = new ArrayList<>();
        }
        mToken = action2token(intent.getAction());
        mIsAnonymous = intent.getBooleanExtra("is_anonymous", false);
        ELog.i("id:" + mServiceIdList + " token:"+ mToken + " anonymous:" + mIsAnonymous, TAG);

    }

    /**
     * Resets part of the state before a new attempt; fields not listed here, such as mIsMOSupport
     * or mAutoMOResponse, keep earlier values unless obtainEventMessage or a later step overwrites
     * them.
     */
    private void initValues()
    {
        mImsi = null;
        mAuthType = null;
        mMoNumber = null;
        mGuid = null;
        mSaDuid = null;
        mRequestedMsisdn = null;
        mIsAgreeMarketing = false;
        mServiceIdList = new ArrayList<>();
        mErrorCode = -1;
    }

    /**
     * Checks run in order: step token, then SIM availability (error 101), then the auth type; only
     * the non-2FA path requires a device id (error 107) and sets up the SsfClient.
     */
    protected void startAuth()
    {
        ELog.i("startAuth start", TAG);
        if (mToken == 10)
        {
            if(!SimUtil.isImsiAvailable(mContext))
            {
                ELog.w("Sim is not ready", TAG);
                mErrorCode = 101;
                mErrorState = "Join.Idle";
                notifyResult();
                return;
            }

            // The Intent's IMSI takes precedence; the SIM is read only when none was passed.
            if (mImsi == null) {
                mImsi = SimUtil.getIMSI();
            }


            // "2FA_JOIN" skips both the device-id check and the SsfClient setup and joins at once.
            if ("2FA_JOIN".equals(mAuthType)) {
                requestJoin();
            } else {
                if (TextUtils.isEmpty(CommonPref.getDeviceId()))
                {
                    ELog.w("device id is not ready", TAG);
                    mErrorCode = 107;
                    mErrorState = "Join.Idle";
                    notifyResult();
                    return;
                }
                else
                {
                    SsfClient ssfClient = CommonApplication.getSsfClient(mImsi);
                    if (ssfClient != null) {
                        // Server addresses are filled in only when the client has none yet, while
                        // the device id is refreshed on every attempt.
                        if (TextUtils.isEmpty(ssfClient.getServer())) {
                            ssfClient.setServer(ServerInterface.getDPServer());
                            ssfClient.setSAServer(ServerInterface.getSAServer());
                        }
                        ssfClient.setDeviceId(CommonPref.getDeviceId());
                    }

                    if(mIsAnonymous){
                        requestJoin();
                    }else {
                        requestAuth();
                    }
                }
            }
        } else {
            mErrorState = "Join.Idle";
            notifyResult();
        }


    }

    /**
     * Forwards the attempt's values to AuthTransaction; since this object is the listener, the
     * outcome comes back through onDeviceRegCompleted.
     */
    private void requestAuth() {
        ELog.i("requestAuth start", TAG);

        Intent intent = new Intent();
        intent.putExtra("imsi", mImsi);
        intent.putExtra("extra_auth_type", mAuthType);
        intent.putExtra("extra_requested_auth_type", mRequestedAuthType);
        intent.putExtra("extra_requested_msisdn", mRequestedMsisdn);
        intent.putExtra("auth_code", mAuthCode);
        intent.putExtra("extra_mo_number", mMoNumber);
        intent.putExtra("extra_mo_prefix", mMoPrefix);
        intent.putExtra("AuthRequestFrom", mEntryPoint);
        intent.putExtra("extra_guid", mGuid);
        intent.putExtra("extra_sa_duid", mSaDuid);

        new AuthTransaction().authenticate(mContext, intent, this);
    }

    @Override
    public void onDeviceRegCompleted(Bundle data) {
        ELog.i("onDeviceRegCompleted start", TAG);
        if (data != null)
        {
            int result = data.getInt("extra_auth_result");
            if (result == 0)
            {
                String msisdn = data.getString("key_msisdn");
                AccountDBMgr.setMsisdn(mImsi, msisdn);

                if (mFromEULA) {
                    mIsMOSupport = data.getBoolean("extra_is_mo_support", true);
                    ELog.d("AuthTransaction PASS. But value  " + mIsMOSupport, TAG);
                }
                requestPushTokens();
            }
            else
            {
                mErrorCode = data.getInt("extra_error_code", 100);
                mErrorState = "Join.AuthState";
                notifyResult();
            }
        }
        else
        {
            ELog.d("Data was null.", TAG);
            mErrorCode = -1;
            mErrorState = "Join.AuthState";
            notifyResult();
        }
    }

    private void requestPushTokens() {
        ELog.i("requestPushTokens start", TAG);
        PushTokenClient pushClient = new PushTokenClient();

        // Each flag is true when the stored id is empty, meaning that token still has to be
        // fetched; for example, a stored GCM id with no SPP id calls getPushToken with false,
        // true.
        final boolean isGcmActivated = TextUtils.isEmpty(CommonPref.getGcmRegId());
        final boolean isSppActivated = TextUtils.isEmpty(CommonPref.getSppRegId());

        if (isGcmActivated || isSppActivated) {
            pushClient.getPushToken(mContext, isGcmActivated, isSppActivated, mEntryPoint, this);
        } else {
            ELog.d("Both tokens are activated."
                    + "GCM: " + isGcmActivated
                    + " SPP: " + isSppActivated, TAG);
            requestJoin();
        }
    }

    @Override
    public void onPushRegCompleted() {
        ELog.i("Push token registration completed.", TAG);
        requestJoin();
    }

    /**
     * The reply returns to onResponse under TOKEN_GET_USER.
     */
    private void requestGetUser() {
        new EasySignUpUserManager().getUser(mImsi, TOKEN_GET_USER, this);
    }

    /**
     * Builds the push list from whichever stored ids are non-null, SPP first and then GCM;
     * anonymous joins may send an empty list.
     */
    public void requestJoin() {
        ELog.i("requestJoin start", TAG);

        // Fails with 102 only if neither id is stored at all; an id stored as an empty string
        // still counts as present here.
        if(!mIsAnonymous && CommonPref.getGcmRegId() == null && CommonPref.getSppRegId() == null){
            mErrorCode = 102;
            mErrorState = "Join";
            notifyResult();
            return;
        }
        ArrayList<PushInfo> pushInfoList = new ArrayList<>();

        if (CommonPref.getSppRegId() != null) {
            PushInfo pushInfo = new PushInfo(CommonPref.getSppRegId(), "SPP");
            pushInfoList.add(pushInfo);
        }
        if (CommonPref.getGcmRegId() != null) {
            PushInfo pushInfo = new PushInfo(CommonPref.getGcmRegId(), "GCM");
            pushInfoList.add(pushInfo);
        }

        String deviceId = CommonPref.getDeviceId();
        CommonPref.setDeviceId(deviceId);

        PushInfo pushInfoArr[] = pushInfoList.toArray(new PushInfo[0]);
        // TOKEN_JOIN routes the reply to the join branch of onResponse.
        new EasySignUpUserManager().join(deviceId, mImsi, DeviceUtils.getDefaultLocale(),
                pushInfoArr, CommonUtils.convertToIntArray(mServiceIdList), TOKEN_JOIN, mSaDuid, mGuid, this);
    }

    private void startHeartBeat(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            HeartBeatTransaction.registerAlarm(context, System.currentTimeMillis());
        } else {
            Intent intent = new Intent(context, HeartBeatTransaction.class);
            context.startService(intent);
        }
    }

    private void startGetPolicy(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            GetPolicyTransaction.registerAlarm(context, System.currentTimeMillis());
        } else {
            Intent intent = new Intent(context, GetPolicyTransaction.class);
            context.startService(intent);
        }
    }

    @Override
    public void onResponse(int token, Object response, SsfResult ssfResult, Object tag) {
        // Any non-200 status goes to the error branch, whatever the token, before the reply object
        // is examined.
        if (HttpURLConnection.HTTP_OK == ssfResult.httpStatusCode) {
            switch (token) {
                case TOKEN_JOIN:
                    if ((response != null) && (response instanceof JoinResponse)) {
                        JoinResponse joinResponse = (JoinResponse)response;

                        // Service id 0 is added before the account is stored, so it is saved with
                        // the other ids.
                        if(mFromEULA || !mRegDisclaimerAgreed){
                            mServiceIdList.add(Integer.valueOf(0));
                        }

                        SsfClient ssfClient = CommonApplication.getSsfClient(mImsi);
                        ssfClient.setServer(ServerInterface.getDPServer());
                        ssfClient.setSAServer(ServerInterface.getSAServer());
                        // The device id and tokens from the reply configure the client for later
                        // authenticated requests.
                        ssfClient.setConfigureInfo(joinResponse.getDeviceUniqueId()
                                , joinResponse.getAccessToken()
                                , joinResponse.getRefreshToken());
                        ssfClient.setServerURL(joinResponse.getServerUrls());

                        if(mIsAnonymous){
                            ssfClient.setFileServerUrl("http://localhost/");
                            ssfClient.setQuotaServerUrl("http://localhost/");
                            ssfClient.setPrimaryMessageProxy("http://localhost/");
                        }

                        // If the server URLs cannot be stored, non-ship builds stop with an
                        // exception, while ship builds deactivate the user, set 12003 and report
                        // without storing the account.
                        if (!GldDBMgr.setGldData(mContext, joinResponse.getServerUrls())) {
                            if(!DeviceUtils.isShipBinary()) {
                                ELog.e(joinResponse.toString(), TAG);
                                throw new IllegalStateException("invalid server url");
                            }
                            deactivateUser();
                            mErrorCode = 12003;
                            notifyResult();
                            break;
                        }

                        ssfClient.setDeviceId(CommonPref.getDeviceId());

                        // Storing the account stores the access token that notifyResult later
                        // checks to decide success.
                        AccountDBMgr.addAccount(mImsi, joinResponse, mServiceIdList);

                        CommonPref.putInt("updated_app_version",
                                PackageUtils.getAppVersionCode());

                        SLog.single("ENTR", mEntryPoint);
                        ELog.i("[JoinState] result = 0", TAG);

                        // For this one fixed IMSI, a non-anonymous, non-LDU join also fetches the
                        // user under TOKEN_GET_USER. notifyResult below still runs now, and the
                        // get-user reply reaches notifyResult again.
                        if ("0000000000000000".equals(mImsi) && !mIsAnonymous
                                && !CommonFeature.isLduDevice(mContext)) {
                            requestGetUser();
                        }
                    }else{
                        // A 200 reply without a JoinResponse sets 11000, and notifyResult below
                        // still decides by the stored access token.
                        ELog.i("get OK but no response, JOIN", TAG);
                        mErrorCode = 11000;
                    }
                    notifyResult();
                    break;
                case TOKEN_GET_USER:
                    if ((response != null) && (response instanceof GetUserResponse)) {
                        GetUserResponse getUserResponse = (GetUserResponse)response;
                        // Stored as msisdn and device index joined by a colon; for example, msisdn
                        // "A" and index 2 give "A:2".
                        AccountDBMgr.setMsisdn(mImsi, getUserResponse.getMsisdn() + ":" + getUserResponse.getDevice_idx());
                        mErrorCode = 0;
                    } else {
                        ELog.i("get OK but no response, GET_USER", TAG);
                        mErrorCode = 11000;
                    }
                    notifyResult();
                    break;
                default:
                    ELog.d("Unknown token: " + token, TAG);
                    break;
            }
        } else {
            ELog.logErrorResponse(ssfResult, TAG);
            // TOKEN_JOIN labels the failure "JOIN", and every other token, including unknown ones,
            // labels it "GET USER".
            mErrorState = (TOKEN_JOIN == token) ? "JOIN" : "GET USER";
            mErrorCode = ssfResult.resultCode;

            // Server code 20001 removes the local account and broadcasts deregistration before
            // notifyResult checks for a stored access token.
            if (mErrorCode == 20001) {

                AccountDBMgr.removeAccount(mImsi);
                CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();
                ELog.i("[JoinState] notifyDeregister : result = 0", TAG);

            }
            notifyResult();
        }

    }

    /**
     * Success depends only on a stored access token for mImsi, not on mErrorCode; a token kept
     * from an earlier join still counts as success.
     */
    private void notifyResult()
    {
        if(AccountDBMgr.getAccessToken(mImsi) != null) {
            // Heartbeat and policy fetching start only on success, each through an alarm on
            // Android O and later or a direct service start before it.
            startHeartBeat(mContext);
            startGetPolicy(mContext);
            notifyJoinResult(true);
        } else {
            notifyJoinResult(false);
        }
    }

    /**
     * On success it clears the MO-SMS flag, announces registration, calls onSuccess and
     * broadcasts; on failure it reports mErrorCode and drops both stored push ids so that the next
     * attempt fetches new ones.
     */
    private void notifyJoinResult(boolean result)
    {
        ELog.i("notifyJoinResult : result = " + result, TAG);
        if (result)
        {
            EPref.remove("is_mo_sms_sent");
            ELog.i("[Registered][" + CommonPref.getDeviceId() + "][" + AccountDBMgr.getDuid(SimUtil.getIMSI()) + "]", TAG);
            CommonApplication.getEnhancedFeaturesInstance().notifyRegister();
            mListener.onSuccess(new EnhancedAccountResponseInfo(mFromEULA? 1:0, 0));
            BroadcasterToCoreapps.sendBroadcastServiceOnResult(mContext, true);
        }
        else
        {
            notifyError(mListener, mErrorCode);
            // Engineering builds log the failure as an error, and all other builds log it through
            // wtf.
            if (DeviceUtils.isEngBinary()){
                ELog.e("join failed. state : " + mErrorState + ", code : " + mErrorCode, TAG);
            } else {
                ELog.wtf("join failed. state : " + mErrorState + ", code : " + mErrorCode, TAG);
            }
            if (!TextUtils.isEmpty(CommonPref.getGcmRegId())) {
                unregisterGcm(mContext);
            }

            if(!TextUtils.isEmpty(CommonPref.getSppRegId())) {
                SppPushClient.deregister(mContext);
                CommonPref.setSppRegId(null);
            }
        }

        // EULA callers get the outcome through the Messenger whether it succeeded or failed.
        if (mFromEULA) {
            sendEULAResult(result);
        }
    }
    /**
     * Runs without waiting; its listener only logs, so the result of deactivation does not affect
     * the reported join error.
     */
    private void deactivateUser() {
        ActivateUserTransaction activateUserTransaction = new ActivateUserTransaction(mContext);
        activateUserTransaction.setDeactiveUser(true, new EnhancedAccountActivateUserListener() {
            @Override
            public void onError(EnhancedAccountErrorResponse error) {
                ELog.i("failed to set deactive user ", TAG);
            }

            @Override
            public void onSuccess() {
                ELog.i("set deactive user successfully", TAG);
            }
        });
    }

    /**
     * Unregisters on a thread-pool thread and then clears the stored GCM id, even if unregister
     * threw IOException; nothing runs if no id is stored.
     */
    public static void unregisterGcm(final Context context) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    GoogleCloudMessaging.getInstance(context).unregister();
                } catch (IOException e) {
                    ELog.e("UnregisterGCM. error: " + e, TAG);
                }
                CommonPref.setGcmRegId(null);
                return null;
            }
        };

        if (!TextUtils.isEmpty(CommonPref.getGcmRegId())) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ELog.d("GCM RegID was null. So no need to unregister.", TAG);
        }
    }

    /**
     * Sends message TOKEN_AUTO_MO_AUTH with the MO-support flag, the join result and mErrorCode. Nothing is sent
     * without a Messenger, and a RemoteException from a receiver that has gone away is only
     * logged.
     */
    public void sendEULAResult(boolean result) {
        Message msg = Message.obtain();
        msg.what = TOKEN_AUTO_MO_AUTH;
        Bundle data = new Bundle();
        data.putBoolean("extra_is_mo_support", mIsMOSupport);
        data.putBoolean("extra_auth_result", result);
        data.putInt("extra_error_code", mErrorCode);
        msg.setData(data);

        if (mAutoMOResponse != null) {
            try {
                mAutoMOResponse.send(msg);
                ELog.d("Send reuslt: " + result, TAG);
            } catch (RemoteException e) {
                ELog.d("Failed Send reuslt: " + result, TAG);
            }
        }
    }
}
