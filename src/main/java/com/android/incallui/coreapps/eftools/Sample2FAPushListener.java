/*
 * Receives two-factor push events from the enhanced features SDK and turns them into UI. An auth
 * request opens Req2FAConfirmActivity, and the cancel and message events show toasts from the
 * application context. On an auth confirmation with result 1 it asks for READ_PHONE_STATE and,
 * once that is granted, calls register2FA on EFController's enhanced account.
 */
package com.android.incallui.coreapps.eftools;

import android.content.Intent;
import android.widget.Toast;

import com.android.incallui.InCallApp;
import com.android.incallui.coreapps.EFController;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountPushListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FAConfirmInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FARequestInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountNewMessage;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;

public class Sample2FAPushListener implements EnhancedAccountPushListener {
    public void onAuthRequest(EnhancedAccount2FARequestInfo enhancedAccount2FARequestInfo) {
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required; the extra
        // keys must match the ones Req2FAConfirmActivity reads.
        Intent i = new Intent(InCallApp.getInstance().getApplicationContext(), Req2FAConfirmActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("mn", enhancedAccount2FARequestInfo.getModelNumber());
        i.putExtra("authCode", enhancedAccount2FARequestInfo.getAuthCode());
        InCallApp.getInstance().getApplicationContext().startActivity(i);
    }

    public void onAuthConfirm(EnhancedAccount2FAConfirmInfo enhancedAccountConfirmInfo) {
        // The status toast shows for every result, including ones that lead to no registration.
        Toast.makeText(InCallApp.getInstance().getApplicationContext(), "auth status " + enhancedAccountConfirmInfo.getAuthResult(), Toast.LENGTH_SHORT).show();
        final EnhancedAccountListener listener = new EnhancedAccountListener() {
            public void onSuccess(EnhancedAccountResponseInfo enhancedAccountResponseInfo) {
                Toast.makeText(InCallApp.getInstance().getApplicationContext(), "Verification completed. 2FA cc & mobile number send to server success.", Toast.LENGTH_LONG).show();
            }

            public void onError(EnhancedAccountErrorResponse error) {
                Toast.makeText(InCallApp.getInstance().getApplicationContext(), "Retry...\nError: " + EFController.getErrorMessage(error.getErrorCode()), Toast.LENGTH_LONG).show();
            }
        };
        // Only a result of exactly 1 continues to registration; any other value stops after the
        // toast.
        if (enhancedAccountConfirmInfo.getAuthResult() == 1) {
            // If the permission is already held or cached, onPermissionGranted runs synchronously
            // inside this call; otherwise it arrives later as a handler message, and a denial ends
            // with no registration.
            PermissionUtils.permissionRequest(InCallApp.getInstance().getApplicationContext(), new String[]{"android.permission.READ_PHONE_STATE"}, new PermissionInterface() {
                public void onPermissionGranted() {
                    if (EFController.getEnhancedAccount() != null) {
                        // The outcome is reported only by toast; no retry happens here.
                        EFController.getEnhancedAccount().register2FA(1, listener);
                    }
                }

                public void onPermissionDenied() {
                }
            });
        }
    }

    public void onCancelAuthRequest(EnhancedAccount2FARequestInfo enhancedAccount2FARequestInfo) {
        Toast.makeText(InCallApp.getInstance().getApplicationContext(), "2FA request was cancel for  " + enhancedAccount2FARequestInfo.getModelNumber(), Toast.LENGTH_LONG).show();
    }

    public void onDeleteAuth(EnhancedAccount2FARequestInfo enhancedAccount2FARequestInfo) {
    }

    public void onMessageReceived(EnhancedAccountNewMessage msg) {
        // The message appears through its string conversion.
        Toast.makeText(InCallApp.getInstance().getApplicationContext(), "Got new message: " + msg, Toast.LENGTH_LONG).show();
    }
}
