/*
 * Mirrors the GCM receiver for SPP pushes. It asks PermissionUtils for the phone-state permission;
 * once that is granted, it initialises EFController's enhanced features and passes the received
 * intent to EnhancedFeatures with the SPP push type. Both the permission request and the denial
 * toast use the application context from InCallApp rather than EFController's context. A denied
 * permission only shows a long toast, and the push is dropped.
 */
package com.android.incallui.coreapps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.incallui.InCallApp;
import com.android.incallui.Log;
import com.android.incallui.coreapps.EFController;
import com.android.incallui.coreapps.eftools.PermissionInterface;
import com.android.incallui.coreapps.eftools.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;

public class SppReceiver extends BroadcastReceiver {

    private final static String LOG_TAG = "SppReceiver";
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i(LOG_TAG, "App SppReceiver on receive", true);
        String[] permissions;

        permissions = new String[]{
                "android.permission.READ_PHONE_STATE",
        };

        // The anonymous callback closes over the context and intent parameters, which is why both
        // are declared final.
        PermissionInterface permissionInterface = new PermissionInterface() {

            @Override
            public void onPermissionGranted() {

                try {
                    EFController.initEnhancedFeatures();
                    EnhancedFeatures enhancedFeatures = EnhancedFeatures
                            .getInstance(InCallApp.getInstance()
                                    .getApplicationContext());
                    if (enhancedFeatures != null) {
                        // push type 0: SPP
                        enhancedFeatures.processReceivedPush(context, intent, 0);
                    }
                } catch (Exception e) {
                    // Exceptions from init or push processing are printed and dropped, which
                    // leaves the push unhandled.
                    e.printStackTrace();
                }
            }

            @Override
            public void onPermissionDenied() {
                Toast.makeText(
                        InCallApp.getInstance().getApplicationContext(),
                        "Some permissions are missing...",
                        Toast.LENGTH_LONG).show();
            }

        };

        PermissionUtils.permissionRequest(
                InCallApp.getInstance().getApplicationContext(),
                permissions, permissionInterface);

    }
}
