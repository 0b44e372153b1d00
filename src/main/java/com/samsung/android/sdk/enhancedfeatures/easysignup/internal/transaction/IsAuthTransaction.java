/*
 * Asks the server whether this device is authenticated for account recovery and reports the
 * outcome to an EnhancedAccountAuthInfoListener. isAuth resets the per-call fields, checks the
 * listener, the stored device id and the SIM IMSI list, then takes either the phone path or the
 * no-phone path. The phone path sends one request per IMSI, and onResponse moves on to the next
 * IMSI while the server does not report authentication. On success, handleSuccessResponse stores
 * the device id, configures the SSF client for that IMSI, and builds the msisdn and service-id
 * result for the listener. The fields are shared state between isAuth and the asynchronous
 * onResponse callback, so a new isAuth call overwrites a search already in progress.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAuthInfoListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountRegisteredServiceInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountServiceInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.IsAuthenticatedErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpAuthManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AuthResponse;
import com.samsung.android.sdk.ssf.account.io.IsAuthRequest;

import java.util.ArrayList;

/**
 * The object passes itself as the callback to EasySignUpAuthManager.isAuth, and the token it sends
 * back in onResponse picks the reply branch.
 */
public class IsAuthTransaction extends BaseTransaction implements TokenValue {

    private final String TAG = "IsAuthTransaction";
    /**
     * Both ids are read once at construction: index 1 is used by the phone path and index 3 by the
     * no-phone path.
     */
    private String mDeviceId1;
    private String mDeviceId3;
    /**
     * mImsiList and mImsiIndex form a cursor over the SIMs; onResponse advances the index after
     * each unauthenticated reply.
     */
    private ArrayList<String> mImsiList;
    private int mImsiIndex;
    /**
     * Holds the IMSI of the request in flight; handleSuccessResponse uses it to look up the
     * SsfClient.
     */
    private String mImsi;
    private EnhancedAccountAuthInfoListener mListener;
    private String mGuid;
    private static final String COREAPPS_AGENT_APP_ID = "3z5w443l4l";
    /**
     * Stays null when a success carries neither an msisdn nor service data, and the listener then
     * receives null.
     */
    private EnhancedAccountRegisteredServiceInfo mSuccessResponse;

    public IsAuthTransaction(Context context) {
        super(context);
        mDeviceId1 = DeviceUtils.getDeviceId(1);
        mDeviceId3 = DeviceUtils.getDeviceId(3);
    }

    /**
     * Sends a single request with a fixed IMSI and mDeviceId3 under TOKEN_IS_AUTH_NO_PHONE, so no
     * retry follows. A false return from the manager is reported as 12003.
     */
    private void doIsAuthNoPhoneType() {
        // make imsi for SSF
        mImsi = "0000000000000000";

        IsAuthRequest isAuthRequest = new IsAuthRequest();
        isAuthRequest.setImsi(mImsi);
        isAuthRequest.setType("recovery");
        isAuthRequest.setDeviceId(mDeviceId3);
        isAuthRequest.setGuid(mGuid);

        EasySignUpAuthManager token = new EasySignUpAuthManager();
        boolean isSuccess = token.isAuth(isAuthRequest, TOKEN_IS_AUTH_NO_PHONE, IsAuthTransaction.this);
        if (!isSuccess) {
            ELog.e("isAuth : serverURL is missing in isAuthenticated()", TAG);
            notifyError(mListener, 12003);
        }
    }

    /**
     * Requires mImsiList to be non-null and mImsiIndex to be below its size. An empty entry ends
     * the whole search with 101 instead of skipping to the next SIM.
     */
    private void doIsAuthPhoneType() {
        mImsi = mImsiList.get(mImsiIndex);

        if (TextUtils.isEmpty(mImsi)) {
            ELog.e("IsAuthState. enter. imsi is not available", TAG);
            notifyError(mListener, 101);
            return;
        }

        IsAuthRequest isAuthRequest = new IsAuthRequest();
        isAuthRequest.setImsi(mImsi);
        isAuthRequest.setType("recovery");
        isAuthRequest.setDeviceId(mDeviceId1);
        isAuthRequest.setGuid(mGuid);

        EasySignUpAuthManager token = new EasySignUpAuthManager();
        // TOKEN_IS_AUTH routes the reply to the per-SIM retry logic in onResponse.
        boolean isSuccess = token.isAuth(isAuthRequest, TOKEN_IS_AUTH, IsAuthTransaction.this);
        if (!isSuccess) {
            ELog.e("isAuth : serverURL is missing in isAuthenticated()", TAG);
            notifyError(mListener, 12003);
        }
    }

    /**
     * Returns detail information of a given service id. Ids below 5 are resolved locally,
     * others from the installed app that provides the service.
     *
     * @param id service id.
     * @return detail information of the service id, or null if the service is not found.
     */
    public EnhancedAccountServiceInfo getServiceInfo(int id) {
        EnhancedAccountServiceInfo serviceInfo = null;
        // Ids below 5, including negative ids, never consult installed packages.
        if (id < 5) {
            serviceInfo = getFromLocalInfo(id);
        } else {
            // The name and icon are read from the providing app's own resources, so either may
            // come from that app's values.
            ApplicationInfo appInfo = PackageUtils.getSDKServiceAppInfo(id);
            if (appInfo != null) {
                String name = PackageUtils.readString(appInfo, "coreapps_service_name");
                Drawable icon = PackageUtils.readDrawable(appInfo, "coreapps_service_icon");
                serviceInfo = new EnhancedAccountServiceInfo(id, name, icon);
            } else {
                ELog.d("I am not able to find this service in your device.", TAG);
            }
        }
        return serviceInfo;
    }

    private EnhancedAccountServiceInfo getFromLocalInfo(int id) {
        EnhancedAccountServiceInfo serviceInfo = null;
        switch (id) {
            case 0:
                serviceInfo = new EnhancedAccountServiceInfo(0,
                        mContext.getResources().getString(R.string.profile_sharing),
                        mContext.getResources().getDrawable(R.drawable.efsdk_enhanced_features_01_profile_sharing));
                break;
            case 1:
                serviceInfo = new EnhancedAccountServiceInfo(1,
                        mContext.getResources().getString(R.string.enhanced_messaging),
                        mContext.getResources().getDrawable(R.drawable.efsdk_popup_features_03_messaging_sharing));
                break;
            case 2:
                serviceInfo = new EnhancedAccountServiceInfo(2,
                        mContext.getResources().getString(R.string.simple_sharing),
                        mContext.getResources().getDrawable(R.drawable.efsdk_enhanced_features_02_simple_sharing));
                break;
            default:
                // Ids 3 and 4, and any negative id, fall through here: for example, id 4 gives the
                // name "4" and no icon.
                serviceInfo = new EnhancedAccountServiceInfo(id, id + "", null);
        }
        return serviceInfo;
    }

    /**
     * The per-call fields are reset before the null-listener check, so a rejected call still
     * clears any earlier result. The checks run in order: listener, stored device id (107), IMSI
     * read (104 on SecurityException), and non-empty IMSI list (101).
     */
    public void isAuth(String guid, EnhancedAccountAuthInfoListener listener) {
        mListener = listener;
        mImsi = null;
        mSuccessResponse = null;
        mImsiIndex = 0;
        mGuid = guid;

        if (mListener == null) {
            ELog.e("Listener was null", TAG);
            return;
        }

        // A device id must already be stored; on success, handleSuccessResponse replaces it.
        if (TextUtils.isEmpty(CommonPref.getDeviceId())) {
            ELog.w("device id is not ready", TAG);
            notifyError(mListener, 107);
            return;
        }

        try {
            mImsiList = SimUtil.getImsiList(mContext);
        } catch (SecurityException e) {
            ELog.d("Security exception: " + e.getMessage(), TAG);
            notifyError(mListener, 104);
            return;
        }
        if (mImsiList == null || mImsiList.isEmpty()) {
            ELog.d("Don't have any sim...", TAG);
            notifyError(mListener, 101);
        } else {
            // The no-phone path also needs a non-empty IMSI list here, even though its request
            // does not use the list.
            if (DeviceUtils.isPhoneType(mContext)) {
                doIsAuthPhoneType();
            } else {
                doIsAuthNoPhoneType();
            }
        }
    }

    @Override
    public void onResponse(int requestToken, Object data, SsfResult ssfResult, Object extra) {
        int httpStatusCode = ssfResult.httpStatusCode;
        // The result code is only forwarded when the HTTP status is not 200.
        int errorCode = ssfResult.resultCode;

        if (200 == httpStatusCode) {
            if (data != null && data instanceof AuthResponse) {
                switch (requestToken) {
                    case TOKEN_IS_AUTH_NO_PHONE:
                        AuthResponse authResponse = (AuthResponse) data;
                        ELog.d("AuthResponse: (NoPhoneType) " + authResponse, TAG);
                        if (authResponse.getAuthStatus() == 1) {
                            handleSuccessResponse(authResponse, mDeviceId3, mImsi);
                        } else {
                            // The no-phone failure reports the bare code 100 without an MO/MT
                            // type.
                            notifyError(mListener, 100);
                        }
                        break;
                    case TOKEN_IS_AUTH:
                        authResponse = (AuthResponse) data;
                        ELog.d("AuthResponse: " + authResponse, TAG);
                        if (authResponse.getAuthStatus() == 1) {
                            handleSuccessResponse(authResponse, mDeviceId1, mImsi);
                        } else {
                            // try the next SIM before reporting failure
                            mImsiIndex++;
                            if (mImsiIndex < mImsiList.size()) {
                                doIsAuthPhoneType();
                                break;
                            }
                            ELog.d("Device was not authenticated.", TAG);
                            AuthResponse.AuthInfo authInfo = authResponse.getAuthInfo();
                            String authType = null;
                            // The auth type of the last failed reply is MT when it has no MO auth
                            // info, otherwise MO.
                            if(authInfo.getMoAuth() == null) {
                                authType = "MT";
                            } else {
                                authType = "MO";
                            }
                            
                            IsAuthenticatedErrorResponse mtOrMoInfo = new IsAuthenticatedErrorResponse(100, null, authType);
                            notifyError(mListener, mtOrMoInfo);
                        }
                        break;
                    default:
                        ELog.d("Got wrong token: " + requestToken, TAG);
                        break;
                }
            } else {
                ELog.i("get OK but no response", TAG);
                // A 200 status without an AuthResponse body is reported as 11000.
                notifyError(mListener, 11000);
            }
        } else {
            ELog.logErrorResponse(ssfResult, TAG);
            notifyError(mListener, errorCode);
        }
    }

    /**
     * For the device types "01", "02" or "03", the first two characters of the device id are
     * replaced: for example, type "02" and id "01ABC" give "02ABC". Any other type leaves the id
     * unchanged.
     */
    private void handleSuccessResponse(AuthResponse authResponse, String deviceId, String imsi) {

        String typeString = authResponse.getDeviceTypeValue();
        if ("01".equals(typeString)
                || "02".equals(typeString)
                || "03".equals(typeString)) {
            ELog.e("deviceid :" + typeString + "." + deviceId, TAG);
            deviceId = typeString + deviceId.substring(2);
        }

        CommonPref.setDeviceId(deviceId);

        // The SsfClient is chosen by the IMSI that succeeded. When it has no server yet, the DP
        // and SA servers are filled in before the device id is set.
        SsfClient ssfclient = CommonApplication.getSsfClient(imsi);
        if (ssfclient != null) {
            if (TextUtils.isEmpty(ssfclient.getServer())) {
                ssfclient.setServer(ServerInterface.getDPServer());
                ssfclient.setSAServer(ServerInterface.getSAServer());
            }
            ssfclient.setDeviceId(deviceId);
        }

        String msisdn = null;

        // Only the first 2FA entry with status 1 supplies the msisdn, and later entries are
        // ignored.
        AuthResponse.TwoFAAuth[] twofaList = authResponse.getTwofaAuth();
        if (twofaList != null && twofaList.length != 0) {
            for (AuthResponse.TwoFAAuth auth : twofaList) {
                if (auth.getStatus() == 1) {
                    msisdn = auth.getMsisdn();
                    break;
                }
            }
        }
        ELog.d("msisdn: " + msisdn, TAG);

        ArrayList<Integer> list = null;
        AuthResponse.AppStatus[] appStatus = authResponse.getAppStatus();

        // The list stays null when appStatus is absent or empty, but becomes an empty list when
        // appStatus exists and nothing qualifies. The check below depends on that difference.
        if (appStatus != null && appStatus.length > 0) {
            list = new ArrayList<Integer>();
            for (AuthResponse.AppStatus as : appStatus) {
                AuthResponse.Services[] servicesList = as.getServices();
                if (servicesList != null && servicesList.length > 0) {
                    for (AuthResponse.Services services : servicesList) {
                        // Example: sid 2 with status 1 from another app is skipped, while sid 7
                        // with status 2 from any app is added. The same sid reported by several
                        // apps is added once per app.
                        if (services.getStatus() == 1 || services.getStatus() == 2) {
                            // ids below 5 only count when reported by the coreapps agent
                            if (services.getSid() < 5) {
                                if (COREAPPS_AGENT_APP_ID.equals(as.getAppid())) {
                                    list.add(services.getSid());
                                }
                            } else {
                                list.add(services.getSid());
                            }
                        }
                    } // for : services
                } // if : services
            } // for : appStatus
        } // if : appStatus

        String authType;

        AuthResponse.AuthInfo authInfo = authResponse.getAuthInfo();

        // The type is MO when MO auth info exists; otherwise it is 2FA if an msisdn was found,
        // else MT.
        if(authInfo.getMoAuth() == null) {
            authType = "MT";
            if(msisdn != null) {
                authType = "2FA";
            }
        } else {
            authType = "MO";
        }

        // An empty but non-null list still produces a response object, and only the absence of
        // both values yields null.
        if (msisdn == null && list == null) {
            mSuccessResponse = null;
        } else {
            mSuccessResponse = new EnhancedAccountRegisteredServiceInfo(msisdn, list, authType);
        }
        notifySucces();
    }

    /**
     * Delivers mSuccessResponse, which may be null, through the listener's onSuccess.
     */
    private void notifySucces() {
        if (mListener != null) {
            mListener.onSuccess(mSuccessResponse);
        } else {
            ELog.d("Listener was null", TAG);
        }
    }
}
