/*
 * Manages the checkable mute button. Its checked value is reset from AudioModeProvider's mute
 * state on each updateState, not from the last tap. A toggle logs the action and records a touch
 * history entry for the displayed call before asking the delegate to apply the requested mute
 * state. Enabling follows an ordered list of disable rules, and the first match is logged as a
 * code.
 */
package com.android.incallui.button.controller;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.VoiceCallAppLogging;

public class MuteButtonController extends CallButtonController.SimpleCheckableButtonController {

    public MuteButtonController(CallButtonUiDelegate delegate) {
        super(delegate,
                32,
                0,
                0,
                R.string.onscreenMuteText,
                R.string.onscreenMuteText,
                R.drawable.voicecall_during_ic_mute,
                R.drawable.voicecall_during_ic_mute_on,
                R.color.checkable_labeled_button_tint_color);
    }

    @Override
    protected void doCheckedChanged(boolean isChecked) {
        Log.i(this, "[BUTTON_MUTE] muteClicked", true);

        Call call = InCallUtils.getCallToDisplay();

        VoiceCallAppLogging.fullScreen_mute(call); //AppLog
        TelecomAdapter.getInstance().setTouchHistory(call, 2); // TouchHistory

        // The checked value is not set here; it is taken from AudioModeProvider at the next
        // updateState.
        delegate.muteClicked(isChecked);
    }

    @Override
    public void updateState() {
        boolean muted = AudioModeProvider.getInstance().getMute();
        Log.v(this, "- isMuted: " + muted, true);
        setChecked(muted);

        updateEnabledState();
    }

    private void updateEnabledState() {
        int enableState = 0;
        boolean enabled = true;

        Call call = InCallUtils.getCallToDisplay();
        if (call == null) {
            // With no call to display the button is disabled and nothing is logged.
            setEnabled(false);
        } else {
            int callState = call.getState();

            // Held calls are excluded here as well, whereas the hold button stays enabled for a
            // held call.
            if (Call.State.isIncoming(callState) || Call.State.isDisconnectingOrDisconnected(callState)
                    || Call.State.isOutgoing(callState)
                    || callState == Call.State.ONHOLD) {
                enableState = 1;
            } else if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
                enableState = 2;
            } else if (!call.can(android.telecom.Call.Details.CAPABILITY_MUTE)) {
                enableState = 3;
            } else if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_MUTE_FOR_KNOX)) {
                // if KNOX doesn't allow "mute", this button keeps as disabled.
                enableState = 4;
            } else if (InCallUIFeature.hasFeature("support_nsri_secure") &&
                    InCallUISystemDB.isNsriSecureCallMode()) {
                // Code 5 applies only when the feature flag and the secure call mode setting are
                // both on.
                enableState = 5;
            }

            Log.i(this,
                    "[BUTTON_MUTE] enabled state: " + enableState, true);

            // Any non-zero reason code disables the button.
            enabled = (enableState == 0) ?
                    true : false;
            setEnabled(enabled);
        }
    }

}
