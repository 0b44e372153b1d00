/*
 * Handles two broadcasts. A registration broadcast first resets profile-sharing status on
 * CoreAppsManager, then registers or deregisters according to an int extra. A service broadcast
 * stores its package_name extra in AgifManager. Other actions are ignored.
 */
package com.android.incallui.coreapps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.incallui.Log;
import com.android.incallui.agif.AgifManager;
import com.android.incallui.coreapps.CoreAppsManager;

public class AgifReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "Agifflow-AgifReceiver";
    private static final String INTENT_COREAPPS_RSERVICE =
            "com.samsung.android.coreapps.rshare.RShareService";
    private static final String ACTION_AGIF_CALL_REGISTRATION =
            "com.android.contacts.action.ACTION_AGIF_CALL_REGISTRATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(LOG_TAG, "onReceive action = " + intent.getAction(), true);

        if (action.equals(ACTION_AGIF_CALL_REGISTRATION)) {
            // A missing extra reads as -1, which matches neither branch below, so only the
            // profile-sharing reset runs.
            int registration = intent.getIntExtra("agif_call_registration", -1);
            Log.i(LOG_TAG, "registration = " + registration, true);

            // The reset runs on every registration broadcast, before either branch, so both start
            // from a cleared sharing status.
            CoreAppsManager.getInstance().resetProfileSharingStatus();
            if (registration == 1) {
                CoreAppsManager.getInstance().tryRegisterWithSyncEnableState(false);
            } else if (registration == 0) {
                CoreAppsManager.getInstance().tryDeregister();
            }
        } else if (action.equals(INTENT_COREAPPS_RSERVICE)) {
            AgifManager.getInstance().setAgifPackageName(intent.getStringExtra("package_name"));
        }
    }

}
