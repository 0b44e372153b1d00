/*
 * Shows the notices for calls that move between Wi-Fi calling (ePDG) and LTE. These are long
 * toasts on a handover, a blocking two-button dialog that pauses video while it is up, and an
 * error activity when a video call cannot use Wi-Fi. The public entry points check carrier flags
 * from VideoCallFeature and device state before picking a string, and each handover also sends an
 * SA event log. The three dialog helpers all go through showEpdgDialog, which pauses video before
 * showing and resumes it from the dismiss listener.
 */
package com.android.incallui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.incallui.Call;
import com.android.incallui.CallButtonPresenter;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.manager.VideoCallManager;

public class EpdgErrorUtils {
    private static final String TAG = "SECVT-EpdgErrorUtils";

    /**
     * Resolves the string through the application object, so it works even when no in-call
     * activity exists.
     */
    public static void displayToast(int resId) {
        displayToast(InCallApp.getInstance().getString(resId));
    }

    /**
     * The toast is tied to the in-call activity when there is one, and otherwise to the
     * application's base context, so a handover notice still shows while the in-call screen is
     * closed.
     */
    private static void displayToast(String message) {
        Context activity = InCallPresenter.getInstance().getActivity();
        Context result = activity != null ? activity : InCallApp.getInstance().getBaseContext();

        Toast.makeText(result, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true only when it has launched the weak Wi-Fi error activity, letting the caller
     * skip its own handling; with the feature flag off it always returns false. A null call counts
     * as not ePDG and passes a null number on.
     */
    public static boolean handleEpdgNotification(Call call) {
        boolean isHandled = false;
        boolean isWiFiOn, canEpdg, isEpdg = false;

        if (VideoCallFeature.Config.HANDOVER_NOTIFICATION_VZW) {
            canEpdg = InCallUtils.isAvailableEpdg();
            isWiFiOn = SystemServiceUtils.isDeviceOnWiFi();
            if (call != null) {
                isEpdg = call.isEpdgCall();
            }
            Log.i(TAG, "handleEpdgNotification() isWiFiOn:" + isWiFiOn + ", canEpdg:" + canEpdg
                    + ", isEpdg:" + isEpdg, true);
            // The error is shown only when Wi-Fi is on yet ePDG is neither available nor already
            // in use by this call. For example, Wi-Fi on, canEpdg false and isEpdg false shows the
            // dialog, while any one of them changing suppresses it.
            if (isWiFiOn && !canEpdg && !isEpdg) {
                showWeakWifiDialog(call != null ? call.getNumber() : null);
                isHandled = true;
            }
        }
        return isHandled;
    }

    public static void onLteToWifiHandover() {
        Log.d(TAG, "onLteToWifiHandover", true);
        SALogging.sendSAEventLog(SALogging.getGeneralScreenId(),
                SALogging.getString(R.string.Handover_to_WiFi));

        // The VZW, CCT and CHA concepts share one message, ATT gets its own, and any other concept
        // only logs the event.
        if (VideoCallFeature.CONCEPT_USA_VZW()
                || VideoCallFeature.CONCEPT_USA_CCT()
                || VideoCallFeature.CONCEPT_USA_CHA()) {
            displayToast(R.string.usa_vzw_notify_continue_call_with_wifi);
        } else if (VideoCallFeature.CONCEPT_USA_ATT()) {
            displayToast(R.string.usa_att_notify_lte_to_wifi_toast);
        }
    }

    public static void onWifiToLteHandover() {
        onWifiToLteHandover(0);
    }

    /**
     * Only status 0 or 1 leads to a notice. Each carrier branch adds its own condition: mobile
     * data must be on for VZW, CCT and CHA, a live video call must be shown for ATT, and for TMO
     * mobile data must be off during a video call.
     */
    private static void onWifiToLteHandover(int statusCode) {
        Log.d(TAG, "onWifiToLteHandover msg : " + statusCode, true);
        SALogging.sendSAEventLog(SALogging.getGeneralScreenId(),
                SALogging.getString(R.string.Handoff_to_Mobile_Cellular));

        if (statusCode == 0 || statusCode == 1) {
            if (VideoCallFeature.CONCEPT_USA_VZW() || VideoCallFeature.CONCEPT_USA_CCT()
                    || VideoCallFeature.CONCEPT_USA_CHA()) {
                if (SystemServiceUtils.isMobileDataEnabled()) {
                    displayToast(R.string.usa_vzw_notify_continue_call_with_lte);
                }
            } else if (VideoCallFeature.CONCEPT_USA_ATT()) {
                if (VideoCallUtils.hasFirstAliveVideoCallToDisplay()) {
                    displayToast(R.string.usa_att_notify_wifi_to_lte_popup_text);
                }
            } else if (VideoCallFeature.CONCEPT_USA_TMO()) {
                // For TMO, a video call cannot continue over LTE without mobile data, so a session
                // modify request is sent before the toast explains it.
                if (!SystemServiceUtils.isMobileDataEnabled() && CallTypeUtils.isVideoCall()) {
                    int reason = 0;
                    ModifyCallUtils.sendSessionModifyRequest(reason);
                    displayToast(R.string.usa_tmo_notify_wifi_to_lte_popup_text);
                }
            }
        }
    }

    /**
     * pauseVideo and resumeVideo send the same ePDG request with opposite flags, and
     * showEpdgDialog uses them as a pair around the dialog's lifetime.
     */
    private static void pauseVideo() {
        Log.i(TAG, "pauseVideo()", true);
        VideoCallManager.getInstance().sendEpdgRequest(false);
    }

    private static void resumeVideo() {
        Log.i(TAG, "resumeVideo()", true);
        VideoCallManager.getInstance().sendEpdgRequest(true);
    }

    public static AlertDialog showDialogWhenMobileOff() {
        int title = R.string.usa_vzw_volte_weak_wifi_during_epdg_title;
        int message = R.string.vzw_epdg_popup_when_mobile_data_off;
        String type = "MobileOff";
        return showEpdgDialog(title, message, type);
    }

    /**
     * Builds a dialog from the application context, not an activity, so it can appear without the
     * in-call screen. Both buttons dismiss it, and the dismiss listener then resumes the video
     * that was paused just before showing. The negative button also ends the call through the call
     * button presenter if one exists.
     */
    public static AlertDialog showEpdgDialog(int title, int message, String type) {

        Log.d(TAG, "showEpdgDialog " + type, true);
        Context applicationContext = InCallApp.getInstance().getApplicationContext();
        AlertDialog alertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(applicationContext, R.style.AlertDialogCustom))
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.usa_vzw_epdg_dialog_negative_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CallButtonPresenter callButtonPresenter = UiAdapter.getInstance()
                                        .getCallButtonPresenter();
                                if (callButtonPresenter != null) {
                                    callButtonPresenter.endCallClicked();
                                }

                                Log.i(TAG, "showEpdgDialog() end call", true);
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.usa_vzw_epdg_dialog_positive_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i(TAG, "showEpdgDialog() continue call", true);
                                dialog.dismiss();
                            }
                        })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.i(TAG, "showEpdgDialog() dismiss", true);
                        resumeVideo();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean isHandled = false;
                        // The back key is consumed, and outside touches are disabled below, so the
                        // user has to choose one of the two buttons.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Log.i(TAG, "showEpdgDialog() press back press", true);
                            isHandled = true;
                        }
                        return isHandled;
                    }
                })
                .create();
        // Video is paused before the dialog appears so that nothing runs behind it while the user
        // decides.
        pauseVideo();
        // A system dialog window type is needed because the dialog has no activity token. It must
        // be set before show(), together with the lock-screen and dim flags.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The dim amount is applied after show(), once the window's attributes exist. A value of 1
        // makes the area behind the dialog fully dark.
        final WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.dimAmount = 1f;
        alertDialog.getWindow().setAttributes(lp);
        return alertDialog;
    }

    public static AlertDialog showLowWifiSignalDialog() {
        int title = R.string.usa_vzw_vowifi_wifi_low_signal_title;
        int message = R.string.usa_vzw_vowifi_wifi_low_signal_text;
        String type = "LowWifi";
        return showEpdgDialog(title, message, type);
    }

    public static AlertDialog showOnWeakWifiDialog() {
        int title = R.string.usa_vzw_volte_weak_wifi_title;
        int message = R.string.usa_vzw_volte_weak_wifi_text;
        String type = "WeakWifi";
        return showEpdgDialog(title, message, type);
    }

    /**
     * Launches SecErrorDialogActivity with the message, the caller's number and the dialog type as
     * extras, instead of showing a dialog window directly.
     */
    private static void showWeakWifiDialog(String number) {
        Context context = InCallApp.getInstance();
        String message = context
                .getString(R.string.we_tried_but_we_cant_connect_your_video_call_to_wifi_at_this_time_msg);
        Intent dialogIntent = new Intent(context, SecErrorDialogActivity.class);
        dialogIntent.putExtra("error_message", message);
        dialogIntent.putExtra("number", number);
        // Starting an activity from the application context and not an activity requires a new
        // task.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.putExtra("dialog_type", "dialog_weak_wifi");
        context.startActivity(dialogIntent);
    }
}
