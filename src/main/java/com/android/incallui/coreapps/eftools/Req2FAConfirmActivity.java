/*
 * Screen for answering a two-factor authentication request: it shows the model number and auth
 * code from the launching intent and sends a confirm or a refuse for that code through
 * EFController's enhanced account. Sample2FAPushListener.onAuthRequest starts it and fills the
 * "mn" and "authCode" extras. On creation it requests READ_PHONE_STATE and closes itself if that
 * is denied. Each button's listener finishes the screen on success and, on error, shows a toast
 * and leaves the screen open so the user can press again.
 */
package com.android.incallui.coreapps.eftools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.incallui.R;
import com.android.incallui.coreapps.EFController;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccount2FAAuthConfirmListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccount2FAConfirmInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;

public class Req2FAConfirmActivity extends Activity {
    Button confirm2FA;
    Button refuse2FA;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_2fa_layout);
        // The request runs before the views are filled; the grant callback is empty, and a denial
        // arrives as a main-thread message, so it can finish the screen only after onCreate has
        // returned.
        checkPermission();
        Intent i = getIntent();
        // final because both button listeners capture it; if the extra is absent the value is null
        // and that null is what gets sent.
        final String authcode = i.getStringExtra("authCode");
        String modelnumber = i.getStringExtra("mn");
        ((TextView) findViewById(R.id.modelnumber)).setText(modelnumber);
        ((TextView) findViewById(R.id.req2facode)).setText(authcode);
        // Used only by refuse2FA; confirm2FA needs the separate listener type below because it
        // reports an EnhancedAccount2FAConfirmInfo.
        final EnhancedAccountListener listener = new EnhancedAccountListener() {
            public void onSuccess(EnhancedAccountResponseInfo enhancedAccountResponseInfo) {
                Toast.makeText(Req2FAConfirmActivity.this.getApplicationContext(), "2FA cc & mobile number send to server success.", Toast.LENGTH_LONG).show();
                Req2FAConfirmActivity.this.finish();
            }

            public void onError(EnhancedAccountErrorResponse error) {
                Toast.makeText(Req2FAConfirmActivity.this.getApplicationContext(), "Retry...\nError: " + EFController.getErrorMessage(error.getErrorCode()), Toast.LENGTH_LONG).show();
            }
        };
        final EnhancedAccount2FAAuthConfirmListener tfa_listener = new EnhancedAccount2FAAuthConfirmListener() {
            public void onSuccess(EnhancedAccount2FAConfirmInfo enhancedAccount2FAConfirmInfo) {
                // The toast shows the returned duid and device index before the screen closes.
                Toast.makeText(Req2FAConfirmActivity.this.getApplicationContext(), "Success:: duid: " + enhancedAccount2FAConfirmInfo.getDuid() + "  device_idx: " + enhancedAccount2FAConfirmInfo.getDeviceIndex(), Toast.LENGTH_LONG).show();
                Req2FAConfirmActivity.this.finish();
            }

            public void onError(EnhancedAccountErrorResponse error) {
                Toast.makeText(Req2FAConfirmActivity.this.getApplicationContext(), "Retry...\nError: " + EFController.getErrorMessage(error.getErrorCode()), Toast.LENGTH_LONG).show();
            }
        };
        this.confirm2FA = (Button) findViewById(R.id.confirm2fa);
        this.confirm2FA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no enhanced account available the click does nothing and gives no feedback.
                if (EFController.getEnhancedAccount() != null) {
                    EFController.getEnhancedAccount().confirm2FA(authcode, true, tfa_listener);
                }
            }
        });
        this.refuse2FA = (Button) findViewById(R.id.refuse2fa);
        this.refuse2FA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (EFController.getEnhancedAccount() != null) {
                    EFController.getEnhancedAccount().refuse2FA(authcode, listener);
                }
            }
        });
    }

    private void checkPermission() {
        // Uses the shared permission flow with the application context; if no in-call activity
        // exists, that flow starts PermissionActivity in a new task.
        PermissionUtils.permissionRequest(getApplicationContext(), new String[]{"android.permission.READ_PHONE_STATE"}, new PermissionInterface() {
            public void onPermissionGranted() {
            }

            public void onPermissionDenied() {
                Toast.makeText(Req2FAConfirmActivity.this.getApplicationContext(), "Some permissions are missing...", Toast.LENGTH_LONG).show();
                Req2FAConfirmActivity.this.finish();
            }
        });
    }
}
