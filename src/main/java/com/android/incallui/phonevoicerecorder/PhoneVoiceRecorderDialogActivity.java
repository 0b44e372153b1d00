/*
 * Shows a transparent, titleless activity whose only content is a system-alert dialog asking to
 * delete the most recent recording. Confirming deletes that file through the storage manager and
 * cancels the recorder notification. Every way the dialog closes ends the activity through its
 * dismiss listener, and pausing or destroying the activity closes the dialog.
 */
package com.android.incallui.phonevoicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.android.incallui.R;

public class PhoneVoiceRecorderDialogActivity extends Activity {
    private AlertDialog mAlertDialog;

    /**
     * Nulling the field makes a repeat call safe: when onPause has already torn down, onDestroy
     * only calls finish again.
     */
    private void tearDown() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, which is why this
        // precedes super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        super.onCreate(savedInstanceState);

        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                // AlertDialog buttons dismiss the dialog after their listener runs, so this case
                // also reaches the dismiss listener and finishes the activity.
                case DialogInterface.BUTTON_POSITIVE:
                    PhoneVoiceRecorderStorageManager.getInstance().deleteRecentRecordFile();
                    RecorderNotificationManager.getInstance().cancelRecorderNotification();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                }
            }
        };

        DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        };

        String messageText = getString(R.string.record_delete_file_dialog_message) + "                              ";
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme).setMessage(messageText)
                .setPositiveButton(R.string.record_notification_button_text_delete, dialogListener)
                .setNegativeButton(R.string.custom_message_cancel, dialogListener)
                .setOnDismissListener(dialogDismissListener).setCancelable(true);

        mAlertDialog = builder.create();
        Window window = mAlertDialog.getWindow();
        // TYPE_SYSTEM_ALERT draws the dialog as a system alert above other windows. This window
        // type requires the system alert window permission.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        mAlertDialog.show();
    }

    protected void onDestroy() {
        tearDown();
        super.onDestroy();
    }

    /**
     * Leaving the screen closes the dialog and finishes the activity, so the prompt is never left
     * behind a paused activity.
     */
    protected void onPause() {
        super.onPause();

        tearDown();
    }
}
