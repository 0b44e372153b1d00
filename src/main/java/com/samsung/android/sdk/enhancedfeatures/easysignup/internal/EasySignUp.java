/*
 * Initializes the library and, when the current SIM's IMSI is already authenticated, sends an
 * update request if the stored app version code differs from the running one. init first hands the
 * context to EasySignUpLib, then calls checkAppUpdated. That method reads the IMSI, checks auth
 * and a stored preference, and starts an UpdateTransaction with a listener that only logs.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.UpdateTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;

public class EasySignUp {
    private static final String TAG = "EasySignUp";

    public EasySignUp() {
    }

    public static void init(Context context) {
        EasySignUpLib.init(context);
        checkAppUpdated(context);
    }

    /**
     * Sends an update request when the app version differs from the last stored one.
     */
    private static void checkAppUpdated(final Context context) {
        String imsi = SimUtil.getIMSI();
        // Short-circuit: the preference is read only when the IMSI is authenticated. A missing
        // preference reads as Integer.MIN_VALUE, so with a current version code of 121 both a
        // stored 120 and no stored value send an update. Nothing in this method writes
        // "updated_app_version".
        if (EasySignUpInterface.isAuth(context, imsi) &&
            CommonPref.getInt("updated_app_version", Integer.valueOf(Integer.MIN_VALUE))
                != PackageUtils.getAppVersionCode()) {

            ELog.i("App version changed." , TAG);
                // Only a SecurityException from building or running the transaction is caught. The
                // IMSI read and the auth check sit outside the try, and any other exception
                // reaches init's caller.
                try {
                    Intent itt = new Intent();
                    itt.putExtra(Constant.EXTRA_IMSI, imsi);

                    // Both listener callbacks only log, so a failed update is not retried here.
                    new UpdateTransaction(context).update(itt, new EnhancedAccountListener() {

                        @Override
                        public void onError(EnhancedAccountErrorResponse errValue) {
                            ELog.d("checkAppUpdated. updateGCMID failed", TAG);
                        }

                        @Override
                        public void onSuccess(EnhancedAccountResponseInfo respValue) {
                            ELog.d("checkAppUpdated. updateGCMID succeeded", TAG);
                        }
                    });

                } catch (SecurityException e) {
                    SDKLog.e("security exception at checkAppUpdated " + e.getMessage(), TAG);
                }
        }
    }
}
