/*
 * Passes a received GCM push to EnhancedFeatures, but only after PermissionUtils reports the
 * phone-state permission as granted. The grant callback first initialises the feature set through
 * EFController, then processes the push using the receiver's own context and intent. On denial a
 * long toast is shown instead and the push is not processed.
 */
package com.android.incallui.coreapps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.incallui.InCallApp;
import com.android.incallui.coreapps.EFController;
import com.android.incallui.coreapps.eftools.PermissionInterface;
import com.android.incallui.coreapps.eftools.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d("SDKTestApp", "App GcmReceiver on receive");
        String[] permissions;

        permissions = new String[]{
                "android.permission.READ_PHONE_STATE",
        };

        // The callback closes over the final context and intent parameters, so the grant path
        // forwards the same push this receiver was called with.
        PermissionInterface permissionInterface = new PermissionInterface() {

            @Override
            public void onPermissionGranted() {
                try {
                    EFController.initEnhancedFeatures();
                    EnhancedFeatures enhancedFeatures = EnhancedFeatures
                            .getInstance(InCallApp.getInstance()
                                    .getApplicationContext());
                    if (enhancedFeatures != null) {
                        // push type 1: GCM
                        enhancedFeatures.processReceivedPush(context, intent, 1);
                    }
                } catch (Exception e) {
                    // Any failure during init or push processing is printed and swallowed here, so
                    // it does not propagate out of the callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onPermissionDenied() {
                Toast.makeText(
                        EFController.getContext(),
                        "Some permissions are missing...",
                        Toast.LENGTH_LONG).show();
            }

        };

        PermissionUtils.permissionRequest(
                EFController.getContext(),
                permissions, permissionInterface);

    }
}
