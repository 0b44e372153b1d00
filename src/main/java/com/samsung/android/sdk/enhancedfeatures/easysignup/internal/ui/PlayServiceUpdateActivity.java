/*
 * Checks whether Google Play services are available, offers the platform's recovery dialog when
 * the problem can be fixed, and reports the outcome to a caller-supplied Messenger. The result is
 * sent as a TOKEN_GCM_UPDATE message through notifyGCMUpdateResult, which also finishes the
 * activity. A status other than 0 or 1 that can be recovered shows the dialog with
 * REQUEST_CODE_RECOVER_PLAY_SERVICES, and its outcome arrives in onActivityResult. Cancelling the
 * dialog or pressing back reports failure.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.TokenValue;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;

public class PlayServiceUpdateActivity extends Activity{

    private final String TAG = PlayServiceUpdateActivity.class.getSimpleName();
    private final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 999;

    public static final int RESULT_SUCCESS = 0, RESULT_FAILED = 1;
    private Messenger mMessenger = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Messenger is optional: when the extra is missing, results are not sent, but the
        // activity still finishes.
        mMessenger = getIntent().getParcelableExtra("extra_cb_handler");
        int nStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        ELog.e("Play service status: " + nStatusCode, TAG);

        // 0: success, 1: service missing
        if (nStatusCode == 0 || nStatusCode == 1) {

            notifyGCMUpdateResult((nStatusCode == 0) ? true : false);
        }
        else if(GooglePlayServicesUtil.isUserRecoverableError(nStatusCode)){
            Dialog dlg = GooglePlayServicesUtil.getErrorDialog(nStatusCode, PlayServiceUpdateActivity.this, REQUEST_CODE_RECOVER_PLAY_SERVICES, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyGCMUpdateResult(false);
                }
            });
            // Show Play Service error popup....
            if (dlg != null)
                dlg.show();
        }else {
            ELog.d("Play service status: " + nStatusCode + " Its not userRecoverable error...", TAG);
            notifyGCMUpdateResult(false);
        }
    }

    @Override
    public void onBackPressed() {
        ELog.i("onBackPressed", TAG);
        super.onBackPressed();
        // super.onBackPressed already finishes the activity, and the failure is reported
        // afterwards.
        notifyGCMUpdateResult(false);
    }

    /**
     * Sends what = TOKEN_GCM_UPDATE with arg1 RESULT_SUCCESS or RESULT_FAILED.
     * CommonFeature.SUPPORT_GCM is set only on success, and the activity always finishes.
     */
    private void notifyGCMUpdateResult(boolean isUpdateSuccess) {

        ELog.i("notifyGCMUpdateResult , result = " + isUpdateSuccess, TAG);
        Message message = Message.obtain();
        message.what = TokenValue.TOKEN_GCM_UPDATE;

        if (isUpdateSuccess) {
            message.arg1 = RESULT_SUCCESS;
            CommonFeature.SUPPORT_GCM = true;
        } else {
            message.arg1 = RESULT_FAILED;
        }

        try {
            if (mMessenger != null)
                mMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After the recovery dialog, RESULT_OK counts as success. Any other result checks
        // availability again, so a service that became available still reports success.
        if (resultCode == RESULT_OK) {
            ELog.d("Activity result ok", TAG);
            notifyGCMUpdateResult(true);
        } else {
            ELog.d("User didn't perform action ...", TAG);

            int nStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(PlayServiceUpdateActivity.this);

            ELog.d("Play service status : " + nStatusCode, TAG);
            notifyGCMUpdateResult((nStatusCode == 0) ? true : false);
        }
    }
}
