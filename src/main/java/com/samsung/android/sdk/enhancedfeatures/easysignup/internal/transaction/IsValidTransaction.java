/*
 * Checks that the SIM in the device is authenticated, then asks the user manager whether msisdn is
 * valid, with this object as the callback; the number queried need not be the device's own.
 * onResponse builds an EnhancedAccountUserResponse from the reply: its status, its services and
 * packages, and one Child per child device with that device's services. A failed check reports its
 * non-zero code through notifyError and sends nothing.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountUserListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountUserResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpUserManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.ChildCondition;
import com.samsung.android.sdk.ssf.account.io.IsValidResponse;
import com.samsung.android.sdk.ssf.account.io.PackageInfo;
import com.samsung.android.sdk.ssf.account.io.ServiceCondition;

import java.util.ArrayList;

/**
 * Asks whether a number is a registered user, and with which services and devices.
 */
public class IsValidTransaction extends BaseTransaction implements TokenValue {
    private static final String TAG = "IsValidTransaction";
    private static final int TOKEN_IS_VALID = 190;
    private EnhancedAccountUserListener mListener;

    public IsValidTransaction(Context context) {
        super(context);
    }

    public void isValid(String msisdn, EnhancedAccountUserListener listener) {
        mListener = listener;
        int error = checkAuthentication(SimUtil.getIMSI());
        if (error != 0) {
            notifyError(mListener, error);
            return;
        }
        new EasySignUpUserManager().isValid(msisdn, TOKEN_IS_VALID, this);
    }

    /**
     * Used for the top-level services and for those of each child; a null array gives an empty
     * list, never null.
     */
    private static ArrayList<EnhancedAccountUserResponse.ServiceInfo> toServices(ServiceCondition[] svc) {
        ArrayList<EnhancedAccountUserResponse.ServiceInfo> services = new ArrayList<>();
        if (svc != null) {
            for (ServiceCondition condition : svc) {
                services.add(new EnhancedAccountUserResponse.ServiceInfo(condition.getServiceId(), condition.getcondition()));
            }
        }
        return services;
    }

    /**
     * Used for both the esu package and the app package; a missing package stays null in the
     * response rather than becoming an empty object.
     */
    private static EnhancedAccountUserResponse.PackageInfo toPackage(PackageInfo pkg) {
        return pkg == null ? null : new EnhancedAccountUserResponse.PackageInfo(pkg.getAppid(), pkg.getAppVersionCode());
    }

    @Override
    public void onResponse(int token, Object response, SsfResult result, Object userData) {
        // Only HTTP 200 with an IsValidResponse succeeds; a 200 carrying any other object, or any
        // other status, reaches notifyError with result.resultCode.
        if (200 == result.httpStatusCode && response instanceof IsValidResponse) {
            IsValidResponse valid = (IsValidResponse) response;
            ArrayList<EnhancedAccountUserResponse.Child> children = new ArrayList<>();
            // A null child array leaves the children list empty, and the response is still
            // delivered.
            if (valid.getChild() != null) {
                for (ChildCondition child : valid.getChild()) {
                    children.add(new EnhancedAccountUserResponse.Child(child.getDuid(), child.getDeviceIdx(),
                            toServices(child.getSvc()), child.getDeviceTypeValue()));
                }
            }
            mListener.onSuccess(new EnhancedAccountUserResponse(valid.getSt(), valid.getStatusDescription(),
                    valid.getDeviceTypeValue(), toServices(valid.getSvc()), children, toPackage(valid.getEsuPkg()),
                    toPackage(valid.getPkg())));
        } else {
            ELog.logErrorResponse(result, TAG);
            notifyError(mListener, result.resultCode);
        }
    }
}
