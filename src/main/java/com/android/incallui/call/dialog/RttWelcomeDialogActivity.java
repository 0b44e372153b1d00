/*
 * Shows an RTT welcome alert that cannot be cancelled; its OK button finishes the activity, and
 * finish dismisses the dialog first. The message depends on the intent: when "isChatByOtherParty"
 * is true, the other party's name is formatted into a forced-call tip, and otherwise a fixed tip
 * is used.
 */
package com.android.incallui.call.dialog;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.incallui.R;
import com.android.incallui.common.logmodule.Logger;

import java.util.Optional;

public class RttWelcomeDialogActivity extends FragmentActivity {

    private static final String TAG = "RttWelcomeDialogActivity";
    private AlertDialog mWelcomeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.dbg(TAG, "onCreate, savedInstanceState: " + savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert)
                .setTitle(R.string.real_time_text_calling_tip_header_vzw)
                .setNeutralButton(android.R.string.ok, (dialog, which) -> finish())
                .setCancelable(false);

        final Intent intent = getIntent();
        // A missing intent or a missing boolean extra both fall back to the fixed message.
        if (intent != null && intent.getBooleanExtra("isChatByOtherParty", false)) {
            String otherPartyName = intent.getStringExtra("otherPartyName");
            builder.setMessage(String.format(getString(R.string.real_time_text_forced_calling_tip_vzw), otherPartyName));
        } else {
            builder.setMessage(R.string.real_time_text_calling_tip_vzw);
        }
        mWelcomeDialog = builder.create();

        mWelcomeDialog.show();
    }

    @Override
    public void finish() {
        // Null when finish runs before the dialog has been created.
        Optional.ofNullable(mWelcomeDialog)
                .ifPresent(AlertDialog::dismiss);

        super.finish();
    }
}
