/*
 * Drives the checkable speaker button: it is checked when the delegate's audio mode equals route
 * 8. A checked change is logged, reported through VoiceCallAppLogging and handed to the delegate's
 * speakerClicked. updateState sets the checked state first and then runs the ordered enable check.
 * That check disables the button for the first matching reason: call state, conference membership,
 * an InCallUtils disable check, call forwarding, or a secure-call mode that counts only when its
 * feature flag is present.
 */
package com.android.incallui.button.controller;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.util.AudioUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.VoiceCallAppLogging;

public class SpeakerButtonController extends CallButtonController.SimpleCheckableButtonController {

    public SpeakerButtonController(CallButtonUiDelegate buttonUiDelegate) {
        super(buttonUiDelegate, 8, 0, 0,
                R.string.secOnscreenSpeaker, R.string.secOnscreenSpeaker,
                R.drawable.voicecall_during_ic_speaker,
                R.drawable.voicecall_during_ic_speaker_on,
                R.color.checkable_labeled_button_tint_color);
    }

    @Override
    protected void doCheckedChanged(boolean isChecked) {
        Log.i(this, "[BUTTON_SPEAKER] speakerClicked", true);
        VoiceCallAppLogging.fullScreen_speaker(InCallUtils.getCallToDisplay());
        delegate.speakerClicked();
    }

    @Override
    public void updateState() {
        // 8 is the speaker audio route
        final boolean isSpeaker = isAudio(8);
        Log.v(this, "- speakerChecked: " + isSpeaker, true);
        setChecked(isSpeaker);
        updateEnabledState();
    }

    private void updateEnabledState() {
        final Call call = InCallUtils.getCallToDisplay();
        final int state;
        // A missing call disables the button, but the checked state that updateState set just
        // before is kept.
        if (call == null) {
            setEnabled(false);
            return;
        } else {
            state = call.getState();
        }

        // 0 means enabled, any other value is the reason for disabling
        int enabledState = 0;
        if (Call.State.isIncoming(state) || Call.State.isDisconnectingOrDisconnected(state)) {
            // no need to enable
            enabledState = 1;

        } else if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
            enabledState = 2;

        } else if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_SPEAKER_FOR_KNOX)) {
            enabledState = 3;

        } else if (AudioUtils.isCallForwardingState()) {
            enabledState = 4;

        } else if (InCallUIFeature.hasFeature("support_nsri_secure")
                && InCallUISystemDB.isNsriSecureCallMode()) {
            // Reason 5 needs both the feature flag and the system setting; because && stops early,
            // the setting is read only when the flag is present.
            enabledState = 5;
        }

        Log.i(this, "[BUTTON_SPEAKER] enabled state: " + enabledState, true);
        setEnabled(enabledState == 0);
    }

    /**
     * Returns true only when the given route value equals the delegate's current audio mode, so
     * any other route leaves the button unchecked.
     */
    private boolean isAudio(int state) {
        return state == delegate.getAudioMode();
    }
}
