/*
 * Static entry points for easy-signup account work: most methods wrap one transaction object or
 * one EasySignUpInterface call, built from the Context held by the caller's EnhancedFeatures.
 * Listener-based methods return nothing and report later through their listener, usually on a
 * runnable handed to CommonApplication.post. The others (getServerType, isCoreAppsAuthenticated,
 * isServiceEnabledInCoreApps and the one-argument refreshAccessToken) return their result
 * directly. Most of them catch SecurityException and turn it into code 104, either as an error
 * callback or as a return value. Several flows look up stored tokens and numbers by the IMSI from
 * SimUtil. The only shared state is a lazily created singleton and one static service listener.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountActivateUserListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAuthInfoListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountMessageListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountPreviousDeviceListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountServiceListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountUserListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccountMessageRequest;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.listener.EnhancedAccountExAuthListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.response.EnhancedAccountExAuthResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.ActivateUserTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.AuthTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetUserTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.IsAuthTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.IsValidTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.JoinTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.LoginTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.SendMessageTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;

public class EnhancedAccountEx {
    /**
     * Log tag passed to every ELog call in this class.
     */
    private static final String TAG = EnhancedAccountEx.class.getSimpleName();
    /**
     * Set only by getInstance on its first call, then reused.
     */
    private static EnhancedAccountEx sInstance = null;
    /**
     * Static, so the one listener is shared by all instances, and each addServiceListener call
     * replaces the previous one.
     */
    private static EnhancedAccountServiceListener mServiceListener;

    /**
     * it will request MO authentication
     */
    public static void authDeviceByMo(final EnhancedFeatures enhancedFeatures, final EnhancedAccountExAuthListener listener) {
        // Starts MO authentication only when no access token is stored for the current IMSI. Every
        // outcome reaches the listener as a posted runnable, never as a direct call, so callbacks
        // come through CommonApplication.post even for errors found right away.
        ELog.i("authDeviceByMo", TAG);

        // With no listener there is nowhere to report a result, so the call ends after logging and
        // starts no transaction.
        if (listener == null) {
            ELog.e("no listener", TAG);
            return;
        }

        if (enhancedFeatures == null) {
            ELog.e("no EnhancedFeatures", TAG);
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new EnhancedAccountErrorResponse(-1, "enhanced features null"));
                }
            });
            return;
        }

        try {
            final String imsi = SimUtil.getIMSI();
            // A non-empty stored token for this IMSI means the device is already signed up, so
            // code 103 is reported and no AuthTransaction is started.
            if (!TextUtils.isEmpty(AccountDBMgr.getAccessToken(imsi))) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(103, null));
                    }
                });
            } else {
                // Invoked by AuthTransaction when device registration finishes, and each of its
                // branches posts exactly one callback. The bundle must be non-null, must carry a
                // successful extra_auth_result and must carry a non-empty key_msisdn before
                // onSuccess is reached.
                AuthTransaction.IDeviceRegChangedListener authChangedListener = new AuthTransaction.IDeviceRegChangedListener() {
                    @Override
                    public void onDeviceRegCompleted(final Bundle authResultData) {
                        if (authResultData == null) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(new EnhancedAccountErrorResponse(-1, "no data"));
                                }
                            });
                        } else if (authResultData.getInt("extra_auth_result", 1) == 1) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(new EnhancedAccountErrorResponse(
                                            authResultData.getInt("extra_error_code", -1),
                                            "auth failed"));
                                }
                            });
                        } else {
                            final String msisdn = authResultData.getString("key_msisdn");
                            if (TextUtils.isEmpty(msisdn)) {
                                CommonApplication.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onError(new EnhancedAccountErrorResponse(-1, "no msisdn"));
                                    }
                                });
                            } else {
                                // The MSISDN is stored under the IMSI read at the start of the
                                // call, and this happens before onSuccess is posted. A listener
                                // that reads AccountDBMgr inside onSuccess therefore already sees
                                // the new value.
                                AccountDBMgr.setMsisdn(imsi, msisdn);

                                CommonApplication.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess(new EnhancedAccountExAuthResponse(msisdn));
                                    }
                                });
                            }
                        }
                    }
                };

                Intent requestAuthIntent = new Intent();
                requestAuthIntent.putExtra("imsi", SimUtil.getIMSI());
                // Selects the MO variant of authentication for AuthTransaction. The listener built
                // above receives the result.
                requestAuthIntent.putExtra("extra_requested_auth_type", "MO");

                AuthTransaction authTransaction = new AuthTransaction();
                authTransaction.authenticate(enhancedFeatures.getContext(), requestAuthIntent, authChangedListener);
            }
        } catch (SecurityException e) {
            // Any SecurityException raised in the try block, including one from reading the IMSI,
            // becomes an error callback with code 104.
            ELog.e("security exception at authDeviceByMo " + e.getMessage(), TAG);
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new EnhancedAccountErrorResponse(104, null));
                }
            });
        }
    }

    /**
     * Returns corresponding server URL for specified type.
     */
    public static String getServerUrl(final Context context, String type) {
        return EasySignUpInterface.getUrl(context, type);
    }

    /**
     * Returns corresponding access token of the caller.
     */
    public static String getAccessToken(Context context) {
        return EasySignUpInterface.getAccessToken(context);
    }

    /**
     * Returns corresponding access token of the caller.
     */
    public static String getAccessToken(Context context, String appId) {
        return EasySignUpInterface.getAccessToken(context, appId);
    }

    /**
     * Returns the server environment from ServerInterface, or null when a SecurityException
     * occurs. enhancedFeatures is not involved here, so context must be non-null.
     */
    public static String getServerType(Context context) {
        String serverType = null;
        try {

            // CommonPref is initialised from the application context only when CommonApplication
            // has no context yet. This makes sure it is set up before getServerEnv is read.
            if (CommonApplication.getContext() == null) {
                CommonPref.init(context.getApplicationContext());
            }

            serverType = ServerInterface.getServerEnv();
        } catch (SecurityException ex) {
            ELog.d("Security excepiton in getServerInfo.. " + ex.getMessage(), TAG);
        }

        return serverType;
    }

    /**
     * Returns the shared instance of EnhancedAccountEx, creating it on first use.
     */
    public static synchronized EnhancedAccountEx getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (sInstance == null) {
            sInstance = new EnhancedAccountEx();
        }
        return sInstance;
    }

    /**
     * Writes the static field through an instance method. Any instance sees the new listener, and
     * only the latest one is kept.
     */
    public void addServiceListener(EnhancedAccountServiceListener listener) {
        EnhancedAccountEx.mServiceListener = listener;
    }

    public EnhancedAccountServiceListener getServiceListener() {
        return mServiceListener;
    }

    /**
     * Returns false both when core apps are not authenticated and when a SecurityException is
     * caught, so the two cases cannot be told apart from the result.
     */
    public static boolean isCoreAppsAuthenticated(Context context) {
        boolean ret = false;

        try {
            ret = EasySignUpInterface.isCoreAppsAuthenticated(context);
        } catch (SecurityException ex) {
            ELog.e("security exception at isCoreAppsAuthenticated " + ex.getMessage(), TAG);
        }

        return ret;
    }

    public static boolean isServiceEnabledInCoreApps(Context context) {
        boolean ret = false;

        try {
            // The service ID for the calling package is checked against the current IMSI. A
            // SecurityException from either lookup yields false.
            int serviceId = PackageUtils.getServiceId(context);
            ELog.d("service ID: : " + serviceId, TAG);

            ret = EasySignUpInterface.isSDKServiceEnable(context, SimUtil.getIMSI(), serviceId);
        } catch (SecurityException ex) {
            ELog.e("security exception at isCoreAppsAuthenticated " + ex.getMessage(), TAG);
        }

        return ret;
    }

    /**
     * Only SecurityException is caught, so enhancedFeatures must be non-null. When listener is
     * null, the 104 error is dropped after logging.
     */
    public static void isAuthenticated(EnhancedFeatures enhancedFeatures, String url, final EnhancedAccountAuthInfoListener listener) {
        ELog.i("isAuthenticated", TAG);

        try {
            IsAuthTransaction isAuthTransaction = new IsAuthTransaction(enhancedFeatures.getContext());
            isAuthTransaction.isAuth(url, listener);
        } catch (SecurityException ex) {
            ELog.e("security exception at isRegistered " + ex.getMessage(), TAG);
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
     * Delegates to IsValidTransaction. A caught NullPointerException is only logged, so in that
     * case the listener gets no callback.
     */
    public static void getUserInfo(EnhancedFeatures enhancedFeatures, String url, EnhancedAccountUserListener listener) {
        ELog.i("getUserInfo", TAG);

        try {
            IsValidTransaction isValidTransaction = new IsValidTransaction(enhancedFeatures.getContext());
            isValidTransaction.isValid(url, listener);
        } catch (SecurityException ex) {
            ELog.e("security exception at isValidUser " + ex.getMessage(), TAG);
            final EnhancedAccountUserListener userListener = listener;
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (userListener != null)
                        userListener.onError(new EnhancedAccountErrorResponse(104, null));
                }
            });
        } catch (NullPointerException ex) {
            ELog.e("Getting NPE @ getUserInfo " + ex.getMessage(), TAG);
        }
    }

    /**
     * The guid travels to GetUserTransaction.getUserV2 as the "guid" extra. A NullPointerException
     * ends the call with no log and no callback.
     */
    public static void getPreviousDeviceInfo(EnhancedFeatures enhancedFeatures, String guid, EnhancedAccountPreviousDeviceListener listener) {
        ELog.i("getPreviousDeviceInfo", TAG);

        try {
            Intent intent = new Intent();
            intent.putExtra("guid", guid);

            GetUserTransaction getUserTransaction = new GetUserTransaction(enhancedFeatures.getContext());
            getUserTransaction.getUserV2(intent, listener);
        } catch (SecurityException ex) {
            ELog.e("security exception at isValidUser " + ex.getMessage(), TAG);
            final EnhancedAccountPreviousDeviceListener previousDeviceListener = listener;
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (previousDeviceListener != null)
                        previousDeviceListener.onError(new EnhancedAccountErrorResponse(104, null));
                }
            });
        } catch (NullPointerException ex) {
            // a missing parameter is silently ignored
        }
    }

    /**
     * Synchronous variant that returns a code instead of calling a listener. It returns 100
     * without contacting LoginTransaction when not authenticated, otherwise the code from
     * updateAccessToken, 104 on SecurityException and 109 on NullPointerException (for example, a
     * null enhancedFeatures).
     */
    public static int refreshAccessToken(EnhancedFeatures enhancedFeatures) {
        ELog.i("refreshAccessToken", TAG);
        int errCode;

        try {
            if (!EasySignUpInterface.isAuth(enhancedFeatures.getContext())) {
                errCode = 100;
            } else {
                LoginTransaction loginTransaction = new LoginTransaction(enhancedFeatures.getContext());
                errCode = loginTransaction.updateAccessToken();
            }
        } catch (SecurityException ex) {
            ELog.e("security exception at refreshAccessToken " + ex.getMessage(), TAG);
            errCode = 104;
        } catch (NullPointerException ex) {
            ELog.e("NullPointer exception in refreshAccessToken " + ex.getMessage(), TAG);
            errCode = 109;
        }

        return errCode;
    }

    /**
     * Asynchronous variant: sends an ACTION_LOGIN request carrying the access token stored for the
     * current IMSI, and LoginTransaction reports to the listener. A NullPointerException is only
     * logged, with no callback.
     */
    public static void refreshAccessToken(EnhancedFeatures enhancedFeatures, EnhancedAccountListener listener) {
        ELog.i("refreshAccessToken", TAG);

        try {
            Intent requestIntent = new Intent();
            requestIntent.setAction("com.samsung.android.coreapps.easysignup.ACTION_LOGIN");
            requestIntent.putExtra("accessToken", AccountDBMgr.getAccessToken(SimUtil.getIMSI()));

            LoginTransaction loginTransaction = new LoginTransaction(enhancedFeatures.getContext());
            loginTransaction.login(requestIntent, listener);
        } catch (SecurityException ex) {
            ELog.e("security exception at refreshAccessToken " + ex.getMessage(), TAG);
            final EnhancedAccountListener accountListener = listener;
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (accountListener != null)
                        accountListener.onError(new EnhancedAccountErrorResponse(104, null));
                }
            });
        } catch (NullPointerException ex) {
            ELog.e("NullPointer exception in refreshAccessToken " + ex.getMessage(), TAG);
        }
    }

    /**
     * intent must be non-null. The app ID comes from its AuthRequestFrom extra and falls back to
     * enhancedFeatures.getAppId when that extra is absent.
     */
    public static void register(EnhancedFeatures enhancedFeatures, EnhancedAccount enhancedAccount, Intent intent, EnhancedAccountListener listener) {
        ELog.i("register", TAG);

        final String[] sms_permissions = { "android.permission.SEND_SMS",
                "android.permission.RECEIVE_SMS" };
        String appId = intent.getStringExtra("AuthRequestFrom");
        if (appId == null) {
            appId = enhancedFeatures.getAppId();
        }

        final EnhancedAccountListener accountListener = listener;
        final String authType = intent.getStringExtra("auth_type");

        try {
            // An already registered account reports code 103, the same code authDeviceByMo uses
            // for an existing token, and no join is started.
            if (enhancedAccount.isRegistered()) {
                ELog.i("User already authenticated", TAG);
                if (accountListener != null) {
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            accountListener.onError(new EnhancedAccountErrorResponse(103, null));
                        }
                    });
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    !enhancedFeatures.isAnonymous() &&
                    !CommonFeature.supportCoreAppsJoinAuth(enhancedFeatures.getContext()) &&
                    !"JOIN".equals(authType) &&
                    !PermissionUtils.checkPermission(enhancedFeatures.getContext(), sms_permissions)) {
                // The SMS permission gate applies only when every condition holds: running on API
                // 23 or later, not anonymous, core apps without join-auth support, auth_type other
                // than "JOIN", and checkPermission failing. For example, an anonymous caller or an
                // auth_type of "JOIN" skips the gate and goes straight to the join.
                ELog.i("security exception at register, SMS permissions are missing ", TAG);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        if (accountListener != null) {
                            accountListener.onError(new EnhancedAccountErrorResponse(104, null));
                        }
                    }
                });
            } else {
                // Builds the join request by copying the caller's extras under the same keys.
                // Absent extras are passed on as null, or false for agreeMarketing, while
                // is_anonymous comes from enhancedFeatures rather than from the intent.
                JoinTransaction joinTransaction = new JoinTransaction(enhancedFeatures.getContext());
                Intent requestIntent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
                requestIntent.putExtra("auth_type", authType);
                requestIntent.putExtra("imsi", intent.getStringExtra("imsi"));
                requestIntent.putExtra("agreeMarketing", intent.getBooleanExtra("agreeMarketing", false));
                requestIntent.putExtra("AuthRequestFrom", appId);
                requestIntent.putIntegerArrayListExtra("service_id_list", intent.getIntegerArrayListExtra("service_id_list"));
                // The Parcelable cast selects the putExtra(String, Parcelable) overload for the
                // value returned by getParcelableExtra.
                requestIntent.putExtra("auto_mo_handler", (Parcelable) intent.getParcelableExtra("auto_mo_handler"));
                requestIntent.putExtra("is_anonymous", enhancedFeatures.isAnonymous());
                requestIntent.putExtra("extra_requested_auth_type", intent.getStringExtra("extra_requested_auth_type"));
                requestIntent.putExtra("auth_code", intent.getStringExtra("auth_code"));
                requestIntent.putExtra("extra_guid", intent.getStringExtra("extra_guid"));
                requestIntent.putExtra("extra_sa_duid", intent.getStringExtra("extra_sa_duid"));
                requestIntent.putExtra("extra_requested_msisdn", intent.getStringExtra("extra_requested_msisdn"));

                joinTransaction.join(requestIntent, listener);
            }
        } catch (SecurityException ex) {
            ELog.e("security exception at register " + ex.getMessage(), TAG);
            if (accountListener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        accountListener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    public static void sendMessage(Context context, EnhancedAccountMessageRequest request,
            EnhancedAccountMessageListener listener) {
        // Unlike the other listener methods, this one has no catch, so any exception from
        // SendMessageTransaction reaches the caller.
        new SendMessageTransaction(context).sendMessage(request, listener);
    }

    public static void setActiveUser(EnhancedFeatures enhancedFeatures, EnhancedAccountActivateUserListener listener) {
        ELog.i("setActiveUser", TAG);

        try {
            ActivateUserTransaction activateUserTransaction = new ActivateUserTransaction(enhancedFeatures.getContext());
            // Passing false to setDeactiveUser activates the user. setDeactiveUser below passes
            // true to the same transaction method.
            activateUserTransaction.setDeactiveUser(false, listener);
        } catch (SecurityException ex) {
            ELog.e("security exception at setActiveUser " + ex.getMessage(), TAG);
            final EnhancedAccountActivateUserListener activeUserListener = listener;
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (activeUserListener != null)
                        activeUserListener.onError(new EnhancedAccountErrorResponse(104, null));
                }
            });
        }

    }

    public static void setDeactiveUser(EnhancedFeatures enhancedFeatures, EnhancedAccountActivateUserListener listener) {
        ELog.i("setDeactiveUser", TAG);

        try {
            ActivateUserTransaction activateUserTransaction = new ActivateUserTransaction(enhancedFeatures.getContext());
            activateUserTransaction.setDeactiveUser(true, listener);
        } catch (SecurityException ex) {
            ELog.e("security exception at setDeactiveUser " + ex.getMessage(), TAG);
            final EnhancedAccountActivateUserListener activeUserListener = listener;
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (activeUserListener != null)
                        activeUserListener.onError(new EnhancedAccountErrorResponse(104, null));
                }
            });
        }
    }

    public static boolean getContactSyncAgreement(Context context) {
        // Returned directly from EasySignUpInterface, with no exception handling.
        return EasySignUpInterface.getContactSyncAgreement(context);
    }
}
