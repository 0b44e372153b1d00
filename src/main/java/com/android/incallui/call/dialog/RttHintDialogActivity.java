/*
 * Hosts an RTT hint alert. Its cancel button finishes the activity, and its confirm button
 * finishes it and then opens the call settings screen. The buttons show only icons, and the dialog
 * cannot be cancelled by back or an outside touch. finish dismisses the dialog, so the dialog
 * never outlives the activity.
 */
package com.android.incallui.call.dialog;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.incallui.R;
import com.android.incallui.common.logmodule.Logger;

import java.util.Optional;

public class RttHintDialogActivity extends FragmentActivity {

    private static final String TAG = "RttHintDialogActivity";
    private AlertDialog mHintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.dbg(TAG, "onCreate, savedInstanceState: " + savedInstanceState);

        mHintDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert)
                .setTitle(R.string.rtt_hint_watch_dialog_title)
                .setMessage(R.string.rtt_hint_watch_dialog_message)
                .setNegativeButton("", (dialog, which) -> finish())
                .setNegativeButtonIcon(getDrawable(R.drawable.basic_bottom_button_ic_cancel))
                .setPositiveButton("", (dialog, which) -> showRttSettings())
                .setPositiveButtonIcon(getDrawable(R.drawable.basic_bottom_button_ic_done))
                .setCancelable(false)
                .create();

        // The buttons are only reachable once the dialog is shown, so their content descriptions
        // are set here; without them the empty-text icon buttons have no spoken label.
        mHintDialog.setOnShowListener((dialog) -> {
            final int negativeBtnId = DialogInterface.BUTTON_NEGATIVE;
            mHintDialog.getButton(negativeBtnId).setContentDescription(getResources().getString(R.string.cancel));

            final int positiveBtnId = DialogInterface.BUTTON_POSITIVE;
            mHintDialog.getButton(positiveBtnId).setContentDescription(getResources().getString(R.string.ok));
        });

        mHintDialog.show();
    }

    private void showRttSettings() {
        Logger.dbg(TAG, "showRttSettings");
        // Finishes first, so the hint closes even if no activity can handle the settings intent.
        finish();

        final Intent intent = new Intent("com.samsung.android.app.telephonyui.action.OPEN_CALL_SETTINGS");
        intent.putExtra("root_key", "REAL_TIME_TEXT");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "showRttSettings: " + e);
        }
    }

    @Override
    public void finish() {
        // mHintDialog is null if finish runs before onCreate has built the dialog.
        Optional.ofNullable(mHintDialog)
                .ifPresent(AlertDialog::dismiss);

        super.finish();
    }
}
