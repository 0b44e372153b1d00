/*
 * Runs one device sign-up authentication flow as a message-driven state machine whose states are
 * the inner HandlerState classes, all sharing this object's fields. authenticate() copies the
 * request Intent's extras into the fields and posts them to IdleState. The flow then checks the
 * SIM, asks the server whether the device is already authenticated, and tries SA, then MO (the
 * device texts a generated code) or MT (a server request or SmsAuthenticatorActivity). Every path
 * ends in ResultState, which reports an MSISDN or an error code through IDeviceRegChangedListener
 * and clears most per-request fields.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpAuthManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.PolicyDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui.SmsAuthenticatorActivity;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.BroadcasterToCoreapps;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NumberUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.RandomStringUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.SmsManagerRef;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AuthResponse;
import com.samsung.android.sdk.ssf.account.io.IsAuthRequest;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

/**
 * One instance carries one flow at a time in its fields. authenticate() must run before anything
 * else, because it sets mContext and creates mStHandler, which every state and helper uses.
 */
public class AuthTransaction implements TokenValue {

    private static final String TAG = "AuthTransaction";
    private Context mContext;
    private StateHandler mStHandler;
    /**
     * Key for a boolean that ResultState adds to the result bundle only when the request's entry
     * point was "EULA".
     */
    public static final String EXTRA_IS_MO_SUPPORT = "extra_is_mo_support";

    private IDeviceRegChangedListener mDeviceRegChangedListener;

    /**
     * Each state object is created once per transaction and reused across transitions, so a state
     * keeps no data of its own and reads and writes the outer fields.
     */
    private HandlerState mIdleState = new IdleState();
    private HandlerState mIsAuthState = new IsAuthState();
    private HandlerState mSaAuthState = new SaAuthState();
    private HandlerState mMOAuthState = new MOAuthState();
    private HandlerState mMTAuthState = new MTAuthState();
    private HandlerState mResultState = new ResultState();

    /**
     * Filled from the "imsi" extra in IdleState; it selects the SIM for server requests, the DB
     * rows and the SMS subscription.
     */
    private String mImsi = null;
    /**
     * Compared against "SA", "MO", "MT_SMS", "MT_ACS" and "MT_UI" to narrow which methods may be
     * tried and whether a failure ends the flow.
     */
    private String mRequestedAuthType = null;
    /**
     * Starts as the "extra_auth_type" extra, checked for "JOIN" in IsAuthState, then replaced with
     * "MO" or "MT" in SaAuthState before startAuth reads it.
     */
    private String mAuthType = null;
    private String mMoNumber = null;
    private String mMoPrefix = null;
    private String mAuthMethods[] = null;
    /**
     * Set from the "auth_code" extra for MT_SMS/MT_ACS requests, and replaced by a freshly
     * generated code when an MO SMS is sent.
     */
    private String mAuthCode = null;
    private String mGuid = null;
    private String mSaDuid = null;
    private String mRequestedMsisdn = null;

    /**
     * The outcome: a non-empty value here makes ResultState report success, so every success path
     * sets it before moving to ResultState.
     */
    private String msisdn = null;
    /**
     * Read from the SIM in SaAuthState.enter; it must equal mRequestedMsisdn for SA, and its
     * absence can rule out MO for non-agent callers.
     */
    private String mDeviceMsisdn = null;

    private String mEntryPoint = null;

    private String mErrorState;
    /**
     * -1 is both the initial value and what initValues restores, so a failure with no specific
     * code reports -1.
     */
    private int mErrorCode = -1;

    private boolean mFromEULA = false;
    /**
     * Reported only for EULA requests; set false when the server offers no MO auth or gives no
     * usable MO number.
     */
    private boolean mIsMOSupport = true;
    /**
     * Refreshed on each request; picks the message format version sent to the server, the
     * auth-code style and the MO SMS body.
     */
    private boolean mIsCoreappsAgent;

    /**
     * Set by the TOKEN_IS_AUTH reply; later states read its auth methods and MO details, so they
     * depend on IsAuthState running first.
     */
    private AuthResponse mAuthResponse = null;

    public interface IDeviceRegChangedListener {
        public void onDeviceRegCompleted(Bundle bundle);
    }

    /**
     * Encodes text as ISO-8859-1 (one byte per char, so text.length() is the byte count) and
     * returns the 20-byte digest as 40 hex characters.
     */
    public static String SHA1(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    // Lowercase hex, high nibble first.
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The unsigned shift plus mask keeps the sign from leaking in: byte 0xA3 widens to
            // 0xFFFFFFA3, >>> 4 gives 0x0FFFFFFA, and & 0x0F leaves 10, which prints as 'a'.
            int halfbyte = (aData >>> 4) & 0x0F;
            // The do-while runs twice per byte: first the high nibble, then the low nibble taken
            // at the end of the first pass, so 0xA3 yields "a3".
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Gives the app name for the MO SMS body: the localized name under a Korean default locale,
     * the English name otherwise.
     */
    private String getApplicationName() {
        if ("ko".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            return PackageUtils.getAppName();
        } else {
            return PackageUtils.getAppNameInEnglish();
        }
    }

    public class IdleState extends HandlerState {
        @SuppressWarnings("MissingPermission")
        @Override
        protected void processMessage(Message msg) {
            // Without a usable IMSI nothing can be asked of the server, so the flow ends at once
            // with 101. Deferring the message before transTo lets the next state process it.
            if (!SimUtil.isImsiAvailable(mContext)) {
                mErrorCode = 101;
                mErrorState = "Auth." + IdleState.this.getClass().getSimpleName();
                mStHandler.deferMessage(msg);
                mStHandler.transTo(mResultState);
            } else {
                // The message data is the request Intent's extras, put there by
                // obtainEventMessage.
                Bundle b = msg.getData();
                mImsi = b.getString("imsi");
                mStHandler.deferMessage(msg);
                mStHandler.transTo(mIsAuthState);
            }
        }
    }

    /**
     * Clears the per-result fields after a report. Request-derived fields such as
     * mRequestedAuthType, mEntryPoint and mMoPrefix are not reset here; obtainEventMessage
     * overwrites them on the next request.
     */
    private void initValues() {
        mImsi = null;
        mAuthCode = null;
        mAuthType = null;
        mMoNumber = null;
        msisdn = null;
        mGuid = null;
        mSaDuid = null;
        mRequestedMsisdn = null;
        mAuthResponse = null;
        mErrorCode = -1;
    }

    public class IsAuthState extends HandlerState {
        @Override
        protected void enter(Message msg) {
            IsAuthRequest isAuthRequest = new IsAuthRequest();
            isAuthRequest.setGuid(mGuid);
            isAuthRequest.setImsi(mImsi);
            // The message format version is 0 for the core-apps agent and 1 otherwise; MOAuthState
            // and sendAuthCodeForMO follow the same split.
            isAuthRequest.setMoMsgFmtVer(mIsCoreappsAgent ? 0 : 1);
            EasySignUpAuthManager isauth = new EasySignUpAuthManager();
            // The reply arrives on mStHandler as what TOKEN_IS_AUTH, or as TOKEN_ERROR on error. A false return
            // ends the flow with 12003.
            boolean status = isauth.isAuth(isAuthRequest, TOKEN_IS_AUTH, mStHandler);
            if (!status) {
                ELog.e("isAuth : server URL is missing in isAuthenticated()", TAG);
                mErrorCode = 12003;
                mErrorState = "Auth." + IsAuthState.this.getClass().getSimpleName();
                mStHandler.transTo(mResultState);
            }

        }

        @Override
        protected void processMessage(Message msg) {
            ELog.i("isAuth:processMessage" + msg, TAG);
            switch (msg.what) {
                case TOKEN_IS_AUTH: {
                    mAuthResponse = (AuthResponse) msg.obj;
                    // Server policies are stored before the status is checked, so they are saved
                    // whether or not the device turns out to be authenticated.
                    PolicyDBMgr.setPolicies(mAuthResponse.getSupportedServices());

                    // Status 1 means the server already knows this device, so no SA, MO or MT step
                    // runs and the returned MSISDN is the result.
                    if (mAuthResponse.getAuthStatus() == 1) {
                        String newType = mAuthResponse.getDeviceTypeValue();
                        if (TextUtils.equals("01", newType) || TextUtils.equals("02", newType) || TextUtils.equals("03", newType)) {
                            String deviceId = CommonPref.getDeviceId();
                            ELog.d("type:" + newType + ", deviceid :" + deviceId, TAG);
                            // Only the first two characters of the stored device id are replaced,
                            // e.g. id "00abcdef" with type "02" becomes "02abcdef"; the id must
                            // hold at least two characters.
                            deviceId = newType + deviceId.substring(2);
                            CommonPref.setDeviceId(deviceId);
                            CommonApplication.getSsfClient(mImsi).setDeviceId(deviceId);
                        }
                        msisdn = mAuthResponse.getMsisdn();
                        // The MSISDN and a terms-acceptance time are saved against this IMSI, and
                        // the MSISDN is also reported by ResultState.
                        AccountDBMgr.setMsisdn(mImsi, msisdn);
                        AccountDBMgr.setTNCsettingTime(mImsi, System.currentTimeMillis());
                        mStHandler.transTo(mResultState);
                    } else {
                        // Core-apps join devices and "JOIN" requests only need the authentication
                        // check, so an unauthenticated device ends here with 100 after the
                        // broadcast instead of starting SA/MO/MT.
                        if (CommonFeature.supportCoreAppsJoinAuth(mContext) || "JOIN".equals(mAuthType)) {
                            BroadcasterToCoreapps.sendBroadcastDeviceNotAuthenticated(mContext);
                            mErrorCode = 100;
                            mErrorState = "Join." + IsAuthState.this.getClass().getSimpleName();
                            mStHandler.transTo(mResultState);
                        } else {
                            mStHandler.transTo(mSaAuthState);
                        }
                    }
                    break;
                }
                case TOKEN_ERROR: {
                    ELog.i("isAuth:processMessage Error" + msg, TAG);
                    // A null result leaves mErrorCode unchanged, which is -1 unless an earlier
                    // step set it.
                    SsfResult result = (SsfResult) msg.obj;
                    if (result != null) {
                        mErrorCode = result.resultCode;
                    }

                    mErrorState = "Auth." + IsAuthState.this.getClass().getSimpleName();
                    mStHandler.transTo(mResultState);
                    break;
                }
                default: {
                    mStHandler.deferMessage(msg);
                    break;
                }
            }

        }

    }

    public class SaAuthState extends HandlerState {
        @Override
        protected void enter(Message msg) {

            mDeviceMsisdn = NumberUtils.getDeviceMsisdn(mContext, mImsi);
            // mAuthResponse is non-null here because this state is entered only after a what TOKEN_IS_AUTH
            // reply in IsAuthState.
            List<String> authMethods = mAuthResponse.getAuthInfo().getAuthMethods();
            if (authMethods != null && authMethods.contains("SA")) {
                // SA is tried only when the server offers it, the request carried an SA DUID, a
                // GUID and an MSISDN, and that MSISDN matches the SIM's own. Otherwise TOKEN_CHECK_NEXT_STATE
                // goes straight to the MO/MT choice in processMessage.
                if (TextUtils.isEmpty(mSaDuid) || TextUtils.isEmpty(mGuid) || TextUtils.isEmpty(mRequestedMsisdn) || !TextUtils.equals(mRequestedMsisdn, mDeviceMsisdn)) {
                    ELog.i("SaAuthState. enter. SA DUID or GUID or MSISDN not proper", TAG);
                    mStHandler.sendEmptyMessage(TOKEN_CHECK_NEXT_STATE);
                } else if (TextUtils.equals(mRequestedAuthType, "MT_SMS") || TextUtils.equals(mRequestedAuthType, "MT_ACS")) {
                    ELog.i("SaAuthState. enter. requested auth type is MT_SMS or MT_ACS", TAG);
                    mStHandler.sendEmptyMessage(TOKEN_CHECK_NEXT_STATE);
                } else {
                    ELog.i("SaAuthState. enter. try to auth in SA method", TAG);

                    // The reply comes back as TOKEN_SA_AUTH on success or TOKEN_ERROR on failure,
                    // and both are handled in processMessage below.
                    EasySignUpAuthManager smsauth = new EasySignUpAuthManager();
                    smsauth.authenticate(mImsi, CommonPref.getDeviceId(), "SA", mSaDuid, mGuid, mDeviceMsisdn, mEntryPoint,
                            TOKEN_SA_AUTH, mStHandler);

                }
            } else {
                ELog.i("SaAuthState. enter. no SA in AuthMethods", TAG);
                mStHandler.sendEmptyMessage(TOKEN_CHECK_NEXT_STATE);
            }
        }

        @Override
        protected void processMessage(Message msg) {
            ELog.i("SaAuthState:processMessage " + msg, TAG);

            switch (msg.what) {
                case TOKEN_SA_AUTH: {

                    final AuthResponse resp = (AuthResponse) msg.obj;
                    // A successful SA reply ends the flow with the server's MSISDN; no MO or MT
                    // step follows.
                    msisdn = resp.getMsisdn();

                    mStHandler.transTo(mResultState);
                    break;
                }
                case TOKEN_ERROR:
                case TOKEN_CHECK_NEXT_STATE: {
                    // When only SA was requested, both a server error and the skip message end the
                    // flow; the code comes from an SsfResult if one was attached, else -1.
                    if (TextUtils.equals(mRequestedAuthType, "SA")) {
                        if (msg.obj != null && msg.obj instanceof SsfResult) {
                            SsfResult result = (SsfResult) msg.obj;
                            mErrorCode = result.resultCode;
                        } else {
                            mErrorCode = -1;
                        }
                        mErrorState = "Auth." + SaAuthState.this.getClass().getSimpleName();
                        mStHandler.transTo(mResultState);
                        return;
                    }

                    // The MO SMS sent flag is a persisted preference set by sendAuthCodeForMO, so
                    // it survives across requests and keeps a second MO attempt from being made.
                    boolean isMoNotSupported = mAuthResponse.getAuthInfo().getMoAuth() == null ? true : false;
                    boolean isMoSmsSent = EPref.getBoolean("is_mo_sms_sent", false);
                    boolean isMoRequested = TextUtils.equals(mRequestedAuthType, "MO");
                    boolean isMtRequested = TextUtils.equals(mRequestedAuthType, "MT_ACS") || TextUtils.equals(mRequestedAuthType, "MT_SMS")
                            || TextUtils.equals(mRequestedAuthType, "MT_UI");

                    ELog.i("SaAuthState:processMessage moNotSupported : " + isMoNotSupported + " isMoSmsSent : " + isMoSmsSent
                            + " mRequestedAuthType : " + mRequestedAuthType, TAG);

                    // For example, with no requested type, MO details present, no earlier MO SMS
                    // and a known device MSISDN, none of the first two tests hold and MO is chosen
                    // below.
                    if (isMtRequested) {
                        mAuthType = "MT";
                    } else if (isMoNotSupported || isMoSmsSent || (!mIsCoreappsAgent && TextUtils.isEmpty(mDeviceMsisdn))) {
                        // EULA and MO-only requests may not fall back to MT, so they end with an
                        // error that names why MO was not possible.
                        if (mFromEULA || isMoRequested) {
                            if (isMoNotSupported) {
                                ELog.d("MO Auth not supported", TAG);
                                mIsMOSupport = false;
                                mErrorCode = 106;
                                mErrorState = "Auth." + SaAuthState.this.getClass().getSimpleName();
                                mStHandler.transTo(mResultState);
                                return;
                            } else if (isMoSmsSent) {
                                ELog.d("MO Auth failed before.", TAG);
                                mIsMOSupport = true;
                                mErrorCode = 105;
                                mErrorState = "Auth." + SaAuthState.this.getClass().getSimpleName();
                                mStHandler.transTo(mResultState);
                                return;
                            } else {
                                ELog.d("MT cannot be done if from EULA or only MO requested.", TAG);
                                mIsMOSupport = true;
                                mErrorCode = 106;
                                mErrorState = "Auth." + SaAuthState.this.getClass().getSimpleName();
                                mStHandler.transTo(mResultState);
                                return;
                            }
                        } else {
                            // Callers that allow a fallback use MT whenever MO is ruled out.
                            mAuthType = "MT";
                        }
                    } else {
                        mAuthType = "MO";
                        // Chooses the national or international MO destination from the network
                        // country; null means no usable number for this network.
                        mMoNumber = makeDestNumber(mAuthResponse.getAuthInfo().getMoAuth().getCountryCode(), mAuthResponse.getAuthInfo().getMoAuth()
                                .getNationalPhoneNumber(), mAuthResponse.getAuthInfo().getMoAuth().getInternationalPhoneNumber());

                        ELog.d("MoAuth " + mAuthResponse.getAuthInfo().getMoAuth().toString(), TAG);

                        // Without a destination, the same rule as above applies: MO-only and EULA
                        // requests fail, anything else drops to MT.
                        if (mMoNumber == null) {
                            ELog.i("MoNumber is null", TAG);

                            if (isMoRequested) {
                                mErrorCode = 105;
                                mErrorState = "Auth." + SaAuthState.this.getClass().getSimpleName();
                                mStHandler.transTo(mResultState);
                                return;
                            } else if (mFromEULA) {
                                mIsMOSupport = false;
                                mErrorCode = 106;
                                mErrorState = "Auth." + SaAuthState.this.getClass().getSimpleName();
                                mStHandler.transTo(mResultState);
                                return;
                            } else {
                                mAuthType = "MT";
                            }
                        }

                        // The prefix is stored on every path through this branch, including the MT
                        // fallback, where it goes unused.
                        mMoPrefix = mAuthResponse.getAuthInfo().getMoAuth().getPrefix();
                    }

                    // Every path that reaches here has set mAuthType to "MO" or "MT", which
                    // startAuth reads.
                    startAuth();
                    break;
                }

                default: {
                    mStHandler.deferMessage(msg);
                    break;
                }
            }

        }

    }

    public class MOAuthState extends HandlerState {
        @Override
        protected void enter(Message msg) {
            // mAuthCode here is the code just texted by sendAuthCodeForMO, so the server can match
            // it against the SMS it received from this device.
            EasySignUpAuthManager smsauth = new EasySignUpAuthManager();
            smsauth.authenticate(mImsi, CommonPref.getDeviceId(), "MO", mAuthCode, mIsCoreappsAgent ? 0 : 1, mDeviceMsisdn, mEntryPoint,
                    TOKEN_MO_AUTH, mStHandler);
        }

        @Override
        protected void processMessage(Message msg) {

            ELog.i("MOAuthState:processMessage" + msg, TAG);

            switch (msg.what) {
                case TOKEN_MO_AUTH: {
                    final AuthResponse resp = (AuthResponse) msg.obj;
                    msisdn = resp.getMsisdn();
                    mStHandler.transTo(mResultState);
                    break;
                }
                case TOKEN_ERROR: {
                    ELog.i("mEntryPoint : " + mEntryPoint, TAG);

                    // A failed MO check falls back to MT unless the request came from EULA or
                    // asked for MO only, the same rule startAuth applies when the SMS cannot be
                    // sent.
                    if (!mFromEULA && !TextUtils.equals(mRequestedAuthType, "MO")) {
                        mStHandler.transTo(mMTAuthState);
                    } else {
                        mErrorCode = 105;
                        mErrorState = "Auth." + MOAuthState.this.getClass().getSimpleName();
                        mStHandler.transTo(mResultState);
                    }
                    break;
                }

                default: {
                    mStHandler.deferMessage(msg);
                    break;
                }
            }

        }
    }

    public class MTAuthState extends HandlerState {
        @Override
        protected void enter(Message msg) {

            // MT_SMS and MT_ACS send the caller's auth code straight to the server as "SMS" or
            // "ACS"; any other case, including "MT_UI" or a fallback, opens the activity.
            if (TextUtils.equals(mRequestedAuthType, "MT_SMS")) {
                ELog.i("RequestedAuthType is MT_SMS.", TAG);
                EasySignUpAuthManager smsauth = new EasySignUpAuthManager();
                smsauth.authenticate(mImsi, CommonPref.getDeviceId(), "SMS", mAuthCode, mEntryPoint, TOKEN_MT_AUTH,
                        mStHandler);
            } else if (TextUtils.equals(mRequestedAuthType, "MT_ACS")) {
                ELog.i("RequestedAuthType is MT_ACS.", TAG);
                EasySignUpAuthManager smsauth = new EasySignUpAuthManager();
                smsauth.authenticate(mImsi, CommonPref.getDeviceId(), "ACS", mAuthCode, mEntryPoint, TOKEN_MT_AUTH,
                        mStHandler);
            } else {
                startMtAuthActivity();
            }
        }

        @Override
        protected void processMessage(Message msg) {
            ELog.i("MTAuthState:processMessage" + msg, TAG);

            switch (msg.what) {
                case TOKEN_MT_AUTH: {
                    // Server replies carry an AuthResponse. Other TOKEN_MT_AUTH replies carry the MSISDN
                    // in the data bundle under "msisdn".
                    if (msg.obj != null && msg.obj instanceof AuthResponse) {
                        ELog.i("MT AUTH SUCCESS", TAG);
                        AuthResponse resp = (AuthResponse) msg.obj;
                        msisdn = resp.getMsisdn();
                    } else {
                        Bundle b = msg.getData();
                        if(b != null)
                            msisdn = b.getString("msisdn");
                    }
                    mStHandler.transTo(mResultState);
                    break;
                }
                case TOKEN_ERROR: {
                    ELog.e("MT AUTH failed ", TAG);
                    // The code is taken from an SsfResult for server errors, otherwise from arg1
                    // of the message.
                    mErrorCode = -1;
                    if (msg.obj != null && msg.obj instanceof SsfResult) {
                        SsfResult result = (SsfResult) msg.obj;
                        mErrorCode = result.resultCode;
                    } else {
                        mErrorCode = msg.arg1;
                    }
                    // This error state has no "Auth." prefix, unlike the other states.
                    mErrorState = MTAuthState.this.getClass().getSimpleName();

                    mStHandler.transTo(mResultState);
                    break;
                }
                default: {
                    mStHandler.deferMessage(msg);
                    break;
                }
            }

        }

    }

    public class ResultState extends HandlerState {
        @Override
        protected void processMessage(Message msg) {
            Bundle bundle = msg.getData();

            // Failures are logged as errors on engineering builds and through wtf otherwise.
            if (TextUtils.isEmpty(msisdn)) {
                if (DeviceUtils.isEngBinary()) {
                    ELog.e("auth failed. ErrorState : " + mErrorState + ", ErrorCode : " + mErrorCode, TAG);
                } else {
                    ELog.wtf("auth failed. ErrorState : " + mErrorState + ", ErrorCode : " + mErrorCode, TAG);
                }
            }
            // With no listener the result is dropped and initValues is skipped, so the old
            // per-result fields remain until the next request overwrites them.
            if (mDeviceRegChangedListener == null) {
                ELog.e("device listener was null", TAG);
                return;
            }

            Bundle respBundle = new Bundle();

            // Result 0 carries the MSISDN under "key_msisdn"; result 1 carries the error code
            // instead.
            if (!TextUtils.isEmpty(msisdn)) {
                respBundle.putInt("extra_auth_result", 0);
                respBundle.putString("key_msisdn", msisdn);
            } else {
                respBundle.putInt("extra_auth_result", 1);
                respBundle.putInt("extra_error_code", mErrorCode);
            }

            // mIsMOSupport is true unless an MO check set it false during this EULA request.
            if (mFromEULA) {
                respBundle.putBoolean(EXTRA_IS_MO_SUPPORT, mIsMOSupport);
                ELog.d("MOSupport : " + mIsMOSupport, TAG);
            }

            mDeviceRegChangedListener.onDeviceRegCompleted(respBundle);

            // Reset happens after the listener call so the callback sees the bundle, not the
            // cleared fields.
            initValues();
        }

    }

    @SuppressWarnings("MissingPermission")
    private Message obtainEventMessage(Intent intent) {
        // Copies the request extras into fields before the message is sent; absent extras become
        // null.
        Message msg = mStHandler.obtainMessage();
        ELog.i("action : " + intent.getAction(), TAG);
        mRequestedAuthType = intent.getStringExtra("extra_requested_auth_type");
        mRequestedMsisdn = intent.getStringExtra("extra_requested_msisdn");
        mAuthCode = intent.getStringExtra("auth_code");
        mAuthType = intent.getStringExtra("extra_auth_type");
        mMoNumber = intent.getStringExtra("extra_mo_number");
        mMoPrefix = intent.getStringExtra("extra_mo_prefix");
        mGuid = intent.getStringExtra("extra_guid");
        mSaDuid = intent.getStringExtra("extra_sa_duid");
        mEntryPoint = intent.getStringExtra("AuthRequestFrom");

        ELog.i("mEntryPoint : " + mEntryPoint, TAG);

        // Cleared on every request, so a previous EULA request never carries over.
        mFromEULA = false;

        if (!TextUtils.isEmpty(mEntryPoint)) {
            if ("EULA".equals(mEntryPoint)) {
                mFromEULA = true;
                // mIsMOSupport is reset to true only for EULA requests, the only ones where it is
                // reported.
                mIsMOSupport = true;
            }

        }

        mIsCoreappsAgent = EnhancedFeatures.isCoreAppsAgent(mContext);

        ELog.d("mFromEULA " + mFromEULA, TAG);

        // The full extras bundle travels as message data, which is where IdleState reads "imsi".
        msg.setData(intent.getExtras());

        return msg;
    }

    public void authenticate(Context context, Intent intent, IDeviceRegChangedListener deviceRegChangedListener) {

        ELog.i("onCreate", TAG);
        mContext = context;
        // The handler runs on the main looper, so every state callback runs on the main thread; it
        // is recreated on each call, replacing any earlier flow's handler.
        mStHandler = new StateHandler(mContext.getMainLooper(), TAG);
        mStHandler.setInitialState(mIdleState);
        mDeviceRegChangedListener = deviceRegChangedListener;

        // A null Intent sets up the handler and listener but sends nothing, so no state runs and
        // the listener is never called.
        if (intent != null) {
            Message msg = obtainEventMessage(intent);
            mStHandler.sendMessage(msg);
        }
    }

    /**
     * Strips '+' from the country code and spaces, dashes and parentheses from the numbers, then
     * maps the country code to its region with libphonenumber.
     */
    public static String makeDestNumber(String countryCode, String nationalNumber, String internationalNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        TelephonyManager telephonyManager = (TelephonyManager) CommonApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        countryCode = countryCode.replace("+", "");
        nationalNumber = nationalNumber.replaceAll("[\\s\\-()]", "");
        // For example, country code "+82" becomes 82, which maps to region "KR".
        String RegionCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode)).toUpperCase();
        String networkCountryIso = telephonyManager.getNetworkCountryIso().toUpperCase(Locale.ROOT);
        
        // The national number is used only when the current network's country matches that region;
        // otherwise the cleaned international number is used, or null if none was given.
        if (!networkCountryIso.equals(RegionCode)) {
            if (internationalNumber != null) {
                internationalNumber = internationalNumber.replaceAll("[\\s\\-()]", "");
                return internationalNumber;
            } else {
                return null;
            }
        } else {
            return nationalNumber;
        }
    }

    /**
     * Core-apps agents get a 20-character code drawn from a seed of device id plus the current
     * time in milliseconds; other callers get a six-digit numeric code.
     */
    public String createSmsAuthCode() {
        String authCode = null;
        if (mIsCoreappsAgent) {
            String seed = CommonPref.getDeviceId() + System.currentTimeMillis();
            authCode = RandomStringUtils.random(20, 0, seed.length(), true, true, seed.toCharArray());
        } else {
            authCode = RandomStringUtils.randomNumeric(6);
        }
        return authCode;
    }

    private void sendAuthCodeForMO(String destNumber) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Each MO attempt makes a new code, replacing any code from the Intent; MOAuthState then
        // sends this same code to the server.
        mAuthCode = createSmsAuthCode();
        String AuthMsg;

        if (mIsCoreappsAgent) {
            // The agent body is the MO prefix, " 01", the 40-character SHA-1 hex of the device id,
            // then the code; other callers use a localized template with prefix, code and app
            // name.
            AuthMsg = mMoPrefix + " 01" + SHA1(CommonPref.getDeviceId()) + mAuthCode;
        } else {
            String app_name = getApplicationName();
            AuthMsg = mContext.getString(R.string.mo_msg_body, mMoPrefix, mAuthCode, app_name);
        }

        SmsManager sms = null;

        // On multi-SIM devices the SMS goes through the subscription that owns mImsi, using the
        // public API from Android 5.1 and a helper on older versions.
        if (DeviceUtils.isMultiSimDevice(mContext)) {
            long subId = SimUtil.getSubIdUsingImsi(mContext, mImsi);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
                sms = SmsManager.getSmsManagerForSubscriptionId((int) subId);
            else
                sms = SmsManagerRef.getSmsManagerForSubscriber(subId);
        }
        // Single-SIM devices, or a failed subscription lookup, use the default SmsManager.
        if (sms == null)
            sms = SmsManager.getDefault();

        ELog.i("sendAuthCodeForMO - destNumber = " + SDKLog.debugStr(destNumber), TAG);

        sms.sendTextMessage(destNumber, null, AuthMsg, null, null);
        // The flag is set only after sendTextMessage returns, so a throw leaves it unset; once
        // set, SaAuthState no longer chooses MO.
        EPref.putBoolean("is_mo_sms_sent", true);
    }

    private void startAuth() {
        String[] permissions = new String[] { "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS" };

        // On Android 6.0 and later both SMS permissions must be granted before either MO or MT
        // runs; missing permission ends with 104 under the IsAuthState label.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !PermissionUtils.checkPermission(mContext, permissions)) {
            ELog.d("Application doesn't have SMS permission. App: " + mContext.getPackageName(), TAG);

            mErrorCode= 104;
            mErrorState = "Auth." + IsAuthState.class.getSimpleName();
            mStHandler.transTo(mResultState);

        } else if (mAuthType.equals("MO")) {
            // The SMS is sent before entering MOAuthState, whose enter asks the server to verify
            // it.
            try {
                sendAuthCodeForMO(mMoNumber);
                mStHandler.transTo(mMOAuthState);
            } catch (Exception e) {
                ELog.e(e, TAG);
                // Any exception while building or sending the SMS follows the same fallback rule
                // as an MO server error.
                if (!mFromEULA && !TextUtils.equals(mRequestedAuthType, "MO")) {
                    mStHandler.transTo(mMTAuthState);
                } else {
                    mErrorCode = 105;
                    mErrorState = "Auth." + MOAuthState.class.getSimpleName();
                    mStHandler.transTo(mResultState);
                }
            }
        } else if (mAuthType.equals("MT")) {
            mStHandler.transTo(mMTAuthState);
        }
    }

    private void startMtAuthActivity() {
        // A launch is skipped only when the screen is locked and the phone is ringing at once,
        // ending with 11000.
        if (DeviceUtils.isScreenLocked() && DeviceUtils.isPhoneRinging()) {
            ELog.i("phone calling - exiting...", TAG);
            mErrorCode = 11000;
            mErrorState = MTAuthState.class.getSimpleName();
            mStHandler.transTo(mResultState);
        } else {
            ELog.i("start SmsAuthenticatorActivity", TAG);

            Intent intent = new Intent(mContext, SmsAuthenticatorActivity.class);
            // NEW_TASK is needed because mContext may not be an Activity; CLEAR_TOP and SINGLE_TOP
            // reuse a running SmsAuthenticatorActivity instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The Messenger carries the activity's results back into mStHandler, where MTAuthState
            // handles TOKEN_MT_AUTH and TOKEN_ERROR.
            intent.putExtra("extra_cb_handler", new Messenger(mStHandler));
            intent.putExtra("imsi", mImsi);
            intent.putExtra("AuthRequestFrom", mEntryPoint);
            intent.putExtra("extra_auth_methods", mAuthMethods);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ELog.e("exception caught in launching SmsActivity", TAG);
                e.printStackTrace();
            }
        }
    }

}
