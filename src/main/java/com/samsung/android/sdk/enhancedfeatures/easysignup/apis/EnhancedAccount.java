package com.samsung.android.sdk.enhancedfeatures.easysignup.apis;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccount2FAAuthConfirmListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccount2FARequestListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAppInfoListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAuthInfoListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAuthListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountNoticeListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountPushListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountStubCheckListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountTNCCheckListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FAConfirmInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FARequestInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.MtAuthCodeRequest;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.RegisterRequest;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountNewMessage;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountServiceInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.MtAuthInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.PolicyDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.network.SppPushClient;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.CheckTNCTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.DeleteAccountTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetAppInfoTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetPolicyTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetUserTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.Is2FARequestTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.IsAuthTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.JoinTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.MtAuthCodeTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.NoticeTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.SamsungAppsStubTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.ServiceOnOffTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.TwoFATransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.UpdateTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.EnhancedFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CscUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NumberUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.account.io.MT2FAuthReqPush;
import com.samsung.android.sdk.ssf.account.io.MT2FAuthResultPush;
import com.samsung.android.sdk.ssf.account.io.NoticeMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The EnhancedAccount APIs allow users to request account related operations such as registering a user account, authenticating user account, and checking whether user is a service member.
 */
public class EnhancedAccount {
    private static final String COREAPPS_AGENT_APP_ID = "3z5w443l4l";
    private static final String TAG = "EnhancedAccount";
    private static final String TEST_CHECK_FILENAME = "Go_to_andromeda.test";
    private static EnhancedAccount sInstance;
    /**
     * This is static, unlike mPushListener, so it is shared by every instance and is kept when
     * getInstance replaces sInstance.
     */
    private static EnhancedAccountAuthListener mAuthListener;
    private EnhancedAccountPushListener mPushListener;
    private EnhancedFeatures mEF;
    private EnhancedFeatureInterface enhancedFeatureInterface = new EnhancedFeatureInterface() {
        @Override
        public void onDeregister() {
            ELog.i("onDeregister", TAG);

            // Deregistration disables the boot receiver, cancels the heartbeat and policy work,
            // drops SSF clients and push registrations, and then clears the stored ids. Timing
            // preferences are removed last so a later registration starts without old intervals or
            // timestamps.
            Context context = CommonApplication.getContext();
            PackageUtils.disableBootReceiverComponent(context);

            HeartBeatTransaction.cancel(context);
            GetPolicyTransaction.cancel(context);
            CommonApplication.removeAllSsfClient();
            JoinTransaction.unregisterGcm(context);

            SppPushClient.deregister(context);

            CommonPref.setSppRegId(null);
            CommonPref.setDeviceId(null);

            EPref.remove("last_heart_beat_time");
            EPref.remove("heart_beat_interval");
            EPref.remove("last_policy_check_time");
            EPref.remove("policy_set_time");
            EPref.remove("last_access_token_refresh_time");
            EPref.remove("expire_account_time");
            EPref.remove("update_check_time_interval");
        }

        @Override
        public void onPushReceive(Context context, Intent intent, int type) {
            String pushData;
            Gson gson = new Gson();
            // Type 0 carries its payload in the "msg" extra, and every other type uses "message".
            // If the extra is absent, parsing cannot succeed.
            if (type == 0) {
                pushData = intent.getStringExtra("msg");
            } else {
                pushData = intent.getStringExtra("message");
            }

            JsonParser parser = new JsonParser();
            // The payload must parse as a JSON object. When it has no push_type member, dataElem
            // is null and the push is logged and dropped without reaching any listener.
            JsonElement dataElem = parser.parse(pushData).getAsJsonObject().get("push_type");
            ELog.i("onPushReceive push type : " + dataElem, TAG);

            if (dataElem != null) {
                // toString() on a JSON string keeps its quotes, so they are stripped before
                // matching. For example, "\"Auth\"" becomes Auth. Any quote inside the value is
                // removed too.
                String pushType = dataElem.toString().replace("\"", "");

                // Both request variants build the same info object. The raw pushType is passed on
                // so the listener can tell reqAuth from reqAuthV3.
                if ("reqAuth".equals(pushType) || "reqAuthV3".equals(pushType)) {
                    MT2FAuthReqPush mResult = gson.fromJson(pushData, MT2FAuthReqPush.class);

                    ELog.d("Request Auth: model number: " + mResult.mn +
                            ", appid : " + mResult.appid + ", auth_status : " + mResult.auth_status +
                            ", number_conflict : " + mResult.number_conflict, TAG);

                    if (mPushListener == null) {
                        ELog.i("no push listener.", TAG);
                    } else {
                        mPushListener.onAuthRequest(new EnhancedAccount2FARequestInfo(pushType,
                                mResult.auth_type, mResult.auth_code, mResult.mn, 0L, mResult.device_type,
                                mResult.appid, mResult.auth_status, mResult.number_conflict));
                    }

                } else if ("Auth".equals(pushType)) {
                    MT2FAuthResultPush mResult = gson.fromJson(pushData, MT2FAuthResultPush.class);

                    ELog.i("auth_result " + mResult.auth_result, TAG);

                    // Only an auth_result of 1 sends the broadcast. The push listener still gets
                    // onAuthConfirm for every result value.
                    if (mResult.auth_result == 1) {
                        notifyAuthResult();
                    }

                    if (mPushListener == null) {
                        ELog.i("no push listener.", TAG);
                    } else {
                        mPushListener.onAuthConfirm(new EnhancedAccount2FAConfirmInfo(mResult.auth_type,
                                mResult.auth_device, mResult.auth_result, mResult.device_type));
                    }
                } else if ("succession".equals(pushType)) {
                    // This refetches the user for the current IMSI with no listener, so the caller
                    // never sees the result of a succession push.
                    new GetUserTransaction(mEF.getContext()).getUser(SimUtil.getIMSI(), null);
                } else if ("delete".equals(pushType)) {

                    // The account row for the current IMSI is removed before deregistration is
                    // announced. The listener then gets onDeleteAuth with null, not a payload
                    // object.
                    AccountDBMgr.removeAccount(SimUtil.getIMSI());
                    CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();

                    if (mPushListener == null) {
                        ELog.i("no push listener.", TAG);
                    } else {
                        mPushListener.onDeleteAuth(null);
                    }
                } else if ("cancel".equals(pushType)) {
                    MT2FAuthReqPush mResult = gson.fromJson(pushData, MT2FAuthReqPush.class);

                    ELog.d("Cancel: model number: " + mResult.mn, TAG);

                    if (mPushListener == null) {
                        ELog.i("no push listener.", TAG);
                    } else {
                        // A cancel push is read with the same class as a request push, but only
                        // the shorter info constructor is used. The app id, auth status and number
                        // conflict fields are not passed on.
                        mPushListener.onCancelAuthRequest(new EnhancedAccount2FARequestInfo(pushType,
                                mResult.auth_type, mResult.auth_code, mResult.mn, 0L, mResult.device_type));
                    }
                } else if ("noti".equals(pushType) || "popup".equals(pushType)) {
                    NoticeMessage mResult = gson.fromJson(pushData, NoticeMessage.class);

                    ELog.d("Message Info: " + mResult, TAG);

                    if (mPushListener == null) {
                        ELog.i("no push listener.", TAG);
                    } else {
                        mPushListener.onMessageReceived(new EnhancedAccountNewMessage(mResult));
                    }
                }
            }
        }

        @Override
        public void onRegister() {
            // Registration re-enables the boot receiver that onDeregister disables.
            ELog.i("onRegister", TAG);
            PackageUtils.enableBootReceiverComponent(CommonApplication.getContext());
        }
    };

    private EnhancedAccount(EnhancedFeatures ef, String gcmId, String sppAppId) {
        if (ef == null) {
            throw new IllegalArgumentException("EnhancedFeatures is null");
        }
        // In anonymous mode, null GCM and SPP ids are accepted. Otherwise both must be non-null,
        // though empty strings pass this check.
        if (!ef.isAnonymous() && (gcmId == null || sppAppId == null)) {
            throw new IllegalArgumentException("GCM_ID or SPP_APP_ID is null");
        }

        mEF = ef;
        // The callbacks are registered in the constructor, so every new instance, including each
        // one getInstance rebuilds, registers again with its EnhancedFeatures.
        ef.registerFeature(4, enhancedFeatureInterface);
    }

    private EnhancedFeatures getEnhancedFeatures() {
        return mEF;
    }

    /**
     * Retrieves instance of EnhancedAccount class
     *
     * @param ef instance of {@link EnhancedFeatures}
     * @return a valid instance of {@link EnhancedAccount} or null in case of error.
     */
    public static synchronized EnhancedAccount getInstance(EnhancedFeatures ef) {
        // A null EnhancedFeatures yields null rather than an exception, so callers must null-check
        // the result.
        if (ef == null) {
            ELog.i("EnhancedFeatures instance null", TAG);
            return null;
        }

        // A new instance replaces the cached one whenever a different EnhancedFeatures is passed,
        // so callers holding the old instance keep one tied to the old EnhancedFeatures. The
        // replacement starts with no push listener, because mPushListener is per instance. The
        // auth listener survives because it is static.
        if (sInstance == null) {
            // The Builder's addSppID and addGcmID write both ids to preferences before build()
            // runs. The ids are stored even when the constructor then throws
            // IllegalArgumentException, which getInstance does not catch.
            sInstance = new Builder().enhancedFeatures(ef)
                    .addSppID(ef.getSppId()).addGcmID(ef.getGcmId()).build();
        } else if (!sInstance.getEnhancedFeatures().equals(ef)) {
            sInstance = new Builder().enhancedFeatures(ef)
                    .addSppID(ef.getSppId()).addGcmID(ef.getGcmId()).build();
        }

        return sInstance;
    }

    private void notifyAuthResult() {
        ELog.i("notifyAuthResult : com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT", TAG);
        // Receivers of this action always get extra_auth_result 0. The method is only called from
        // the auth_result == 1 branch.
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT");
        intent.putExtra("extra_auth_result",0);
        mEF.getContext().sendBroadcast(intent);
    }

    private void request2FAVer3(final String mn, String duid, boolean isForceMOAuth, boolean needConfirm, final String appId, final EnhancedAccountListener listener) {
        ELog.i("request2FAVer3", TAG);
        try {
            // The request type "2FA" separates this path from requestSMSwith2FA, which sends
            // "SMS_2FA" through the same transaction call.
            new TwoFATransaction(mEF.getContext()).request2FA(mn, duid, isForceMOAuth, needConfirm, "2FA", appId, listener);
        } catch (SecurityException se) {
            ELog.e("security exception at request2FA " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * This method adds a push listener which receives authentication checking result
     *
     * @param listener a push listener see {@link EnhancedAccountPushListener}
     */
    public void addAccountPushListener(EnhancedAccountPushListener listener) {
        // This replaces any earlier listener. Passing null stops push callbacks, and pushes are
        // then only logged.
        mPushListener = listener;
    }

    /**
     * Add authentication handler to {@link EnhancedAccount} this listener can see the 2 factor
     * authentication notification and can response on it.
     *
     * @param listener user defined listener
     */
    public void addAuthListener(EnhancedAccountAuthListener listener) {
        // The listener is stored statically, so it applies to all instances and stays set after
        // getInstance rebuilds the singleton.
        mAuthListener = listener;
    }

    /**
     * This method is used to request the list of notices.
     *
     * @param listener {@link EnhancedAccountNoticeListener} user defined listener to track success/failure.
     */
    public void callNoticeList(final EnhancedAccountNoticeListener listener) {
        ELog.i("callNoticeList", TAG);
        try {
            NoticeTransaction nt = new NoticeTransaction(mEF.getContext());
            // The app id is taken from the default SSF client, obtained with a null argument.
            SsfClient client = CommonApplication.getSsfClient(null);

            Intent data = new Intent();
            // ISO3 codes are sent, so locale en_US gives country_code "usa" and language "eng".
            data.putExtra("country_code", Locale.getDefault().getISO3Country().toLowerCase());
            data.putExtra("language", Locale.getDefault().getISO3Language());
            data.putExtra("app_version", PackageUtils.getAppMajorMinorVersionName());
            data.putExtra("app_id", client.getAppId());

            nt.callNoticeList(listener, data);
        } catch (SecurityException se) {
            ELog.e("security exception at callNoticeList " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * This method is used to cancel a 2 factor authentication request.
     *
     * @param mn       The model number which will be used to authenticate the user.
     * @param authCode The code which is to be used to minimize the authentication frauds.
     * @param listener {@link EnhancedAccountListener} to track success/error
     */
    public void cancel2FARequest(final String mn, final String authCode, final EnhancedAccountListener listener) {
        ELog.i("cancel2FARequest", TAG);
        try {
            new TwoFATransaction(mEF.getContext()).cancel2FARequest(mn, authCode, listener);
        } catch (SecurityException se) {
            ELog.e("security exception at request2FA " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * This method clears the policy table in database
     */
    public void clearPolicyTable() {
        PolicyDBMgr.clearTable();
    }

    /**
     * This method is used to confirm a 2 factor authentication request.
     *
     * @param authCode The code which is to be used to minimize the authentication frauds. (same value which is received in push notification)
     * @param listener {@link EnhancedAccountListener} to track success/error
     */
    public void confirm2FA(final String authCode, final EnhancedAccountListener listener) {
        ELog.i("confirm2FA", TAG);
        try {
            new TwoFATransaction(mEF.getContext()).confirm2FA(authCode, false, listener);
        } catch (SecurityException se) {
            ELog.e("security exception at confirm2FA " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * This method is used to confirm the authentication request through "EnhancedAccountAuthListener"
     *
     * @param authCode The code which is to be used to minimize the authentication frauds. (same value which is received in push notification)
     * @param approve  approve/reject authentication
     * @param listener user defined listener
     */
    public void confirm2FA(final String authCode, final boolean approve, final EnhancedAccount2FAAuthConfirmListener listener) {
        ELog.i("confirm2FA", TAG);
        try {
            new TwoFATransaction(mEF.getContext()).confirm2FA(authCode, approve, listener);
        } catch (SecurityException se) {
            ELog.e("security exception at confirm2FA " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * This method is used to confirm the SMS based 2 factor authentication request.
     *
     * @param authCode The code which is received in the SMS
     * @param listener {@link EnhancedAccountListener} to track success/error
     */
    public void confirm2FAwithSMS(final String authCode, final EnhancedAccountListener listener) {
        ELog.i("confirm2FAwithSMS", TAG);
        try {
            // An existing access token ends the call with error 103, and no transaction is
            // started.
            if (isRegistered()) {
                ELog.i("User already authenticated", TAG);
                if (listener != null) {
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new EnhancedAccountErrorResponse(103, null));
                        }
                    });
                }
            } else {
                ELog.d("Device id: " + CommonPref.getDeviceId(), TAG);
                // Services are listed in a fixed order: the client's own id if it is zero or more,
                // then 0 for profile sync, then 6 for message support. The list may be empty when
                // none apply.
                ArrayList<Integer> serviceId = new ArrayList<>();
                int id = mEF.getServiceId();
                // add client id with the right service id.
                if (id > -1) {
                    serviceId.add(id);
                }
                // add profile sync id with the right service id.
                if (mEF.getIsProfileSync()) {
                    serviceId.add(0);
                }
                // add message support id with the right service id.
                if (mEF.getIsMessageSupport()) {
                    serviceId.add(6);
                }
                new TwoFATransaction(mEF.getContext()).confirm2FAWithSMS(authCode, false, serviceId, listener);
            }
        } catch (SecurityException se) {
            ELog.e("security exception at confirm2FA " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * This method is used for easy signup. It creates the terms and conditions information.
     *
     * @param context        Context
     * @param imsi           IMSI
     * @param token          Easy Sign Up token
     * @param agreeMarketing whether the user agreed to marketing
     * @param listener       to receive the result
     */
    public void createTNCInfoForEasySignup(Context context, String imsi, int token,
                                           boolean agreeMarketing, EnhancedAccountTNCCheckListener listener) {
        ELog.i("createTNCInfoForEasySignup", TAG);
        CheckTNCTransaction ct = new CheckTNCTransaction(context);

        Intent data = new Intent();
        data.putExtra("imsi", imsi);
        data.putExtra("token", token);
        data.putExtra("app_version", PackageUtils.getAppVersionName());
        // country_code carries the raw MCC, and mcc carries the country code converted from that
        // MCC, as the keys stand.
        data.putExtra("country_code", SimUtil.getMCC(context, imsi));
        data.putExtra("mcc", NumberUtils.convertMCC2CountryCode(SimUtil.getMCC(context, imsi)));
        data.putExtra("agreeMarketing", agreeMarketing);

        ct.createTNCInfoForEasySignup(data, listener);
    }

    /**
     * This method is used to set the enabled state of the specified service id.
     *
     * @param intent   {@link Intent} An intent with following param service_id int
     * @param listener {@link EnhancedAccountListener} to track success/failure.
     */
    public void disableService(Intent intent, final EnhancedAccountListener listener) {
        ELog.i("disableService", TAG);
        try {
            Intent data = new Intent();
            data.setAction("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF");
            int id = mEF.getServiceId();
            // Without an intent, only the client's own service id is sent, and only if it is zero
            // or more. Otherwise the intent carries no service id at all.
            if (intent == null) {
                // add client id with the right service id.
                if (id > -1) {
                    data.putExtra("service_id", id);
                }
            } else {
                // service_id_list takes precedence over service_id when both are present. A
                // missing service_id is sent as -1.
                if (intent.hasExtra("service_id_list")) {
                    data.putExtra("service_id_list", intent.getIntegerArrayListExtra("service_id_list"));
                } else {
                    data.putExtra("service_id", intent.getIntExtra("service_id", -1));
                }
            }
            new ServiceOnOffTransaction(mEF.getContext()).service(data, listener);
        } catch (SecurityException se) {
            ELog.e("security exception at disableService " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * This method is used to set the enabled state of the specified service id for single service application.
     *
     * @param listener {@link EnhancedAccountListener} to track success/failure.
     */
    public void disableService(final EnhancedAccountListener listener) {
        ELog.i("disableService", TAG);
        // A null intent selects the single-service path, which uses this client's own service id.
        disableService(null, listener);
    }

    /**
     * This method is used to set the enabled state of the specified service id.
     * If there is no DUID for the device, it registers the device instead.
     *
     * @param intent   {@link Intent} An intent with following param service_id int
     * @param listener {@link EnhancedAccountListener} to track success/failure.
     */
    public void enableService(Intent intent, final EnhancedAccountListener listener) {
        ELog.i("enableService", TAG);
        try {
            // With no DUID for the current IMSI, a full registration runs instead of a service-on
            // request. Any passed intent is ignored on that path.
            if (TextUtils.isEmpty(AccountDBMgr.getDuid(SimUtil.getIMSI()))) {
                // meaning first time authentication. Device already de registered.
                ELog.d("Duid is not there. Its might be first time authentication...", TAG);
                register(listener);
            } else {
                Intent data = new Intent();
                data.setAction("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON");
                int id = mEF.getServiceId();
                if (intent == null) {
                    // add client id with the right service id.
                    if (id > -1) {
                        data.putExtra("service_id", id);
                    }
                } else {
                    if (intent.hasExtra("service_id_list")) {
                        data.putExtra("service_id_list", intent.getIntegerArrayListExtra("service_id_list"));
                    } else {
                        data.putExtra("service_id", intent.getIntExtra("service_id", -1));
                    }
                }
                new ServiceOnOffTransaction(mEF.getContext()).service(data, listener);
            }
        } catch (SecurityException se) {
            ELog.e("security exception at enableService " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * This method is used to set the enable state of the specified service id.
     *
     * @param listener {@link EnhancedAccountListener} to track success/failure.
     */
    public void enableService(final EnhancedAccountListener listener) {
        ELog.i("enableService", TAG);
        // A null intent selects the single-service path, which uses this client's own service id.
        enableService(null, listener);
    }

    /**
     * This method requests the pending 2 factor authentication requests.
     *
     * @param listener {@link EnhancedAccount2FARequestListener} to receive the requests
     */
    public void get2FARequests(final EnhancedAccount2FARequestListener listener) {
        ELog.i("get2FARequests", TAG);
        try {
            new Is2FARequestTransaction(mEF.getContext()).is2FAReq(listener);
        } catch (SecurityException se) {
            ELog.e("security exception at getMsisdn " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * This method allows users to get the latest version information w.r.t given GUID
     *
     * @param guid     Application Global Unique ID
     * @param listener app info fetch listener
     */
    public void getAppInfo(String guid, final EnhancedAccountAppInfoListener listener) {
        ELog.i("getAppInfo", TAG);
        try {
            new GetAppInfoTransaction(mEF.getContext()).getAppInfo(guid, listener);
        } catch (SecurityException se) {
            ELog.e("security exception at getAppInfo " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    public EnhancedAccountAuthListener getAuthListener() {
        return mAuthListener;
    }

    /**
     * This method allows users to request DUID using device IMSI.
     *
     * @return DUID
     */
    public String getDuid() {
        return getDuid(SimUtil.getIMSI());
    }

    /**
     * This method allows users to request DUID using IMSI.
     *
     * @param imsi target imsi for getting Duid from DB
     * @return DUID
     */
    public String getDuid(String imsi) {
        // A SecurityException yields null, the same as having no stored DUID.
        String duid = null;
        try {
            ELog.d("Device id: " + CommonPref.getDeviceId(), TAG);
            duid = AccountDBMgr.getDuid(imsi);
        } catch (SecurityException se) {
            ELog.e("security exception at getDuid " + se.getMessage(), TAG);
        }
        return duid;
    }

    /**
     * This method returns the IMSI stored in the account database.
     *
     * @return IMSI
     */
    public String getImsi() {
        return AccountDBMgr.getImsi();
    }

    /**
     * This method allows users to request JoinedSIDs using device IMSI.
     *
     * @param imsi IMSI
     * @return joined SIDs
     */
    public String getJoinSIDs(String imsi) {
        return AccountDBMgr.getJoinSIDs(imsi);
    }

    /**
     * This method is for checking which app is currently join which SIIDs.
     *
     * @param context Application context
     * @return int array
     */
    public int[] getJoinServices(Context context) {
        return EasySignUpInterface.getJoinServices(context);
    }

    /**
     * This method allows users to request MSISDN using device IMSI.
     *
     * @return msisdn
     */
    public String getMsisdn() {
        return getMsisdn(SimUtil.getIMSI());
    }

    /**
     * This method allows users to request MSISDN using IMSI.
     *
     * @param imsi IMSI
     * @return msisdn
     */
    public String getMsisdn(String imsi) {
        // A SecurityException yields null, the same as having no stored MSISDN.
        String msisdn = null;
        try {
            ELog.d("Device id: " + CommonPref.getDeviceId(), TAG);
            msisdn = AccountDBMgr.getMsisdn(imsi);
        } catch (SecurityException se) {
            ELog.e("security exception at getMsisdn " + se.getMessage(), TAG);
        }
        return msisdn;
    }

    /**
     * This method returns the SIM number and the country code list for MT authentication.
     *
     * @param context Application context
     * @return mt authApi info
     */
    public MtAuthInfo getMtAuthInfo(Context context) {
        ELog.i("getMtAuthInfo", TAG);
        try {
            ArrayList<MtAuthInfo.CountryCodeInfo> mArrCountryCodeInfo = new ArrayList<>();
            // The three resource arrays are read as parallel arrays indexed by the position of
            // ef_country. The code and letter arrays must be at least as long, or the loop throws
            // ArrayIndexOutOfBoundsException.
            CharSequence[] mArrCountry = context.getResources().getTextArray(R.array.ef_country);
            CharSequence[] mArrCountryCode = context.getResources().getTextArray(R.array.ef_country_code);
            CharSequence[] mArrLetter2 = context.getResources().getTextArray(R.array.ef_ISO_country_code_Letter2);

            for (int index = 0; index < mArrCountry.length; index++) {
                mArrCountryCodeInfo.add(new MtAuthInfo.CountryCodeInfo(
                        mArrCountry[index].toString(),
                        mArrLetter2[index].toString(),
                        mArrCountryCode[index].toString()));
            }

            String imsi = SimUtil.getIMSI();
            // Without an IMSI, the country list is still returned, with no number and selection
            // -1.
            if (TextUtils.isEmpty(imsi)) {
                ELog.e("getMtAuthInfo. imsi is not available", TAG);
                return new MtAuthInfo(null, -1, mArrCountryCodeInfo);
            }

            int countryCodeSelection = NumberUtils.getPositionMCC2CountryCode(SimUtil.getMCC(context, imsi));
            String MDN = SimUtil.getSimMSISDN(context, imsi);

            // When the MCC maps to no list position, or the SIM reports no number, the raw number
            // is returned unchanged with that selection.
            if (countryCodeSelection == -1 || TextUtils.isEmpty(MDN)) {
                return new MtAuthInfo(MDN, countryCodeSelection, mArrCountryCodeInfo);
            }

            // The number is reduced to its national form using the calling code at the matched
            // list position.
            String countryCodeMDN =
                    NumberUtils.getNationalNumber(MDN, mArrCountryCodeInfo.get(countryCodeSelection).getCountryCallingCode());
            return new MtAuthInfo(countryCodeMDN, countryCodeSelection, mArrCountryCodeInfo);
        } catch (SecurityException se) {
            // A SecurityException returns null, unlike the missing-IMSI case, which still returns
            // an object.
            ELog.e("security exception at getMtAuthInfo " + se.getMessage(), TAG);
            return null;
        }
    }

    /**
     * Starts the service that fetches the policy data.
     *
     * @param context Application context
     */
    public void getPolicy(Context context) {
        ELog.i("getPolicy", TAG);
        // GetPolicyTransaction is started as a service, so the policy fetch runs outside this call
        // and returns nothing here.
        context.startService(new Intent(context, GetPolicyTransaction.class));
    }

    /**
     * This method allows users to request RefreshToken using device IMSI.
     *
     * @param imsi IMSI
     * @return refresh token
     */
    public String getRefreshToken(String imsi) {
        return AccountDBMgr.getRefreshToken(imsi);
    }

    /**
     * This method allows users to request SIDs using device IMSI.
     *
     * @param imsi IMSI
     * @return SIDs
     */
    public String getSIDs(String imsi) {
        return AccountDBMgr.getSIDs(imsi);
    }

    /**
     * This method allows users to request service information using service id.
     *
     * @param serviceId serviced id of client
     * @return service info
     */
    public EnhancedAccountServiceInfo getServiceInfo(int serviceId) {
        return new IsAuthTransaction(mEF.getContext()).getServiceInfo(serviceId);
    }

    /**
     * Returns the supported features for the given service id.
     *
     * @param context     Application context
     * @param serviceList Service Id
     * @return supported features
     */
    public int getSupportedFeatures(Context context, int serviceList) {
        return EasySignUpInterface.getSupportedFeatures(context, serviceList);
    }

    /**
     * Get Setting when user change the Term and Condition.
     *
     * @param imsi String
     * @return time of saved
     */
    public long getTncSettingTime(String imsi) {
        return AccountDBMgr.getTNCsettingTime(imsi);
    }

    /**
     * This method is used for easy signup. It verifies the terms and conditions information.
     *
     * @param context  Context
     * @param imsi     IMSI
     * @param token    Easy Sign Up token
     * @param listener to receive the result
     */
    public void getVerifyTNCForEasySignup(Context context, String imsi, int token, EnhancedAccountTNCCheckListener listener) {
        ELog.i("getVerifyTNCForEasySignup", TAG);
        CheckTNCTransaction ct = new CheckTNCTransaction(context);

        Intent data = new Intent();
        data.putExtra("imsi", imsi);
        data.putExtra("token", token);
        data.putExtra("app_version", PackageUtils.getAppVersionName());
        // Only the raw MCC is sent here, under country_code. No converted mcc or marketing flag is
        // added, unlike createTNCInfoForEasySignup.
        data.putExtra("country_code", SimUtil.getMCC(context, imsi));

        ct.getVerifyTNCForEasySignup(data, listener);
    }

    /**
     * This method allows the developers to check whether the user is authenticated.
     *
     * @param listener {@link EnhancedAccountAuthInfoListener} to track success/error
     */
    public void isAuthenticated(final EnhancedAccountAuthInfoListener listener) {
        ELog.i("isAuthenticated", TAG);
        try {
            new IsAuthTransaction(mEF.getContext()).isAuth(null, listener);
        } catch (SecurityException se) {
            ELog.e("security exception at isRegistered " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * This method allows app to check whether GCM Id is registered or not
     *
     * @return true or false
     */
    public boolean isGcmRegistered() {
        // A GCM registration id that is null or empty counts as not registered.
        return !TextUtils.isEmpty(CommonPref.getGcmRegId());
    }

    /**
     * This method allows users to check is registered or not.
     *
     * @return true if service is registered else false.
     */
    public boolean isRegistered() {
        boolean isAuth = false;
        try {
            // A non-empty stored access token for the current IMSI is the only test. A
            // SecurityException reports false.
            String token = AccountDBMgr.getAccessToken(SimUtil.getIMSI());
            if (!TextUtils.isEmpty(token)) {
                isAuth = true;
            }
        } catch (SecurityException se) {
            ELog.e("security exception at isRegistered " + se.getMessage(), TAG);
        }
        return isAuth;
    }

    /**
     * This method is used to get the enable state of the specified service id to understand whether user is able to use the service or not.
     *
     * @return true if service enabled else false.
     */
    public boolean isServiceEnable() {
        // The result stays false when a SecurityException is caught.
        boolean response = false;
        try {
            ELog.d("Device id: " + CommonPref.getDeviceId(), TAG);
            int id = mEF.getServiceId();
            if (id > -1) {
                // Any status other than 0 counts as enabled.
                int result = EasySignUpInterface.getServiceStatus(mEF.getContext(), id);
                response = (result != 0) ? true : false;
            } else {
                // no service id given, so use the overall service state.
                response = EasySignUpInterface.isServiceEnabled(mEF.getContext());
            }
        } catch (SecurityException se) {
            ELog.e("security exception at isServiceEnable " + se.getMessage(), TAG);
        }
        return response;
    }

    /**
     * This method is used to join the "User Account for this device".
     *
     * @param listener {@link EnhancedAccountListener} to track success/error
     */
    public void join(EnhancedAccountListener listener) {
        ELog.i("join", TAG);
        ArrayList<Integer> serviceId = new ArrayList<>();

        int id = mEF.getServiceId();

        // add client id with the right service id.
        if (id > -1) {
            serviceId.add(id);
        }
        // add profile sync id with the right service id.
        if (mEF.getIsProfileSync()) {
            serviceId.add(0);
        }
        // add message support id with the right service id.
        if (mEF.getIsMessageSupport()) {
            serviceId.add(6);
        }

        // This is the same as register(listener), except that auth_type is set to "JOIN".
        Intent data = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
        data.putIntegerArrayListExtra("service_id_list", serviceId);
        data.putExtra("auth_type", "JOIN");

        EnhancedAccountEx.register(mEF, this, data, listener);
    }

    /**
     * This method is used to refuse a 2 factor authentication request.
     *
     * @param authCode The code which is to be used to minimize the authentication frauds. (same value which is received in push notification)
     * @param listener {@link EnhancedAccountListener} to track success/error
     */
    public void refuse2FA(final String authCode, final EnhancedAccountListener listener) {
        ELog.i("refuse2FA", TAG);
        try {
            new TwoFATransaction(mEF.getContext()).refuse2FA(authCode, listener);
        } catch (SecurityException se) {
            ELog.e("security exception at refuse2FA " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * This method is used to join the "User Account for this device".
     *
     * @param listener {@link EnhancedAccountListener} to track success/error
     */
    public void register(EnhancedAccountListener listener) {
        ELog.i("register", TAG);
        ArrayList<Integer> serviceId = new ArrayList<>();

        int id = mEF.getServiceId();

        // add client id with the right service id.
        if (id > -1) {
            serviceId.add(id);
        }
        // add profile sync id with the right service id.
        if (mEF.getIsProfileSync()) {
            serviceId.add(0);
        }
        // add message support id with the right service id.
        if (mEF.getIsMessageSupport()) {
            serviceId.add(6);
        }

        // No auth_type extra is added here, which is the only difference from join().
        Intent data = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
        data.putIntegerArrayListExtra("service_id_list", serviceId);

        EnhancedAccountEx.register(mEF, this, data, listener);
    }

    /**
     * This method is used to join the "User Account for this device".
     *
     * @param registerRequest {@link RegisterRequest} force auth type to join
     * @param listener        {@link EnhancedAccountListener} to track success/error
     */
    public void register(RegisterRequest registerRequest, EnhancedAccountListener listener) {
        ELog.i("register using type", TAG);
        ArrayList<Integer> serviceId = new ArrayList<>();

        int id = mEF.getServiceId();

        // add client id with the right service id.
        if (id > -1) {
            serviceId.add(id);
        }
        // add profile sync id with the right service id.
        if (mEF.getIsProfileSync()) {
            serviceId.add(0);
        }
        // add message support id with the right service id.
        if (mEF.getIsMessageSupport()) {
            serviceId.add(6);
        }

        String authCode = null;
        int authType = 0;

        // Without a request, authType stays 0 and authCode stays null.
        if (registerRequest != null) {
            authType = registerRequest.getAuthType();
            authCode = registerRequest.getAuthCode();
        }

        String type = null;

        // The auth type maps 0 to MO, 1 to MT_SMS, 2 to MT_ACS and 3 to MT_UI. A null request
        // means type 0 and a null auth code. Any other value sends a null
        // extra_requested_auth_type.
        if (authType == 0) {
            type = "MO";
        } else if (authType == 1) {
            type = "MT_SMS";
        } else if (authType == 2) {
            type = "MT_ACS";
        } else if (authType == 3) {
            type = "MT_UI";
        }

        Intent data = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
        data.putIntegerArrayListExtra("service_id_list", serviceId);
        data.putExtra("extra_requested_auth_type", type);
        data.putExtra("auth_code", authCode);

        EnhancedAccountEx.register(mEF, this, data, listener);
    }

    /**
     * This method registers the device using 2 factor authentication.
     *
     * @param authType authentication type
     * @param listener {@link EnhancedAccountListener} to track success/error
     */
    public void register2FA(final int authType, final EnhancedAccountListener listener) {
        ELog.i("register2FA", TAG);
        try {
            // An already registered device gets error 103 instead of a new 2FA registration.
            if (isRegistered()) {
                ELog.i("User already authenticated", TAG);
                if (listener != null) {
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new EnhancedAccountErrorResponse(103, null));
                        }
                    });
                }
            } else {
                ELog.d("Device id: " + CommonPref.getDeviceId(), TAG);
                ArrayList<Integer> serviceId = new ArrayList<>();
                int id = mEF.getServiceId();
                // add client id with the right service id.
                if (id > -1) {
                    serviceId.add(id);
                }
                // add profile sync id with the right service id.
                if (mEF.getIsProfileSync()) {
                    serviceId.add(0);
                }
                // add message support id with the right service id.
                if (mEF.getIsMessageSupport()) {
                    serviceId.add(6);
                }
                new TwoFATransaction(mEF.getContext()).register2FA(authType, serviceId, listener);
            }
        } catch (SecurityException se) {
            ELog.e("security exception at register2FA " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * This method registers the device using 2 factor authentication with the default authentication type.
     *
     * @param listener {@link EnhancedAccountListener} to track success/error
     */
    @Deprecated
    public void register2FA(final EnhancedAccountListener listener) {
        // The deprecated form always uses auth type 0.
        register2FA(0, listener);
    }

    /**
     * This method should be used to delete the policy.
     *
     * @param policyCode Policy code
     */
    public void removePolicy(int policyCode) {
        PolicyDBMgr.removePolicy(policyCode);
    }

    /**
     * This method allows users to request a registered and authenticated device for a given user to show a confirmation dialog.
     * On launching this method it will request a dialog on the registered and authenticated device, prompting the user to authenticate or not.
     *
     * @param mn       The model number which will be used to authenticate the user.
     * @param authCode The code which is to be used to minimize the authentication frauds.
     * @param listener {@link EnhancedAccountListener} to track success/error
     */
    public void request2FA(final String mn, String authCode, final EnhancedAccountListener listener) {
        // This variant passes needConfirm false and no app id. The second argument lands in the
        // duid slot of the private request2FAVer3.
        request2FAVer3(mn, authCode, false, false, null, listener);
    }

    /**
     * This method allows users to request a registered and authenticated device for a given user to show a confirmation dialog.
     * On launching this method it will request a dialog on the registered and authenticated device, prompting the user to authenticate or not.
     *
     * @param mn       The model number which will be used to authenticate the user.
     * @param authCode The code which is to be used to minimize the authentication frauds.
     * @param listener {@link EnhancedAccountListener} to track success/error
     */
    public void request2FAVer3(final String mn, String authCode, final EnhancedAccountListener listener) {
        // This delegates with userTapMo false, which in turn sends needConfirm true.
        request2FAVer3(mn, authCode, false, listener);
    }

    /**
     * This method allows users to request a registered and authenticated device for a given user to show a confirmation dialog.
     *
     * @param mn       The model number which will be used to authenticate the user.
     * @param authCode The code which is to be used to minimize the authentication frauds.
     * @param listener {@link EnhancedAccountListener} to track success/error
     * @param useAppId true to send the request with the core apps agent app id
     */
    public void request2FAVer3(final String mn, String authCode, final EnhancedAccountListener listener, boolean useAppId) {
        // When useAppId is true, the fixed COREAPPS_AGENT_APP_ID is sent. Otherwise the app id is
        // null. needConfirm is always true here.
        request2FAVer3(mn, authCode, false, true, useAppId ? COREAPPS_AGENT_APP_ID : null, listener);
    }

    /**
     * This method allows users to request a registered and authenticated device for a given user to show a confirmation dialog.
     *
     * @param mn        The model number which will be used to authenticate the user.
     * @param authCode  The code which is to be used to minimize the authentication frauds.
     * @param userTapMo true to force MO authentication
     * @param listener  {@link EnhancedAccountListener} to track success/error
     */
    public void request2FAVer3(final String mn, final String authCode, final boolean userTapMo, final EnhancedAccountListener listener) {
        // userTapMo becomes isForceMOAuth, needConfirm is true, and no app id is sent.
        request2FAVer3(mn, authCode, userTapMo, true, null, listener);
    }

    /**
     * This method requests an MT authentication code.
     *
     * @param mtAuthCodeRequest {@link MtAuthCodeRequest} A pair of strings specifying the country calling code and the MSISDN w/o the code.
     * @param listener          {@link EnhancedAccountListener} to track success/error
     */
    public void requestMtAuthCode(MtAuthCodeRequest mtAuthCodeRequest, final EnhancedAccountListener listener) {
        ELog.i("requestMtAuthCode", TAG);
        try {
            new MtAuthCodeTransaction(mEF.getContext(), listener).requestMtAuthCode(mtAuthCodeRequest);
        } catch (SecurityException se) {
            ELog.e("security exception at requestMtAuthCode " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * This method allows users to request a registered and authenticated device for a given user to show a confirmation dialog.
     * On launching this method it will request for a 2 factor authentication, prompting the user to authenticate or not via SMS Message.
     *
     * @param mn       The model number which will be used to authenticate the user.
     * @param authCode The code which is to be used to minimize the authentication frauds.
     * @param listener {@link EnhancedAccountListener} to track success/error
     */
    public void requestSMSwith2FA(final String mn, String authCode, final EnhancedAccountListener listener) {
        ELog.i("requestSMSwith2FA", TAG);
        try {
            // This is the same transaction call as request2FAVer3, but with type "SMS_2FA", no
            // forced MO auth, no confirmation and no app id.
            new TwoFATransaction(mEF.getContext()).request2FA(mn, authCode, false, false, "SMS_2FA", null, listener);
        } catch (SecurityException se) {
            ELog.e("security exception at request2FA " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * Update setting when user change the Term and Condition.
     *
     * @param imsi String
     * @param time long
     */
    public void setTncSettingTime(String imsi, long time) {
        AccountDBMgr.setTNCsettingTime(imsi, time);
    }

    /**
     * This method allows user to check self-upgrade information.
     *
     * @param listener update check callback
     */
    public void stubUpdateCheck(final EnhancedAccountStubCheckListener listener) {
        ELog.i("stubUpdateCheck", TAG);
        // Without a listener, no request is sent at all.
        if (listener != null) {
            SamsungAppsStubTransaction sstt = new SamsungAppsStubTransaction(mEF.getContext());

            // The presence of this file on external storage switches to test mode, which sends MCC
            // "000" and pd "1" instead of the device MCC and pd "0".
            boolean testMode = (new File(Environment.getExternalStorageDirectory(), TEST_CHECK_FILENAME).exists());
            int pdResultMcc = testMode ? 1 : 0;
            String mcc = testMode ? "000" : DeviceUtils.getMCC();
            ELog.i("requestSelfUpgrade " + pdResultMcc, TAG);

            Intent params = new Intent();
            params.putExtra("imsi", SimUtil.getIMSI());
            // The package and version code are joined with "@", so package a.b at version code 12
            // becomes "a.b@12".
            params.putExtra("app_package", PackageUtils.getAppPackageName() + "@" + PackageUtils.getAppVersionCode());
            params.putExtra("device_id", DeviceUtils.getDeviceModel());
            params.putExtra("mcc_samsung_apps_api", mcc);
            params.putExtra("mnc_samsung_apps_api", DeviceUtils.getMNC());
            params.putExtra("csc_samsung_apps_api", CscUtil.getCSC());
            params.putExtra("pd_samsung_apps_api", String.valueOf(pdResultMcc));

            ELog.d("EnhancedAccountManager stubUpdateCheck  ", TAG);
            sstt.stubUpdateCheck(params, listener);
        } else {
            ELog.d("listener was null.", TAG);
        }
    }

    /**
     * This method is used to unregister.
     *
     * @param listener {@link EnhancedAccountListener} to track success/failure.
     */
    public void unregister(final EnhancedAccountListener listener) {
        ELog.i("unregister", TAG);
        try {
            // When no DUID is stored, the device counts as already deregistered, and success is
            // posted with null without contacting the server.
            if (TextUtils.isEmpty(AccountDBMgr.getDuid(SimUtil.getIMSI()))) {
                // meaning device already de registered.
                ELog.i("Device already de registrered.", TAG);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check sits inside the runnable, so the post happens even
                        // without a listener.
                        if (listener != null) {
                            listener.onSuccess(null);
                        }
                    }
                });
            } else {
                DeleteAccountTransaction dat = new DeleteAccountTransaction(mEF.getContext());
                int id = mEF.getServiceId();
                // The client's service id is passed as is, and it may be -1 when none was set.
                dat.deleteAccount(id, listener);
            }
        } catch (SecurityException se) {
            ELog.e("security exception at unregister " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * This method in order to update GCM ID of device.
     *
     * @param context  application context
     * @param listener {@link EnhancedAccountListener} to get the response
     */
    public void updateGcmId(Context context, final EnhancedAccountListener listener) {
        ELog.i("updateGcmId", TAG);
        try {
            Intent data = new Intent();
            // This uses the passed context rather than the one from EnhancedFeatures, and sends
            // only the current IMSI.
            data.putExtra("imsi", SimUtil.getIMSI());
            new UpdateTransaction(context).update(data, listener);
        } catch (SecurityException se) {
            ELog.e("security exception at updateGcmId " + se.getMessage(), TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * This method should be used to update the policy.
     *
     * @param policyCode Policy code
     */
    public void updatePolicy(int policyCode) {
        PolicyDBMgr.updatePolicy(policyCode);
    }

    /**
     * The setters of this Builder also save the GCM and SPP ids to preferences, even when those
     * ids are null.
     */
    private static class Builder {
        EnhancedFeatures enhancedFeatures;
        String GCM_ID, SPP_APP_ID;

        public Builder addGcmID(String registrationId) {
            GCM_ID = registrationId;
            ELog.d("GCM_ID id is " + registrationId, TAG);
            // The value is stored under PREFS_GCMID before build() validates it.
            EPref.putString("PREFS_GCMID", GCM_ID);
            return this;
        }

        public Builder addSppID(String appId) {
            SPP_APP_ID = appId;
            ELog.d("SPP_APP_ID id is " + appId, TAG);
            // The value is stored under PREFS_SPPID before build() validates it.
            EPref.putString("PREFS_SPPID", SPP_APP_ID);
            return this;
        }

        public EnhancedAccount build() {
            return new EnhancedAccount(enhancedFeatures, GCM_ID, SPP_APP_ID);
        }

        public Builder enhancedFeatures(EnhancedFeatures ef) {
            enhancedFeatures = ef;
            return this;
        }
    }
}
