/*
 * Tracks the device's service state for InCallExtension and drives operator-specific in-call UI: a
 * roaming guard dialog for incoming calls, and HD voice indicators. Once telephonyManager(Context)
 * registers the listener, each service-state callback pushes the state, the roaming flag and the
 * operator name into InCallUIExtension, then asks the call card presenter to refresh ERI. The
 * roaming guard picks its message from the domestic and international flags held by
 * InCallUIExtension. The show, query and dismiss methods share one dialog reference, so this class
 * never stacks a second guard dialog over a visible one. Callers reach the single shared instance
 * through getInstance().
 */
package com.android.incallui.operator.usa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.incallui.Call;
import com.android.incallui.CallCardPresenter;
import com.android.incallui.InCallApp;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.wrapper.ServiceStateWrapper;

public class InCallUIExtensionManager {

    private static final String LOG_TAG = "InCallUIExtensionManager";
    private static final boolean DBG = true;
    private static final boolean VDBG = true;
    /**
     * Last state seen by the listener, used only to skip unchanged states; it starts at
     * STATE_POWER_OFF, so a first callback reporting power-off does not call setServiceState.
     */
    private int mServiceState = ServiceState.STATE_POWER_OFF;
    private TelephonyManager mTelephonyManager;
    /**
     * Shared by the show, showing-check and dismiss methods; it is set to null only by the private
     * dismiss, so it can still point at a dialog that is no longer showing.
     */
    private AlertDialog mCallRoamingGuardDialog;

    private static final InCallUIExtensionManager sInstance = new InCallUIExtensionManager();

    /**
     * Receives callbacks only after telephonyManager(Context) has registered it for
     * LISTEN_SERVICE_STATE.
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        private void updateERI() {
            CallCardPresenter presenter = UiAdapter.getInstance().getCallCardPresenter();

            if (presenter != null) {
                presenter.updateEri();
            } else {
                Log.d(this, "CallCardPresenter is null");
            }
        }

        /**
         * Callback invoked when device service state changes.
         */
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            int state = serviceState.getState();
            boolean isRoaming = serviceState.getRoaming();

            // Example: with mServiceState at STATE_POWER_OFF, a callback reporting
            // STATE_IN_SERVICE calls setServiceState, but a repeat of STATE_IN_SERVICE does not.
            // The roaming flag and operator name below are pushed on every callback.
            if (mServiceState != state) {
                InCallUIExtension.setServiceState(state);
            }

            InCallUIExtension.setRoaming(isRoaming);

            String operatorAlphaLong = serviceState.getOperatorAlphaLong();
            // The operator name is cleared when cellular voice is unavailable and the call is not
            // a PS voice call, so a stale network name is not passed on.
            if (!ServiceStateWrapper.canCellularVoiceService(serviceState) &&
                    !CallTypeUtils.isPSVoiceCall()) {
                operatorAlphaLong = null;
                Log.d(this, "operatorAlphaLog set to null");
            }
            InCallUIExtension.setOperatorAlphaLong(operatorAlphaLong);

            // Refreshes ERI after the extension values are set, so the presenter reads the values
            // from this callback; when no presenter exists, it only logs.
            updateERI();

            // Updated last, so the comparison above always checks against the previous callback's
            // state.
            mServiceState = state;
        }
    };

    public static InCallUIExtensionManager getInstance(){
        return sInstance;
    }

    private InCallUIExtensionManager() {
    }

    /**
     * Returns phone type with TelephonyManager#getPhoneType()
     so that callers do not need check it.
     * @return Returns phone type.
     */
    private static int getPhoneType() {
        // Obtains the TelephonyManager from the application context on each call, so it does not
        // depend on the caller's context.
        TelephonyManager tm =
                (TelephonyManager) InCallApp.getInstance().getApplicationContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
        return tm.getPhoneType();
    }

    /**
     * The phone type is only logged. The domestic flag takes precedence over the international
     * flag, and null is returned when neither is set, which callers treat as meaning no guard
     * dialog is needed.
     */
    private String getCallRoamingGuardMessage(Context context) {
        int phoneType = getPhoneType();
        Log.i(this, "getCallRoamingGuardMessage : " + phoneType);

        String result = null;
        if (InCallUIExtension.getShowDomesticVoiceRoamingGuard()) {
            result = context.getResources().getString(
                    R.string.call_roaming_guard_incomingcall_message_domestic);
        } else if (InCallUIExtension.getShowInternationalVoiceRoamingGuard()) {
            result = context.getResources().getString(
                    R.string.call_roaming_guard_incomingcall_message_international);
        } else {
            Log.d(this, "Unexpected phone type : " + phoneType);
        }

        return result;
    }

    /**
     * True exactly when a guard message would be chosen; this resolves a string resource but shows
     * nothing.
     */
    public boolean isCallRoamingGuardDialog(Context context) {
        String message = getCallRoamingGuardMessage(context);
        if (message != null) {
            return true;
        }
        return false;
    }

    public boolean isCallRoamingGuardDialogShowing() {
        if (mCallRoamingGuardDialog != null) {
            return mCallRoamingGuardDialog.isShowing();
        }
        return false;
    }

    /**
     * Returns early while a dialog is visible, so repeated calls do not stack dialogs. The dialog
     * is not cancelable, and its key listener consumes BACK and CALL, so only the OK button or an
     * explicit dismiss closes it.
     */
    private void showCallRoamingGuardDialog(Context context, String message, boolean overlay) {
        if (isCallRoamingGuardDialogShowing()) {
            return;
        }
        mCallRoamingGuardDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setTitle(android.R.string.dialog_alert_title)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissCallRoamingGuardDialog();
                    }
                })
                .setOnKeyListener(
                    new android.content.DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Returning true for BACK and CALL swallows those keys while
                                    // the dialog has focus; any other key returns false and is
                                    // handled normally.
                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_BACK:
                                        case KeyEvent.KEYCODE_CALL:
                                            return true;
                                    }
                            return false;
                        }
                    })
                .create();
        // When overlay is set, the window type is changed before show(), because the type must be
        // set before the window is added. The second setType replaces the first.
        if (overlay) {
            mCallRoamingGuardDialog.getWindow()
                                   .setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            // window type without a public constant
            mCallRoamingGuardDialog.getWindow()
                                   .setType(2401);
        }
        mCallRoamingGuardDialog.show();
    }

    /**
     * Clears the reference after dismissing, so a later show builds a fresh dialog.
     */
    private void dismissCallRoamingGuardDialog() {
        if (mCallRoamingGuardDialog != null) {
            mCallRoamingGuardDialog.dismiss();
            mCallRoamingGuardDialog = null;
        }
    }

    /**
     * Dismisses when the dialog is showing, or when forceDismiss is set, which also releases a
     * dialog that exists but is hidden; with neither, the reference is kept.
     */
    public void dismissCallRoamingGuardDialog(boolean forceDismiss) {
        if (isCallRoamingGuardDialogShowing()) {
            dismissCallRoamingGuardDialog();
        } else if (forceDismiss) {
            dismissCallRoamingGuardDialog();
        }
    }

    /**
     * Does nothing for a null context or call, or for a call not in INCOMING state; otherwise it
     * shows the dialog only if getCallRoamingGuardMessage returns a message.
     */
    public void showCallRoamingGuardDialog(Context context, Call call, boolean overlay) {
        if (context == null || call == null) {
            return ;
        }

        // only for incoming calls
        if (call.getState() != Call.State.INCOMING) {
            return ;
        }

        String message = getCallRoamingGuardMessage(context);
        if (message != null) {
            showCallRoamingGuardDialog(context, message, overlay);
        }
    }

    /*
     * Shows the HD voice text while the call is dialing or redialing
     * and hides it for any other state.
     */
    public void updateHDVoiceCallText(Context context, View hdTextContainer, int callState) {
        // Only DIALING and REDIALING show the text; every other state, including unknown values,
        // hides it.
        switch (callState) {
            case Call.State.DIALING:
            case Call.State.REDIALING:
                showHDVoiceCallText(context, hdTextContainer, true);
                break;
            default:
                showHDVoiceCallText(context, hdTextContainer, false);
                break;
        }
    }

    /*
     * Shows or hides the HD voice icon and the conference HD icon.
     */
    public void showHDVoiceCallIcon(View hdIndicator, View conferenceHdIndicator,
            boolean showHdIcon) {
        Log.d(this, "showHDVoiceCallIcon - show : " + showHdIcon);
        if (hdIndicator != null) {
            hdIndicator.setVisibility(showHdIcon ? View.VISIBLE : View.GONE);
        }
        if (conferenceHdIndicator != null) {
            // In case of conference calls display the conference HD icon
            conferenceHdIndicator.setVisibility(showHdIcon ? View.VISIBLE : View.GONE);
        }
    }

    private void showHDVoiceCallText(Context context, View hdTextContainer,
            boolean showHdText) {
        Log.d(this, "showHDVoiceCallText - show : " + showHdText);
        if (hdTextContainer != null) {
            // hdTextContainer must be a TextView when showHdText is true, because it is cast
            // before setText; hiding only changes visibility.
            if (showHdText) {
                String messageText = context.getResources().getString(
                        R.string.hd_voice_call_attempting);
                // Formats the resource string with an empty argument, so any placeholder in it is
                // filled with nothing.
                String tempStr = String.format(messageText, "");
                ((TextView)hdTextContainer).setText(tempStr);
            }
            hdTextContainer.setVisibility(showHdText ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Must be called before any service-state updates arrive. It replaces mTelephonyManager with
     * the manager from the given context, then registers the same listener instance.
     */
    public void telephonyManager(Context context) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_SERVICE_STATE);
    }
}
