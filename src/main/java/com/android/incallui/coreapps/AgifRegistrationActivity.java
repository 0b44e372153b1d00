/*
 * Shows a wait dialog, asks CoreAppsManager to register or deregister according to an int extra,
 * and finishes with RESULT_OK once a listener callback arrives or once no request is needed. Every
 * result intent carries the current Agif enable state read from EFController, whether the callback
 * reported success or an error, so the caller reads the outcome from that value. The registration
 * listener is added in onCreate and removed in onDestroy, which also dismisses the dialog.
 */
package com.android.incallui.coreapps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.incallui.Log;
import com.android.incallui.R;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;

/**
 * Registers or deregisters AGIF as requested by the intent extra, then finishes
 * with the resulting AGIF enable state.
 */
public class AgifRegistrationActivity extends Activity {
    static final String LOG_TAG = "AgifRegistrationActivity";
    /**
     * Message code that onDestroy checks and clears; mHandler itself only logs what it receives.
     */
    private final int MESSAGE_REGISTRATION_TIME_OUT = 1;
    private final int REGISTRATION_TIME_OUT_DELAY = 10 * 1000;
    /**
     * Used both as the incoming extra and as the result extra, with different meanings: a request
     * type going in, an enable state coming out.
     */
    private final String EXTRA_AGIF_CALL_REGISTRATION = "agif_call_registration";

    private ProgressDialog mProgress;

    /**
     * Both callbacks end the activity the same way; the service id and the response are only used
     * for logging.
     */
    CoreAppsManager.RegistrationListener mRegistrationListener = new CoreAppsManager.RegistrationListener() {
        @Override public void onError(String serviceId, EnhancedAccountErrorResponse errorResponse) {
            Log.i(LOG_TAG, "onError type : "+serviceId, true);
            finishActivityWithResult();
        }

        @Override public void onSuccess(String serviceId, EnhancedAccountResponseInfo eaResInfo) {
            Log.i(LOG_TAG, "onSuccess", true);
            finishActivityWithResult();
        }
    };

    private void finishActivityWithResult() {
        final Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_AGIF_CALL_REGISTRATION,
                EFController.getAgifEnableState(getApplicationContext()));
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "message what = " +msg.what, true);
        }
    };

    /* Replaces an enable state of -2 with -1, then syncs the AGIF enable state. */
    private void syncAgifEnableState() {
        if (EFController.getAgifEnableState(this) == -2) {
            EFController.setAgifEnableState(this, -1);
        }
        CoreAppsManager.getInstance().syncAgifEnableState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "onCreate", true);
        // Defaults to 0, so an intent without the extra is treated as a deregistration request.
        int registrationType = getIntent().getIntExtra(EXTRA_AGIF_CALL_REGISTRATION, 0);
        // Added before any request starts, so a response to that request reaches this activity.
        CoreAppsManager.getInstance().addRegistrationListener(mRegistrationListener);

        mProgress = ProgressDialog.show(AgifRegistrationActivity.this, null,
                getString(R.string.usa_gsm_modify_requested_wait_for_response));

        CoreAppsManager.getInstance().resetProfileSharingStatus();

        // 1: register, 0: deregister
        if (registrationType == 1) {
            // When the account is already in the requested state, no request is sent; the enable
            // state is synced and the activity finishes at once.
            if (CoreAppsManager.getInstance().isRegistered()) {
                Log.i(LOG_TAG, "already registered", true);
                syncAgifEnableState();
                finishActivityWithResult();
            } else {
                // Finishing then waits for the listener's onSuccess or onError.
                CoreAppsManager.getInstance().tryRegisterWithSyncEnableState(true);
            }
        } else if (registrationType == 0) {
            if (!CoreAppsManager.getInstance().isRegistered()) {
                Log.i(LOG_TAG, "already deRegistered", true);
                syncAgifEnableState();
                finishActivityWithResult();
            } else {
                CoreAppsManager.getInstance().tryDeregister();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "onDestroy", true);

        // The dialog is dismissed here because finish() alone does not dismiss it, and a dialog
        // still showing after its activity is gone leaks its window.
        if(mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        if(mHandler.hasMessages(MESSAGE_REGISTRATION_TIME_OUT))
            mHandler.removeMessages(MESSAGE_REGISTRATION_TIME_OUT);
        // Removing the listener keeps callbacks from a request that is still running from reaching
        // a destroyed activity.
        CoreAppsManager.getInstance().removeRegistrationListener(mRegistrationListener);
    }
}
