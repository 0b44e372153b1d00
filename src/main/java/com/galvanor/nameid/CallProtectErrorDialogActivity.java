/*
 * Shows an error dialog in a transparent activity, with its message and buttons chosen from the
 * intent's code and message extras. CallProtectReceiver starts it when a request reports failure.
 * onCreate picks the message, showErrorDialog picks the buttons from the code, and each way out of
 * the dialog finishes the activity.
 */
package com.galvanor.nameid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.incallui.R;

public class CallProtectErrorDialogActivity extends Activity {

    private static final String TAG = CallProtectErrorDialogActivity.class.getSimpleName();

    /**
     * Kept for onDestroy; set back to null by dismissErrorDialog.
     */
    private AlertDialog errorDialog;

    private void showErrorDialog(final int errorCode, final String errorMessage) {
        final OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Positive finishes directly. Negative dismisses the dialog, and
                    // dismissListener then finishes, so either button ends the activity.
                    case DialogInterface.BUTTON_POSITIVE: {
                        Log.d(TAG, "Positive button clicked");
                        finish();
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Log.d(TAG, "Negative button clicked");
                        dialog.dismiss();
                        break;
                    }
                }
            }
        };

        final OnDismissListener dismissListener = new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        };

        // The title reuses the block dialog's title string. The buttons are added below, depending
        // on the error code.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.call_protect_block_dialog_title)
                .setMessage(errorMessage)
                .setOnDismissListener(dismissListener);

        // Codes 400 and 0 get two buttons, and 1000 gets a single negative button. Any other code
        // gets no buttons, so only Back closes the dialog. The negative_1 label is the positive
        // button in the first case and the negative button in the second.
        switch (errorCode) {
            case 400:
            case 0:
                dialogBuilder.setPositiveButton(R.string.call_protect_error_dialog_negative_1,
                        listener);
                dialogBuilder.setNegativeButton(R.string.call_protect_error_dialog_negative_2,
                        listener);
                break;
            case 1000:
                dialogBuilder.setNegativeButton(R.string.call_protect_error_dialog_negative_1,
                        listener);
                break;
        }

        errorDialog = dialogBuilder.create();
        errorDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        errorDialog.show();
    }

    /**
     * Clearing the field makes a second call leave the dialog alone.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // A missing extra reads as 0, which falls into the two-button case in showErrorDialog.
        final int errorCode = intent.getIntExtra("ERROR_CODE", 0);
        final String errorMessage = intent.getStringExtra("ERROR_MSG");
        Log.d(TAG, "ErrorCode = " + errorCode + ", ErrorMsg = " + errorMessage);

        String message = errorMessage;
        // Only a null message is replaced by the default resource; an empty string is shown as it
        // is.
        if (errorMessage == null) {
            message = getResources().getString(R.string.call_protect_error_dialog_default_message);
        }
        showErrorDialog(errorCode, message);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestory()");
        dismissErrorDialog();
        super.onDestroy();
    }

}
