/*
 * Activity that exists only to show a single dialog or toast chosen by its intent extras and then
 * finish without an exit animation. onCreate reads the extras: a dialog_type picks the weak Wi-Fi
 * prompt or the Wi-Fi to LTE handover notice; otherwise the wifi flag picks the Wi-Fi settings
 * dialog, a number picks the offer to divert to a voice call, and anything else a plain message.
 * Every button and cancel handler in these dialogs calls finish, so the activity closes with its
 * dialog. A call is placed or diverted only from a positive button.
 */
package com.android.incallui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;

/**
 * this activity is to show alert dialogs and toast messages
 */
public class SecErrorDialogActivity extends Activity {

    private static final String TAG = "SecErrorDialogActivity";
    /**
     * Keys of the intent extras read in onCreate.
     */
    public static final String ERROR_MESSAGE = "error_message";
    public static final String TO_VOLTE = "to_volte";
    public static final String NUMBER = "number";
    public static final String WIFI = "wifi";

    /**
     * Values of this extra are matched with equals in onCreate; any other value shows nothing.
     */
    public static final String DIALOG_TYPE = "dialog_type";
    public static final String DIALOG_TYPE_WEAK_WIFI = "dialog_weak_wifi";
    public static final String DIALOG_TYPE_WIFI_TO_LTE_HANDOVER = "dialog_type_wifi_to_lte_handover";

    /**
     * Plain message with a single OK button; OK and cancel both just finish.
     */
    private void showErrorDialog(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SecErrorDialogActivity.this.finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SecErrorDialogActivity.this.finish();
                    }
                })
                .create();

        // FLAG_DIM_BEHIND dims whatever is under the dialog, since the activity itself draws no
        // content.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        if (InCallUIFeature.isTablet() == true) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        }

        dialog.show();
    }

    /**
     * Shows an error dialog box offering to divert the call to a voice call.
     */
    private void showErrorDialog_Divert(String message, final String number,
            final boolean toVoLTE, final int errorCode) {
        // The yes button hands the number, the VoLTE choice and the error code to
        // IMSErrorUtils.divertToVoiceCall before finishing; no and cancel only finish.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IMSErrorUtils.divertToVoiceCall(number, toVoLTE, errorCode);
                        SecErrorDialogActivity.this.finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SecErrorDialogActivity.this.finish();
                    };
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SecErrorDialogActivity.this.finish();
                    }
                })
                .create();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        if (InCallUIFeature.isTablet() == true) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        }

        dialog.show();
    }

    /**
     * The positive button places a video call to number through placeVideoCall before finishing;
     * this dialog never gets the tablet system window type.
     */
    private void showErrorDialog_WeakWiFi(String message, final String number) {
        Log.d(TAG, "showErrorDialog_WeakWiFi", true);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(R.string.cant_switch_to_wifi_title)
                .setPositiveButton(R.string.yes_use_mobile_network , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        placeVideoCall(number);
                        SecErrorDialogActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SecErrorDialogActivity.this.finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SecErrorDialogActivity.this.finish();
                    }
                })
                .create();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A dim amount of 0.5 darkens the background to half.
        dialog.getWindow().setDimAmount(0.5f);
        dialog.show();
    }

    /**
     * Shows an error WiFi dialog box.
     */
    private void showErrorDialog_WiFi(String message) {
        // The positive button opens Wi-Fi settings; if no activity handles that intent, the error
        // is logged and the activity still finishes.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setTitle(R.string.vowifi_call_dropped_noti_title)
                .setPositiveButton(R.string.vowifi_call_dropped_noti_view_networks,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Log.d(this, "ActivityNotFoundException : " + e);
                                }
                                SecErrorDialogActivity.this.finish();
                            }
                        })
                .setNegativeButton(R.string.vowifi_call_dropped_noti_no_thanks, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SecErrorDialogActivity.this.finish();
                        }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            SecErrorDialogActivity.this.finish();
                        }
                })
                .create();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (InCallUIFeature.isTablet() == true) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        }

        dialog.show();
    }

    @Override
    public void finish() {
        // Every dialog handler and the toast path end up here, so none of them shows a closing
        // animation.
        super.finish();

        // Don't show dismiss animation
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String message = getIntent().getStringExtra(ERROR_MESSAGE);
        String number = getIntent().getStringExtra(NUMBER);
        boolean toVoLTE = getIntent().getBooleanExtra(TO_VOLTE, false);
        boolean wifi = getIntent().getBooleanExtra(WIFI, false);
        // The error code key is the literal "errorCode", defaulting to 0; the boolean flags
        // default to false when absent.
        final int errorCode = getIntent().getIntExtra("errorCode", 0);

        String dialogType = getIntent().getStringExtra(DIALOG_TYPE);

        // Only when both message and dialog type are absent is there nothing to show; a type with
        // no message still goes on.
        if (message == null && dialogType == null) {
            // No error was specified..  so just exit.
            Log.w(TAG, "SecErrorDialogActivity called with no error type extra.");
            finish();
            return;
        }

        // Precedence is dialog type, then the wifi flag, then a non-null number, then the plain
        // message; an empty type string counts as absent.
        if (dialogType != null && dialogType.length() > 0) {
            if (dialogType.equals(DIALOG_TYPE_WEAK_WIFI)) {
                showErrorDialog_WeakWiFi(message, number);
            } else if (dialogType.equals(DIALOG_TYPE_WIFI_TO_LTE_HANDOVER)) {
                showOnWeakWifiDuringEpdgDialog();
            }
        } else if (wifi) {
            showErrorDialog_WiFi(message);
        } else if (number != null) {
            showErrorDialog_Divert(message, number, toVoLTE, errorCode);
        } else {
            showErrorDialog(message);
        }

    }
    /**
     * A null number places no call; otherwise the number goes into a tel: URI and the "videocall"
     * extra set to true goes with it to TelecomManager.placeCall.
     */
    public void placeVideoCall(String requestedNumber) {
        if (requestedNumber != null) {
            TelecomManager tm = (TelecomManager) getApplicationContext().getSystemService(Context.TELECOM_SERVICE);
            Bundle extras = new Bundle();
            extras.putBoolean("videocall", true);
            tm.placeCall(Uri.fromParts("tel", requestedNumber, null), extras);
        }
    }

    public void showOnWeakWifiDuringEpdgDialog() {
        Log.d(this, "showOnWeakWifiDuringEpdgDialog", true);
        // A non-zero value of this system setting, default 0, means the user asked not to see the
        // dialog again, so a toast is shown instead.
        boolean isShowDialogDisabled = Settings.System.getInt(this.getContentResolver(), "onWeakWifiDuringEpdgShowNeverAgain", 0) != 0;

        if (isShowDialogDisabled == false) {
            View view = LayoutInflater.from(this).inflate(R.layout.volte_videocall_enable_dialog, null);
            // Ticking this checkbox and pressing OK stores 1 in the setting, so later calls take
            // the toast branch; cancelling doesn't save the checkbox.
            final Checkable checkbox = (Checkable) view.findViewById(android.R.id.checkbox);

            final TextView popupMainTextView = (TextView) view.findViewById(R.id.popup_main_string);
            popupMainTextView.setText(getString(R.string.usa_vzw_volte_weak_wifi_during_epdg_text));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.usa_vzw_volte_weak_wifi_during_epdg_title);
            builder.setView(view);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (checkbox.isChecked()) {
                        Settings.System.putInt(SecErrorDialogActivity.this.getContentResolver(), "onWeakWifiDuringEpdgShowNeverAgain", 1);
                    }
                    dialog.dismiss();
                    SecErrorDialogActivity.this.finish();
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SecErrorDialogActivity.this.finish();
                }
            });

            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            alertDialog.show();

        } else {
            Toast.makeText(this, R.string.usa_vzw_volte_weak_wifi_toast, Toast.LENGTH_LONG).show();
            // The toast stays visible after the activity finishes, since it isn't tied to the
            // dialog.
            finish();
        }
    }
}
