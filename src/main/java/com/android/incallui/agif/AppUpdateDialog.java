/*
 * Records that the update question was shown, then shows it as a dialog whose update button opens
 * the store page for this app's own package name. The activity has no layout of its own.
 * Dismissing the dialog, by either button or any other way, finishes it.
 */
package com.android.incallui.agif;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.incallui.R;
import com.android.incallui.util.PackageHelpers;

/**
 * Asks, after a call, whether to update the app from the store; the answer is counted so that
 * the question is not asked again too soon.
 */
public class AppUpdateDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the dialog is built, so the showing is recorded whichever button the
        // user chooses, or if the user chooses none.
        AgifCallServiceUtils.setAppUpdateDialogInfo();
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_update_title)
                .setMessage(R.string.app_update_message)
                .setPositiveButton(R.string.app_update_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PackageHelpers.connectSamsungApps(getPackageName());
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
