/*
 * Reads the device's IMSI, checks its authentication and asks the auth manager for the app info of
 * guid, with this object as the callback. Failure can be reported in two ways before any reply:
 * the check's non-zero code, or -1 when the manager's getAppInfo returns false. onResponse turns
 * the reply's devices, apps and services into the listener's EnhancedAccountAppInfo, and it calls
 * toAppInfo once for each app.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAppInfoListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountAppInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpAuthManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.GetAppRespInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fetches the devices of the account that the session id (guid) names, with the apps and
 * services on each.
 */
public class GetAppInfoTransaction extends BaseTransaction implements TokenValue {
    private static final String TAG = "GetAppInfoTransaction";
    private static final int TOKEN_GET_APP_INFO = 200;
    private EnhancedAccountAppInfoListener mListener;

    public GetAppInfoTransaction(Context context) {
        super(context);
    }

    public void getAppInfo(String guid, EnhancedAccountAppInfoListener listener) {
        mListener = listener;
        String imsi = SimUtil.getIMSI();
        int error = checkAuthentication(imsi);
        if (error != 0) {
            notifyError(mListener, error);
        } else if (!new EasySignUpAuthManager().getAppInfo(imsi, guid, TOKEN_GET_APP_INFO, this)) {
            notifyError(mListener, -1);
        }
    }

    /**
     * Maps one server app to the public type and never returns null itself: a null service array
     * or resources array becomes an empty list, and a null pkg becomes a null PkgInfo. For
     * example, an app with svc null, resources {"a","b"} and pkg null gives AppInfo(appid, [],
     * ["a","b"], null).
     */
    private static EnhancedAccountAppInfo.AppInfo toAppInfo(GetAppRespInfo.App app) {
        ArrayList<EnhancedAccountAppInfo.ServiceInfo> services = new ArrayList<>();
        if (app.svc != null) {
            for (GetAppRespInfo.Service service : app.svc) {
                services.add(new EnhancedAccountAppInfo.ServiceInfo(service.sid, service.status));
            }
        }
        // The array is copied into a new ArrayList, so the result can grow and later changes to
        // app.resources do not reach it.
        ArrayList<String> resources = app.resources == null ? new ArrayList<String>()
                : new ArrayList<>(Arrays.asList(app.resources));
        EnhancedAccountAppInfo.PkgInfo pkg = app.pkg == null ? null
                : new EnhancedAccountAppInfo.PkgInfo(app.pkg.pv, app.pkg.vc, app.pkg.os, app.pkg.ov);
        return new EnhancedAccountAppInfo.AppInfo(app.appid, services, resources, pkg);
    }

    @Override
    public void onResponse(int token, Object response, SsfResult result, Object userData) {
        // Both tests must pass: a 200 whose response is not a GetAppRespInfo is treated as an
        // error with result.resultCode.
        if (200 == result.httpStatusCode && response instanceof GetAppRespInfo) {
            ArrayList<EnhancedAccountAppInfo.DeviceInfo> devices = new ArrayList<>();
            GetAppRespInfo info = (GetAppRespInfo) response;
            // A null device list, or a device with null apps, still succeeds, and an empty list
            // takes its place.
            if (info.devices != null) {
                for (GetAppRespInfo.Device device : info.devices) {
                    ArrayList<EnhancedAccountAppInfo.AppInfo> apps = new ArrayList<>();
                    if (device.apps != null) {
                        for (GetAppRespInfo.App app : device.apps) {
                            apps.add(toAppInfo(app));
                        }
                    }
                    devices.add(new EnhancedAccountAppInfo.DeviceInfo(device.duid, device.status,
                            device.device_type_value, device.model_number, device.device_idx, apps));
                }
            }
            mListener.onSuccess(new EnhancedAccountAppInfo(devices));
        } else {
            ELog.logErrorResponse(result, TAG);
            notifyError(mListener, result.resultCode);
        }
    }
}
