/*
 * Shows a phone-number dialog as soon as the activity is created. On OK, it passes the entered
 * number and the id of the current active call to TelecomAdapter. However the dialog closes, its
 * dismiss listener finishes the activity, so the activity lives only as long as the dialog.
 */
package com.android.incallui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * Blind call transfer: asks for the number that the active call is handed to, then asks Telecom
 * to transfer the call there.
 */
public class TransferManager extends Activity {
    private static final String TAG = TransferManager.class.getSimpleName();

    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText numberField = new EditText(this);
        numberField.setId(R.id.transfer_number);
        numberField.setInputType(InputType.TYPE_CLASS_PHONE);
        mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.incall_transfer_to)
                .setView(numberField)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The number is read when OK is pressed, not when the dialog is built.
                        transferTo(numberField.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        mDialog.show();
    }

    private void transferTo(String number) {
        Call call = CallList.getInstance().getActiveCall();
        Log.i(TAG, "transferTo " + Log.pii(number) + ", call: " + call);
        // Without an active call, or with an empty number, no transfer is requested, but the
        // dialog still closes and the activity finishes.
        if (call != null && !TextUtils.isEmpty(number)) {
            TelecomAdapter.getInstance().explicitCallTransfer(call.getId(), number);
        }
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            // The dismiss listener is removed first so that dismissing here does not call finish
            // on an activity that is already being destroyed.
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
