/*
 * Shows a dialog that asks the user which of two SIM slots should place a pending outgoing call,
 * and can preselect one slot whose circular countdown places the call on its own when it
 * completes. onCreate subscribes to call-state and broadcast events, reads the preselected slot
 * from the CarrierMatchingUtils shared through InCallPresenter, and builds the dialog. Tapping a
 * SIM panel records slotIdCarrierMatching and enables OK. OK, or a finished countdown, passes that
 * slot to makeCallWithCarrierMatching. Cancel, back, ringing, screen off, airplane mode, loss of
 * multi-SIM, or a pause while unlocked cancel the account selection instead, and these exit paths
 * end in dismissDialog, which drops the listeners and finishes the activity.
 */
package com.android.incallui.carriermatching;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.R;
import com.android.incallui.util.InCallUIAppLogging;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.wrapper.StatusBarManagerWrapper;

/**
 * Plays three listener roles: click handler for the two SIM panels, the presenter's dismissal
 * callback, and the finish callback of both countdown rings.
 */
public class CarrierMatchingSimAccountActivity extends Activity implements View.OnClickListener,
        InCallPresenter.OnDismissCarrierMatchingDialogListener, CircularCountDownProgress.OnFinishListener {

    /**
     * Matched in mBroadcastReceiver and registered in onCreate together with screen-off.
     */
    private static final String ACTION_SERVICE_STATE = "android.intent.action.SERVICE_STATE";

    /**
     * Zoom duration used when the user taps a panel; the initial focus set in showAlertDialog
     * passes 0, so that first change applies at once.
     */
    private static final int ANIMATION_DURATION_TIME = 150;
    /**
     * Alpha values on the 0 to 255 scale for the operator label; an unselected SIM label drops to
     * 66, about a quarter of full opacity.
     */
    private static final int BUTTON_DISABLE_OPACITY = 66;
    private static final int BUTTON_ENABLE_OPACITY = 255;
    /**
     * Passed to startCountDown on the ring of the preselected slot.
     */
    private static final int MAX_TIME = 3000;
    private String TAG = "CarrierMatchingSimAccountActivity";
    /**
     * Created by showAlertDialog; while it is showing, showAlertDialog does not build another one.
     */
    private AlertDialog mAlertDialog;
    private Context mContext;
    /**
     * -1 means no slot is chosen yet, 0 is SIM1 and 1 is SIM2; seeded from CarrierMatchingUtils in
     * onCreate and overwritten by a tap.
     */
    private int slotIdCarrierMatching = -1;
    /**
     * Set once the call is handed off, so onPause does not cancel a call that is already being
     * placed; reset to false each time a dialog is built.
     */
    private boolean isProcessCalling = false;
    /**
     * Cleared when no slot was preselected, so the suggestion text stays visible after the user
     * taps a panel.
     */
    private boolean removeSuggestSimText = true;
    /**
     * Handed to CarrierMatchingUtils before dialing; a manual choice clears it.
     */
    private boolean isNeedShowDialingInfo = true;
    private ImageView mImageSim1;
    private ImageView mImageSim2;
    private TextView mTextCallingSim;
    private TextView mTextSuggestSim;
    private TextView mTextOperatorSim1;
    private TextView mTextOperatorSim2;
    private CircularCountDownProgress mProgressBarSim1;
    private CircularCountDownProgress mProgressBarSim2;
    private KeyguardManager mKeyguardManager;
    private Resources mResources;
    private WindowManager mWindowManager;
    private TelephonyManager mTelephony;
    private CarrierMatchingUtils mCarrierMatchingUtils;
    private StatusBarManagerWrapper mStatusBarManager;

    /**
     * Closes or refreshes the dialog as the radio or the screen changes.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive()...");
            // Intents without an action cannot be matched, so they are ignored.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case ACTION_SERVICE_STATE:
                    Log.d(TAG, "ACTION_SERVICE_STATE");
                    // if Airplane mode is ON or the device is no longer multi SIM while dialog
                    // is showing, we cancel call and dismiss dialog.
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        // Checked only while the dialog is visible; a service-state change with no
                        // dialog on screen does nothing.
                        if (mCarrierMatchingUtils != null && (mCarrierMatchingUtils
                                .isAirplaneModeOn() || !InCallUtilsMultiSIM.checkMultiSim())) {
                            cancelCallAndDismissDialog();
                        } else {
                            // Service is still usable, so the operator labels are reloaded because
                            // the network names may have changed.
                            setOperatorSimCardName();
                        }
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    Log.d(TAG, "ACTION_SCREEN_OFF");
                    // Turning the screen off always abandons the selection, whether or not the
                    // dialog is showing.
                    cancelCallAndDismissDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * An incoming call that starts ringing cancels the pending account selection; other call
     * states are only logged.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(final int state, String incomingNumber) {
            Log.d(TAG, "state = " + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    cancelCallAndDismissDialog();
                    break;
            }
        }
    };


    /**
     * Acts only when isResumed() is true. With the bike_mode feature it first writes 1 to the
     * secure setting isBMOutCallHandled.
     */
    private void attemptFinish() {
        Log.d(TAG, "attemptFinish()...");
        if (isResumed()) {
            if (InCallUIFeature.hasFeature("bike_mode")) {
                Settings.Secure.putInt(InCallApp.getInstance().getContentResolver(),
                        "isBMOutCallHandled", 1);
            }
            dismissDialog();
        }
    }

    /**
     * Marks the call as in progress before dialing so that the onPause triggered by the dialing
     * screen leaves it alone; with no slot chosen, or no utils, it cancels the account selection
     * instead of dialing.
     */
    private void autoSelectAccountHandler() {
        Log.d(TAG, "autoSelectAccountHandler()...");
        isProcessCalling = true;
        if (slotIdCarrierMatching != -1 && mCarrierMatchingUtils != null) {
            mCarrierMatchingUtils.setNeedShowDialingInfo(isNeedShowDialingInfo);
            mCarrierMatchingUtils.makeCallWithCarrierMatching(slotIdCarrierMatching);
        } else {
            InCallPresenter.getInstance().cancelAccountSelection();
        }
    }

    /**
     * Stops both rings first so no countdown is left running, then cancels the selection in the
     * presenter, clears the utils state, and closes the activity.
     */
    private void cancelCallAndDismissDialog() {
        Log.d(TAG, "cancelCallAndDismissDialog()...");
        stopCountDown();
        InCallPresenter.getInstance().cancelAccountSelection();
        if (mCarrierMatchingUtils != null) {
            mCarrierMatchingUtils.resetVariable();
        }
        dismissDialog();
    }

    /**
     * Runs after show(), because getButton and findViewById on an AlertDialog return views only
     * once the dialog has been created. The title view is found through the platform's own
     * alertTitle id, and its colours are copied onto the four body labels so they match the dialog
     * theme.
     */
    private void configDisplayViewDialog() {
        if (mAlertDialog != null) {
            if (slotIdCarrierMatching == -1 && mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    != null) {
                mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
            // Looked up by name in the android package because the title id is not part of this
            // app's R class.
            int alertTitleId = mResources.getIdentifier("alertTitle", "id", "android");
            TextView alertTitle = (TextView) mAlertDialog.findViewById(alertTitleId);
            if (alertTitle != null) {
                ColorStateList colorStateList = alertTitle.getTextColors();
                mTextCallingSim.setTextColor(colorStateList);
                mTextSuggestSim.setTextColor(colorStateList);
                mTextOperatorSim1.setTextColor(colorStateList);
                mTextOperatorSim2.setTextColor(colorStateList);
            }
        }
    }

    /**
     * Sizes each ring to half the SIM image width and places it against the image. For example,
     * with imageWidth 96 and strokeWidth 4, progressWidth is 48, each image gets a top margin of
     * 48/2 - 4 = 20, and each ring gets an end margin of 96 - 24 - 4 = 68.
     */
    private void configProgressBar() {
        int imageWidth = getResources().getDimensionPixelSize(
                R.dimen.carrier_matching_dialog_image_width);
        int strokeWidth = getResources().getDimensionPixelSize(
                R.dimen.carrier_matching_dialog_progress_stroke);
        Log.d(TAG, "imageWidth = " + imageWidth);

        int progressWidth = imageWidth / 2;
        Log.d(TAG, "progressSize = " + progressWidth);

        // The casts require both images and rings to sit directly in a RelativeLayout in
        // carrier_matching_dialog.
        if (mImageSim1 != null) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mImageSim1.getLayoutParams();
            layoutParams.setMargins(0, (progressWidth / 2) - strokeWidth, 0, 0);
            mImageSim1.setLayoutParams(layoutParams);
            mImageSim1.requestLayout();
        }

        if (mImageSim2 != null) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mImageSim2.getLayoutParams();
            layoutParams.setMargins(0, (progressWidth / 2) - strokeWidth, 0, 0);
            mImageSim2.setLayoutParams(layoutParams);
            mImageSim2.requestLayout();
        }

        if (mProgressBarSim1 != null) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mProgressBarSim1.getLayoutParams();
            layoutParams.width = progressWidth;
            layoutParams.height = progressWidth;
            layoutParams.setMarginEnd(imageWidth - (progressWidth / 2) - strokeWidth);
            mProgressBarSim1.setLayoutParams(layoutParams);
            mProgressBarSim1.requestLayout();
        }

        if (mProgressBarSim2 != null) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mProgressBarSim2.getLayoutParams();
            layoutParams.width = progressWidth;
            layoutParams.height = progressWidth;
            layoutParams.setMarginEnd(imageWidth - (progressWidth / 2) - strokeWidth);
            mProgressBarSim2.setLayoutParams(layoutParams);
            mProgressBarSim2.requestLayout();
        }

    }

    /**
     * Tears down in order: stops call-state callbacks, unregisters the receiver, dismisses the
     * dialog, then finishes.
     */
    private void dismissDialog() {
        Log.d(TAG, "dismissDialog()...");
        try {
            if (mTelephony != null) {
                mTelephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            if (mBroadcastReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException when the receiver is no
                // longer registered, for example on a second pass through this method; the catch
                // below logs it and still finishes.
                unregisterReceiver(mBroadcastReceiver);
            }
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            finish();
        } catch (Throwable tr) {
            Log.w(TAG, "dismissDialog: " + tr.getMessage());
            finish();
        }

    }

    private boolean requestSystemKeyEvent(int keyCode, boolean request) {

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
        return false;
    }

    /**
     * Only records the choice and logs a usage event; the call itself is placed later by OK or by
     * the countdown through autoSelectAccountHandler.
     */
    private void selectedAccountHandler(int indexSelect) {
        Log.d(TAG, "selectedAccountHandler()... " + indexSelect);
        InCallUIAppLogging.insertLog(mContext, "CWCM");
        isNeedShowDialingInfo = false;
        slotIdCarrierMatching = indexSelect;
    }

    /**
     * Index 0 fills the SIM1 label and index 1 the SIM2 label. mCarrierMatchingUtils has to be
     * non-null here.
     */
    private void setOperatorSimCardName() {
        if (mTextOperatorSim1 != null && mTextOperatorSim2 != null) {
            mTextOperatorSim1.setText(mCarrierMatchingUtils.getNetworkOperatorName(0));
            mTextOperatorSim2.setText(mCarrierMatchingUtils.getNetworkOperatorName(1));
        }
    }

    /**
     * onCreate and then onResume both call this; the isShowing check keeps the second call from
     * stacking a duplicate dialog.
     */
    private void showAlertDialog() {

        Log.d(TAG, "showAlertDialog()...");
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            Log.d(TAG, "dialog isShowing");
        } else {
            Log.d(TAG, "start showAlertDialog");
            isProcessCalling = false;
            removeSuggestSimText = true; // reset default value
            isNeedShowDialingInfo = true; // reset default value to show dialling info after make a call.

            LayoutInflater inflater =
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.carrier_matching_dialog, null);
            RelativeLayout layoutSim1 = (RelativeLayout) layout.findViewById(R.id.layoutSim1);
            RelativeLayout layoutSim2 = (RelativeLayout) layout.findViewById(R.id.layoutSim2);
            mTextCallingSim = (TextView) layout.findViewById(R.id.calling_sim);
            mTextSuggestSim = (TextView) layout.findViewById(R.id.suggest_sim);
            mImageSim1 = (ImageView) layout.findViewById(R.id.imageSim1);
            mImageSim2 = (ImageView) layout.findViewById(R.id.imageSim2);
            mTextOperatorSim1 = (TextView) layout.findViewById(R.id.operatorSim1);
            mTextOperatorSim2 = (TextView) layout.findViewById(R.id.operatorSim2);
            mProgressBarSim1 = (CircularCountDownProgress) layout.findViewById(R.id.progressBarSim1);
            mProgressBarSim2 = (CircularCountDownProgress) layout.findViewById(R.id.progressBarSim2);

            // Must follow the findViewById calls above, because it changes their layout params.
            configProgressBar();

            layoutSim1.setOnClickListener(this);
            layoutSim2.setOnClickListener(this);
            mProgressBarSim1.setOnFinishListener(this);
            mProgressBarSim2.setOnFinishListener(this);

            // Set image SIM card
            int simIndex = 0;
            int ImageId = InCallUtilsMultiSIM.getSimImage(simIndex, 23);
            mImageSim1.setImageDrawable(mResources.getDrawable(ImageId, mContext.getTheme()));

            simIndex = 1;
            ImageId = InCallUtilsMultiSIM.getSimImage(simIndex, 23);
            mImageSim2.setImageDrawable(mResources.getDrawable(ImageId, mContext.getTheme()));

            // Set text
            setOperatorSimCardName();
            int isCarrierMatchingBy = mCarrierMatchingUtils.isCarrierMatchingBy();
            Log.d(TAG, "setText ... isCarrierMatchingBy = " + isCarrierMatchingBy);

            String textCallingSim;
            String textSuggestSim = "";

            // By default the first line names the dialed operator, and the suggestion line is
            // pre-filled with the cannot-find-operator text plus a trailing space. Cases 3 and 4
            // append to that prefix. For example, with a known operator, case 3 and
            // isNoMatchingBySimCarrier false, the suggestion reads the cannot-find-operator text,
            // a space, then the history text.
            if (mCarrierMatchingUtils.getDialToOperatorName() != null
                    && !mCarrierMatchingUtils.getDialToOperatorName().isEmpty()) {
                textCallingSim = getString(R.string.carrier_matching_dialog_content_1,
                        mCarrierMatchingUtils.getDialToOperatorName());
                textSuggestSim =
                        getString(
                                R.string.carrier_matching_dialog_content_1_cannot_find_operator)
                                + " ";
            } else {
                // When the dialed operator is unknown, the suggestion stays empty unless a case
                // below sets it.
                textCallingSim = getString(
                        R.string.carrier_matching_dialog_content_1_cannot_find_operator);
            }

            // The value from isCarrierMatchingBy picks the text pair; values other than 0 to 4 and
            // 7 keep the defaults set above.
            switch (isCarrierMatchingBy) {
                case 0:
                    textSuggestSim = getString(
                            R.string.carrier_matching_dialog_content_1_cannot_find);
                    break;
                case 1:
                    textCallingSim = getString(
                            R.string.carrier_matching_dialog_content_1_find_service_state);
                    textSuggestSim = getString(
                            R.string.carrier_matching_dialog_content_2_find_service_state);
                    break;
                case 2:
                    textSuggestSim = getString(R.string.carrier_matching_dialog_content_2,
                            mCarrierMatchingUtils.getCallingByOperatorName());
                    break;
                case 3:
                    if (mCarrierMatchingUtils.isNoMatchingBySimCarrier()) {
                        textSuggestSim = getString(
                                R.string.carrier_matching_dialog_content_2_find_history);
                    } else {
                        textSuggestSim += getString(
                                R.string.carrier_matching_dialog_content_2_find_history);
                    }
                    break;
                case 4:
                    if (mCarrierMatchingUtils.isNoMatchingBySimCarrier()) {
                        textSuggestSim = getString(R.string.carrier_matching_dialog_content_1_default_sim);
                    } else {
                        textSuggestSim += getString(R.string.carrier_matching_dialog_content_1_default_sim);
                    }
                    break;
                case 7:
                    Log.d(TAG, "Show dialog for no service");
                    textCallingSim = getString(
                            R.string.carrier_matching_dialog_content_1_two_sim_no_service);
                    textSuggestSim = getString(
                            R.string.carrier_matching_dialog_content_2_two_sim_no_service);
                    break;
                default:
                    break;
            }

            Log.d(TAG, "mTextCallingSim ... = " + textCallingSim);
            Log.d(TAG, "mTextSuggestSim ... = " + textSuggestSim);
            mTextCallingSim.setText(textCallingSim);
            mTextSuggestSim.setText(textSuggestSim);

            // setSimfocus
            Log.d(TAG, "setSimfocus ...slotIdCarrierMatching = " + slotIdCarrierMatching);
            // The preselected panel stays at full size while the other shrinks instantly, and only
            // the preselected ring is shown and counts down. With no preselection both panels
            // shrink and the suggestion text is kept after a tap.
            switch (slotIdCarrierMatching) {
                case 0:
                    zoomOutAnimation(1, 0);
                    mProgressBarSim1.setVisibility(View.VISIBLE);
                    mProgressBarSim1.startCountDown(MAX_TIME);
                    break;
                case 1:
                    zoomOutAnimation(0, 0);
                    mProgressBarSim2.setVisibility(View.VISIBLE);
                    mProgressBarSim2.startCountDown(MAX_TIME);
                    break;
                default:
                    removeSuggestSimText = false;
                    zoomOutAnimation(0, 0);
                    zoomOutAnimation(1, 0);
                    break;
            }

            // Wrapped in a light device-default alert theme rather than the activity's own theme.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_Alert));
            builder.setTitle(R.string.carrier_matching_dialog_title);
            builder.setView(layout);

            // Cancel abandons the selection exactly as the dialog's cancel listener does.
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelCallAndDismissDialog();
                }
            });
            // Stops the rings, then dials with the current slot (or cancels when it is -1), then
            // closes.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopCountDown();
                    autoSelectAccountHandler();
                    dismissDialog();
                }
            });

            mAlertDialog = builder.create();
            // A touch outside does not cancel the dialog; the back key still does and goes through
            // the cancel listener below.
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.getWindow().setDimAmount(0.5f);
            int flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // When the keyguard is locked, the window is flagged to show over the lock screen and
            // given a different window type.
            if (mKeyguardManager != null && mKeyguardManager.isKeyguardLocked()) {
                Log.d(TAG, "mAlertDialog TYPE_KEYGUARD_DIALOG");
                flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                mAlertDialog.getWindow().setType(2014);
            }
            mAlertDialog.getWindow().addFlags(flags);

            // Disables OK and makes it unfocusable while no slot is chosen; onClick turns both
            // back on once a panel is tapped.
            mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (slotIdCarrierMatching == -1 && mAlertDialog
                            .getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                                .setEnabled(false);
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                                .setFocusable(false);
                    }
                }
            });

            mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.d(TAG, "onCancel()...");
                    cancelCallAndDismissDialog();
                }
            });

            // Must come before configDisplayViewDialog, because the buttons and the title view
            // exist only after the dialog is shown.
            mAlertDialog.show();
            configDisplayViewDialog();
        }
    }

    private void stopCountDown() {
        if (mProgressBarSim1 != null) {
            mProgressBarSim1.stopCountDown();
        }
        if (mProgressBarSim2 != null) {
            mProgressBarSim2.stopCountDown();
        }
    }

    /**
     * Restores a panel to full scale and full label opacity. Index 0 is SIM1 and index 1 is SIM2.
     */
    private void zoomInAnimation(int index, long duration) {
        Log.d(TAG, "zoomInAnimation: " + index);
        switch (index) {
            case 0:
                mImageSim1.animate().scaleX(1).setDuration(duration).start();
                mImageSim1.animate().scaleY(1).setDuration(duration).start();
                mTextOperatorSim1.setTextColor(
                        mTextOperatorSim1.getTextColors().withAlpha(BUTTON_ENABLE_OPACITY));
                break;
            case 1:
                mImageSim2.animate().scaleX(1).setDuration(duration).start();
                mImageSim2.animate().scaleY(1).setDuration(duration).start();
                mTextOperatorSim2.setTextColor(
                        mTextOperatorSim2.getTextColors().withAlpha(BUTTON_ENABLE_OPACITY));
            default:
                break;
        }
    }

    /**
     * Shrinks a panel to 0.86 scale and dims its label to alpha 66, so the chosen panel stands
     * out.
     */
    private void zoomOutAnimation(int index, long duration) {
        Log.d(TAG, "zoomOutAnimation: " + index);
        switch (index) {
            case 0:
                mImageSim1.animate().scaleX((float) 0.86).setDuration(duration).start();
                mImageSim1.animate().scaleY((float) 0.86).setDuration(duration).start();
                mTextOperatorSim1.setTextColor(
                        mTextOperatorSim1.getTextColors().withAlpha(BUTTON_DISABLE_OPACITY));
                break;
            case 1:
                mImageSim2.animate().scaleX((float) 0.86).setDuration(duration).start();
                mImageSim2.animate().scaleY((float) 0.86).setDuration(duration).start();
                mTextOperatorSim2.setTextColor(
                        mTextOperatorSim2.getTextColors().withAlpha(BUTTON_DISABLE_OPACITY));
            default:
                break;
        }
    }

    /**
     * overridePendingTransition(0, 0) right after super.finish removes the exit animation. With
     * bike_mode, the key requests are released and status bar expansion is turned back on, undoing
     * what onResume requested.
     */
    @Override
    public void finish() {
        super.finish();
        if (InCallUIFeature.hasFeature("bike_mode")) {
            requestSystemKeyEvent(KeyEvent.KEYCODE_POWER, false);
            requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, false);
            requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, false);
            requestSystemKeyEvent(1001, false);
            setStatusBar(true);
        }
        overridePendingTransition(0, 0);
    }

    // OnDismissCarrierMatchingDialogListener

    @Override
    public void onCarrierMatchingDialogDismiss() {
        Log.d(TAG, "onCarrierMatchingDialogDismiss...");
        cancelCallAndDismissDialog();
    }

    /**
     * A manual tap overrides any auto-selection by hiding and stopping both rings before the new
     * choice is applied.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        mProgressBarSim1.setVisibility(View.GONE);
        mProgressBarSim2.setVisibility(View.GONE);
        mProgressBarSim1.stopCountDown();
        mProgressBarSim2.stopCountDown();
        if (removeSuggestSimText) {
            mTextSuggestSim.setVisibility(View.INVISIBLE);
        }

        // Taps on ids other than the two SIM panels change nothing except hiding the rings.
        switch (view.getId()) {
            case R.id.layoutSim1:
                zoomInAnimation(0, ANIMATION_DURATION_TIME);
                zoomOutAnimation(1, ANIMATION_DURATION_TIME);
                selectedAccountHandler(0);
                break;
            case R.id.layoutSim2:
                zoomInAnimation(1, ANIMATION_DURATION_TIME);
                zoomOutAnimation(0, ANIMATION_DURATION_TIME);
                selectedAccountHandler(1);
                break;
            default:
                break;
        }
        // Enables OK only once a slot has been recorded, reversing what onShow did for the
        // no-preselection case.
        if (mAlertDialog != null && slotIdCarrierMatching != -1 && mAlertDialog
                .getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()...");

        // The application context is used for resources, the theme and logging, so they do not
        // depend on this activity instance.
        mContext = getApplicationContext();
        mResources = mContext.getResources();

        // Registers this activity so the presenter can close the dialog through
        // onCarrierMatchingDialogDismiss.
        InCallPresenter.getInstance().setOnDismissCarrierMatchingDialog(this);
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        if (InCallUIFeature.hasFeature("bike_mode")) {
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }

        mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Subscribes here; dismissDialog unsubscribes with LISTEN_NONE.
        mTelephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SERVICE_STATE);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in dismissDialog.
        registerReceiver(mBroadcastReceiver, filter);

        mCarrierMatchingUtils = InCallPresenter.getInstance().getCarrierMatchingUtils();

        if (mCarrierMatchingUtils != null) {
            // Without utils the slot stays -1, so no panel is preselected and no countdown starts.
            slotIdCarrierMatching = mCarrierMatchingUtils.getSlotIdCarrierMatching();
        }
        Log.d(TAG, "Sim slot matching = " + this.slotIdCarrierMatching);

        // Listeners are set up before the dialog is built, so events arriving during the dialog's
        // life are always handled.
        showAlertDialog();
    }

    /**
     * A false value from the ring triggers nothing; only a finished countdown dials and closes.
     */
    @Override
    public void onFinish(boolean isFinish) {
        if (isFinish) {
            autoSelectAccountHandler();
            dismissDialog();
        }
    }

    /**
     * A pause cancels the selection only when no call is under way and the keyguard is unlocked;
     * while the device is locked, the dialog is kept.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()...");
        if (!isProcessCalling) {
            if (mKeyguardManager != null && !mKeyguardManager.isKeyguardLocked()) {

                cancelCallAndDismissDialog();
            }
        }
    }


    /**
     * Shows the dialog only while CallList has a call waiting for an account; otherwise the
     * activity tries to finish.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()...");
        if (CallList.getInstance() == null) {
            return;
        }

        if (CallList.getInstance().getWaitingForAccountCall() != null) {
            showAlertDialog();
            if (InCallUIFeature.hasFeature("bike_mode")) {
                mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                int isBikeMode = Settings.Secure
                        .getInt(InCallApp.getInstance().getContentResolver(), "isBikeMode", 0);

                Log.d(TAG, "bikeMode: " + isBikeMode);
                // A secure-setting value of 1 requests the power, home, app-switch and 1001 keys
                // and blocks status bar expansion; finish releases them.
                if (isBikeMode == 1) {
                    requestSystemKeyEvent(KeyEvent.KEYCODE_POWER, true);
                    requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, true);
                    requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, true);
                    requestSystemKeyEvent(1001, true);
                    setStatusBar(false);
                }
            }
        } else {
            attemptFinish();
        }

    }

    /**
     * Fetches the wrapper on first use. Passing true clears all restrictions with DISABLE_NONE,
     * and passing false blocks pulling down the status bar with DISABLE_EXPAND. If the wrapper
     * cannot be obtained, nothing happens.
     */
    public void setStatusBar(boolean enable) {
        Log.i(TAG, "setStatusBar = " + enable);
        if (mStatusBarManager == null) {
            mStatusBarManager = StatusBarManagerWrapper.getSystemService(this);
        }
        if (mStatusBarManager != null) {
            if (enable) {
                mStatusBarManager.disable(StatusBarManagerWrapper.DISABLE_NONE);
            } else {
                mStatusBarManager.disable(StatusBarManagerWrapper.DISABLE_EXPAND);
            }
        }
    }
}
