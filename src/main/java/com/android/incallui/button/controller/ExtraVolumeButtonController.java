/*
 * Manages the checkable extra-volume button on the voice call screen. A toggle logs the action and
 * passes the requested value to the delegate, then shows whatever checked value the delegate
 * returns. updateState reads the current extra-volume state from SoundEffect and then applies an
 * ordered chain of disable rules. The first rule that matches sets a reason code, which is logged.
 */
package com.android.incallui.button.controller;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.util.AudioUtils;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SoundEffect;
import com.android.incallui.util.VoiceCallAppLogging;

public class ExtraVolumeButtonController extends CallButtonController.SimpleCheckableButtonController {

    public ExtraVolumeButtonController(CallButtonUiDelegate delegate) {
        super(delegate,
                2,
                0,
                0,
                R.string.secOnscreenExtraVolumeText,
                R.string.secOnscreenExtraVolumeText,
                R.drawable.voicecall_during_ic_extravolume,
                R.drawable.voicecall_during_ic_extravolume_on,
                R.color.checkable_labeled_button_tint_color);
    }

    @Override
    protected void doCheckedChanged(boolean isChecked) {
        Log.i(this, "[BUTTON_EXTRA_VOLUME] extraVolumeClicked", true);
        VoiceCallAppLogging.fullScreen_extraVolume(InCallUtils.getCallToDisplay()); //AppLog
        // The delegate's return value, not isChecked, decides the shown state, so a toggle the
        // delegate declines falls back to its answer.
        boolean checked = delegate.extraVolumeClicked(isChecked);
        setChecked(checked);
    }

    private void updateEnabledState() {
        // Rules are tested in order and the first match wins. For example, an outgoing call stops
        // at 1 before the conference, emergency mode, call-forwarding, desktop station and VoWiFi
        // checks are reached.
        int enableState = 0;
        boolean enabled = true;

        Call call = InCallUtils.getCallToDisplay();
        if (call == null) {
            // With no call to display the button is disabled and nothing is logged.
            setEnabled(false);
        } else {
            int callState = call.getState();

            if (Call.State.isIncoming(callState) || Call.State.isDisconnectingOrDisconnected(callState)
                    || Call.State.isOutgoing(callState)) {
                enableState = 1;
            } else if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
                enableState = 2;
            } else if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_EXTRA_VOLUME_FOR_KNOX)) {
                enableState = 3;
            } else if (PhoneModeUtils.isEmergencyMode()) {
                enableState = 4;
            } else if (AudioUtils.isCallForwardingState()) {
                enableState = 5;
            } else if (DesktopModeManager.isDesktopStationConnected()) {
                enableState = 7;
            } else if (delegate.isVoWiFiRegistered()) {
                enableState = 8;
            }

            Log.i(this,
                    "[BUTTON_EXTRA_VOLUME] enabled state: " + enableState, true);

            // Any non-zero reason code disables the button.
            enabled = (enableState == 0) ?
                    true : false;
            setEnabled(enabled);
        }
    }

    @Override
    public void updateState() {
        boolean checked = SoundEffect.isUncertainExtraVolOn();
        Log.v(this, "- isUncertainExtraVolOn: " + checked);
        // isChecked() is read before setChecked below. The toast therefore depends on whether the
        // button was checked before this refresh, not on the new value.
        if (isChecked()) {
            SoundEffect.showExtraVolumeToast();
        }
        setChecked(checked);
        updateEnabledState();
    }
}
