/*
 * Activity that only shows a network-permission dialog built by AgifCallServiceUtils and reports
 * the outcome to its caller. Whether the dialog is dismissed or cancelled, it reads the stored
 * permission from InCallUISystemDB and finishes with -1 if network access is allowed, or 0
 * otherwise. The result therefore follows the stored setting, not the way the dialog was closed.
 */
package com.android.incallui.operator.chn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.android.incallui.InCallUISystemDB;
import com.android.incallui.agif.AgifCallServiceUtils;

public class NetworkConnectionAllowDialog extends Activity {
    private static final String TAG = "NetworkConnectionAllowDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");
        AlertDialog dlg = AgifCallServiceUtils.getNetworkConnectionAllowDialog(this);
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.i(NetworkConnectionAllowDialog.TAG, "onDismiss()");
                // 0 and -1 are the values of Activity.RESULT_CANCELED and RESULT_OK.
                int nResultOk = 0;
                if (InCallUISystemDB.isNetworkPermissionAllowed()) {
                    nResultOk = -1;
                }
                // finish() closes this host activity once the dialog is gone, which delivers the
                // result set just before.
                NetworkConnectionAllowDialog.this.setResult(nResultOk);
                NetworkConnectionAllowDialog.this.finish();
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i(NetworkConnectionAllowDialog.TAG, "onCancel()");
                int nResultOk = 0;
                if (InCallUISystemDB.isNetworkPermissionAllowed()) {
                    nResultOk = -1;
                }
                NetworkConnectionAllowDialog.this.setResult(nResultOk);
                NetworkConnectionAllowDialog.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
    }
}
