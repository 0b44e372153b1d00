/*
 * Shows the RTT welcome dialog until the user opts out. onCreate reads a boolean from default
 * SharedPreferences (absent means show); if set, createDialog inflates a carrier-specific layout,
 * turns its text white in ultra power saving mode and shows a dialog that cannot be cancelled.
 * Each button finishes the activity, and OK with the checkbox ticked stores false so later
 * launches finish at once without showing anything.
 */
package com.android.incallui.rtt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.util.PhoneModeUtils;

public class RTTAlertDialogActivity extends Activity {
    /**
     * Preference key: absent or true shows the dialog, false suppresses it.
     */
    private static final String PREF_KEY_RTT_WELCOME_POPUP =
            "PREF_KEY_RTT_WELCOME_POPUP";
    /**
     * The text views are looked up only for tmo (mText to mText4) or vzw (all seven); under any
     * other carrier they stay null.
     */
    protected TextView mText;
    protected TextView mText1;
    protected TextView mText2;
    protected TextView mText3;
    protected TextView mText4;
    protected TextView mText5;
    protected TextView mText6;

    private static final String LOG_TAG = "RTTAlertDialogActivity";

    /**
     * The Welcome dialog.
     */

    private void createDialog() {
        // Preferences are read and written through the application context, while the dialog
        // itself uses the activity.
        LayoutInflater inflater = getLayoutInflater();
        final Context context = InCallApp.getInstance().getApplicationContext();
        View layout;
        // When both carrier features are present, tmo decides the layout and the views that are
        // looked up.
        if(InCallUIFeature.hasFeature("feature_tmo")) {
            layout = inflater.inflate(R.layout.automatic_operation_info_dialog_tmo, null);
        } else {
            layout = inflater.inflate(R.layout.automatic_operation_info_dialog, null);
        }

        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox);
        if(InCallUIFeature.hasFeature("feature_tmo")) {
            mText = (TextView) layout.findViewById(R.id.custom_dialog_textView);
            mText1 = (TextView) layout.findViewById(R.id.custom_dialog_textView_1);
            mText2 = (TextView) layout.findViewById(R.id.custom_dialog_textView_2);
            mText3 = (TextView) layout.findViewById(R.id.custom_dialog_textView_3);
            mText4 = (TextView) layout.findViewById(R.id.custom_dialog_textView_4);
        } else if(InCallUIFeature.hasFeature("feature_vzw")) {
            mText = (TextView) layout.findViewById(R.id.custom_dialog_textView);
            mText1 = (TextView) layout.findViewById(R.id.custom_dialog_textView_1);
            mText2 = (TextView) layout.findViewById(R.id.custom_dialog_textView_2);
            mText3 = (TextView) layout.findViewById(R.id.custom_dialog_textView_3);
            mText4 = (TextView) layout.findViewById(R.id.custom_dialog_textView_4);
            mText5 = (TextView) layout.findViewById(R.id.custom_dialog_textView_5);
            mText6 = (TextView) layout.findViewById(R.id.custom_dialog_textView_6);
        }
        // Each whitening branch runs under the same carrier feature that filled the views it
        // touches, and only in ultra power saving mode.
        if(PhoneModeUtils.isUltraPowerSavingMode() && (InCallUIFeature.hasFeature("feature_tmo"))) {
            mText.setTextColor(Color.WHITE);
            mText1.setTextColor(Color.WHITE);
            mText2.setTextColor(Color.WHITE);
            mText3.setTextColor(Color.WHITE);
            mText4.setTextColor(Color.WHITE);
            checkBox.setTextColor(Color.WHITE);
        } else if(PhoneModeUtils.isUltraPowerSavingMode() &&
                (InCallUIFeature.hasFeature("feature_vzw"))) {
            mText.setTextColor(Color.WHITE);
            mText1.setTextColor(Color.WHITE);
            mText2.setTextColor(Color.WHITE);
            mText3.setTextColor(Color.WHITE);
            mText4.setTextColor(Color.WHITE);
            mText5.setTextColor(Color.WHITE);
            mText6.setTextColor(Color.WHITE);
            checkBox.setTextColor(Color.WHITE);
        }
        // setCancelable(false) keeps the back key from closing the dialog, so the buttons are the
        // normal way out and both finish the activity.
        final AlertDialog alertDialog = new AlertDialog.Builder(RTTAlertDialogActivity.this)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int whichButton) {
                        // The opt-out is saved only on OK with the box ticked; Cancel never writes
                        // the preference.
                        if (checkBox.isChecked()) {
                            Log.i(LOG_TAG, "showInfoDialog positive checkbox checked");
                            neverShowRttWelcomePopup(context);
                        }
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setView(layout)
                .setCancelable(false)
                .create();
        alertDialog.show();

        // Attached after show; if the dialog is cancelled some other way, the activity still
        // finishes instead of staying open behind nothing.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Uses the default SharedPreferences of the given context, so the flag is shared with other
     * code that reads the default file.
     */
    private SharedPreferences getSharedPreferences(Context context) {
        Log.i(this, "getSharedPreferences");
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Writes false under the welcome key; apply commits asynchronously.
     */
    private void neverShowRttWelcomePopup(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_RTT_WELCOME_POPUP,false);
        editor.apply();
    }

    /**
     * Returns true when the key has never been written.
     */
    private boolean shouldShowRttWelcomePopup(Context context) {
        Log.i(this, "shouldShowRttWelcomePopup");
        SharedPreferences preferences = getSharedPreferences(context);
        boolean showDialog = preferences.getBoolean(PREF_KEY_RTT_WELCOME_POPUP, true);
        return showDialog;
    }


    @Override
    public void finish() {
        super.finish();
    }


    /**
     * The check runs on every creation, so once the user has opted out the activity finishes
     * immediately without ever showing a dialog.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (shouldShowRttWelcomePopup(this)) {
            createDialog();
        } else {
            finish();
        }
    }
}
