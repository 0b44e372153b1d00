/*
 * Asks the user, in a transparent activity, whether to block a number, or silently removes a
 * number from the native block list, depending on the intent extras. onCreate checks the intent's
 * action and number extra, then either builds the block dialog or calls the delete helper and
 * finishes. Confirming the dialog adds the number to the native list and records that native
 * blocking is in use. Every dismissal of the dialog finishes the activity, and onDestroy dismisses
 * a dialog that is still showing.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.incallui.R;

public class CallProtectBlockDialogActivity extends Activity {

    private static final String TAG = CallProtectBlockDialogActivity.class.getSimpleName();

    /**
     * Kept so onDestroy can dismiss it; it is null before showBlockDialog runs and after
     * dismissBlockDialog.
     */
    private AlertDialog blockDialog;

    private void showBlockDialog(final String number) {
        final OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the two buttons are handled. After a button click the AlertDialog closes
                // itself, which fires dismissListener and so finishes the activity.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Log.d(TAG, "This contact is blocked from device side.");
                        CallProtectUtils.addNativeBlockNumber(number);
                        // The stored flag makes later block-status checks in CallProtectUtils ask
                        // the platform blocked-number store instead of NameIdHelper.
                        CallProtectUtils.setUsingNativeBlock(true);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        dialog.dismiss();
                        break;
                    }
                }
            }
        };

        // Cancelling with Back and closing through either button all end here, so the transparent
        // activity never stays open without its dialog.
        final OnDismissListener dismissListener = new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        };

        final String blockMessage = getString(R.string.call_protect_block_dialog_message);

        blockDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.call_protect_block_dialog_title)
                .setMessage(blockMessage)
                .setPositiveButton(R.string.call_protect_block_dialog_positive, listener)
                .setNegativeButton(R.string.call_protect_block_dialog_negative, listener)
                .setOnDismissListener(dismissListener)
                .setCancelable(true)
                .create();
        // The dialog is given the system dialog window type instead of an ordinary application
        // window.
        blockDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        blockDialog.show();
    }

    private void dismissBlockDialog() {
        if (blockDialog != null) {
            blockDialog.dismiss();
            blockDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and transparent background are set before super.onCreate, so no title
        // bar or opaque background shows behind the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        String action = intent.getAction();
        String number = intent.getStringExtra("HIYA_BLOCK_NUMBER_KEY");
        // A missing flag defaults to true, so intents without it show the dialog.
        boolean shouldBlock = intent.getBooleanExtra("HIYA_SHOULD_BLOCK_KEY", true);
        Log.d(TAG, "action = " + action + ", number = " + number + ", shouldBlock = "
                + shouldBlock);
        // The action comparison ignores case. A missing or different action, or a null or empty
        // number, ends the activity without changing anything.
        if (action == null || !action.equalsIgnoreCase("com.hiya.block")
                || TextUtils.isEmpty(number)) {
            finish();
            return;
        }

        if (shouldBlock) {
            showBlockDialog(number);
        } else {
            // Removal needs no confirmation and leaves the stored native-block flag unchanged.
            CallProtectUtils.deleteNativeBlockNumber(number);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        dismissBlockDialog();
        super.onDestroy();
    }

}
