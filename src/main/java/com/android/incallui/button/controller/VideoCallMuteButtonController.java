/*
 * Keeps the video-call mute button's checked state in step with the audio mute flag and decides
 * when the button may be pressed. updateState reads the mute flag from AudioModeProvider first,
 * then works out the enabled flag again from the current video call. A checked change logs the
 * event and passes the new value to the delegate's muteClicked.
 */
package com.android.incallui.button.controller;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallLog;

public class VideoCallMuteButtonController extends CallButtonController.SimpleCheckableButtonController {
    private final String TAG = "VideoCallMuteButtonController";

    public VideoCallMuteButtonController(CallButtonUiDelegate delegate) {
        super(delegate, 32772, 0, 0,
                R.string.onscreenMuteText, R.string.onscreenMuteText,
                R.drawable.videocall_ic_mute, R.drawable.videocall_ic_mute_on,
                R.color.video_call_checkable_labeled_button_tint_color);
    }

    @Override
    protected void doCheckedChanged(boolean checked) {
        VideoCallLog.button("Mute Clicked");
        // The mute flag logged here is read before the delegate acts, so it records the state
        // before this click, not the requested checked value.
        VideoCallAppLogging.duringCall_mute(AudioModeProvider.getInstance().getMute());
        delegate.muteClicked(checked);
    }

    private void updateEnabledState() {
        boolean enabled;
        Call callForVT = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        if (callForVT != null) {
            // 0 means enabled; any other value is the reason the button is disabled
            int buttonState;
            int state = callForVT.getState();
            // Held calls share code 1 with ringing, dialing and ending calls, so a held call never
            // reaches the conference or Knox checks.
            if (!Call.State.isIncoming(state) &&
                !Call.State.isDisconnectingOrDisconnected(state) &&
                !Call.State.isOutgoing(state) &&
                callForVT.getState() != Call.State.ONHOLD) {
                // Only the first matching reason is kept. The order is conference membership (2),
                // then missing CAPABILITY_MUTE (3), then the Knox restriction (4), then NSRI secure
                // mode (5).
                if (CallList.getInstance().getConfCallList()
                        .isConfCallIdsExists(callForVT)) {
                    buttonState = 2;
                } else if (!callForVT.can(android.telecom.Call.Details.CAPABILITY_MUTE)) {
                    buttonState = 3;
                } else if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_MUTE_FOR_KNOX)) {
                    buttonState = 4;
                } else {
                    // The NSRI secure-call mode is read from the system only when the feature flag
                    // is present; without the feature the button is enabled at this point.
                    if (InCallUIFeature.hasFeature("support_nsri_secure") &&
                        InCallUISystemDB.isNsriSecureCallMode()) {
                        buttonState = 5;
                    } else {
                        buttonState = 0;
                    }
                }
            } else {
                buttonState = 1;
            }
            Log.i(TAG, "[BUTTON_MUTE] state: " + buttonState, true);
            if (buttonState == 0) {
                enabled = true;
            } else {
                enabled = false;
            }
            setEnabled(enabled);
            return;
        }
        // With no video call the button is disabled and no state code is logged.
        setEnabled(false);
    }

    @Override
    public void updateState() {
        boolean isMuted = AudioModeProvider.getInstance().getMute();
        Log.i(TAG, "- isMuted: " + isMuted, true);
        // The checked flag is set apart from the enablement checks, so it follows the mute setting
        // even while the button is disabled.
        setChecked(isMuted);
        updateEnabledState();
    }
}
