/*
 * Receives result broadcasts for block, unblock and report requests and tells the user the
 * outcome. register listens for one result action, limited to senders holding MODIFY_PHONE_STATE,
 * and unregister removes the receiver. onReceive reads the request type, result, number and error
 * extras. A failure opens CallProtectErrorDialogActivity; a success shows a toast for block or
 * unblock and nothing for report.
 */
package com.galvanor.nameid;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.R;

public class CallProtectReceiver extends BroadcastReceiver {

    private static final String TAG = CallProtectReceiver.class.getSimpleName();

    /**
     * The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
     * With SINGLE_TOP, no second copy is launched if the dialog activity is already at the top. A
     * missing activity is only logged.
     */
    private void startErrorActivity(int errorCode, String errorMessage) {
        Intent intent = new Intent(InCallApp.getInstance(), CallProtectErrorDialogActivity.class);
        intent.putExtra("ERROR_CODE", errorCode);
        intent.putExtra("ERROR_MSG", errorMessage);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            InCallApp.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity() failed: " + e);
        }
    }

    private void showToast(String message) {
        Toast.makeText(InCallApp.getInstance(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Passing the permission means only broadcasters that hold MODIFY_PHONE_STATE reach onReceive.
     */
    public void register() {
        Log.d(TAG, "registerReceiver ()");
        IntentFilter intentFilter = new IntentFilter("com.hiya.oem.ACTION_RESULT");
        InCallApp.getInstance().registerReceiver(this, intentFilter,
                Manifest.permission.MODIFY_PHONE_STATE, null);
    }

    /**
     * Must follow register; the platform throws IllegalArgumentException for a receiver that is
     * not registered.
     */
    public void unregister() {
        Log.d(TAG, "unregisterReceiver ()");
        InCallApp.getInstance().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive()");

        if (intent != null) {
            String requestType = intent.getStringExtra("REQUEST_TYPE");
            String result = intent.getStringExtra("RESULT");
            String number = intent.getStringExtra("NUMBER");
            String errorMessage = intent.getStringExtra("ERROR_MSG");
            // A missing code reads as 0, which the error dialog handles like 400.
            int errorCode = intent.getIntExtra("ERROR_CODE", 0);
            Log.i(TAG, "Request type:" + requestType + ", result:" + result);
            Log.d(TAG, "errorMessage = " + errorMessage + "errorCode = "
                    + errorCode);

            // An empty or missing type returns before the presenter's unregister step runs.
            if (TextUtils.isEmpty(requestType)) {
                Log.e(TAG, "RequestType is null or empty.");
                return;
            }

            InCallPresenter.getInstance().unregisterCallProtectResponseReceiver();
            // Failure is checked before the request type, so any type, even an unknown one, can
            // open the error dialog. Every other result, including null, is treated as success.
            if ("FAILURE".equals(result)) {
                startErrorActivity(errorCode, errorMessage);
            } else {
                switch (requestType) {
                    case "BLOCK":
                        // The number is formatted into the confirmation string as it was received.
                        String blockedStr = InCallApp.getInstance().getString(
                                R.string.call_protect_blocked_confirmation,
                                number);
                        showToast(blockedStr);
                        break;
                    case "UNBLOCK":
                        String unblockedStr = InCallApp.getInstance().getString(
                                R.string.call_protect_unblocked_confirmation,
                                number);
                        showToast(unblockedStr);
                        break;
                    // A successful report shows nothing.
                    case "REPORT":
                        break;
                    default:
                        Log.e(TAG, "RequestType is not supported:" + requestType);
                        break;
                }
            }
        }
    }
}
