/*
 * Controls the keypad button that shows or hides the in-call dialpad, with a video-call look and
 * behaviour when CallTypeUtils reports a video call and a voice-call look otherwise. updateState
 * switches the label and content description between show and hide text from the delegate's
 * dialpad visibility, then recomputes whether the button may be used. A click is ignored while the
 * activity shows the conference call manager. In a video call a click can only hide an open
 * dialpad; in a voice call it disables the button and lets the delegate toggle the dialpad.
 */
package com.android.incallui.button.controller;

import android.view.View;

import com.android.incallui.Assert;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.SecCallExtraUtils;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.vt.VideoCallLog;

public class DialpadButtonController extends
        CallButtonController.SimpleNonCheckableButtonController {

    public DialpadButtonController(CallButtonUiDelegate delegate) {
        // Icon and tint are chosen once here from CallTypeUtils.isVideoCall(), so they keep the
        // call type seen when the controller was built.
        super(delegate,
                16,
                0,
                R.string.secOnscreenKeypadText,
                CallTypeUtils.isVideoCall() ?
                        R.drawable.volte_videocall_ic_hide_white :
                        R.drawable.voicecall_during_ic_keypad,
                CallTypeUtils.isVideoCall() ?
                        R.color.video_call_checkable_labeled_button_tint_color :
                        R.color.noncheckable_labeled_button_tint_color);
        Assert.isNotNull(delegate);
    }

    /**
     * Does nothing when the dialpad is already hidden, so in a video call this button only closes
     * the dialpad. A missing call is logged with call state 0.
     */
    private void hideDialpadForVT() {
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        int callState = (call != null) ? call.getState() : 0;

        if (delegate.isDialpadVisible()) {
            VideoCallLog.button("Dialpad Hide Clicked");
            VideoCallAppLogging.duringCallMenu_keypad(callState, delegate.isDialpadVisible());
            delegate.dialpadClicked();
        }
    }

    private void updateEnabledState() {
        // enableState records the first reason found to disable the button, with 0 meaning none.
        // For example, a held call stops at 1 even if it is also a conference member. The number
        // is only logged.
        int enableState = 0;
        boolean enabled = true;

        Call call = InCallUtils.getCallToDisplay();
        if (call == null) {
            // With no call to display the button is disabled and no state is logged.
            setEnabled(false);
        } else {
            int callState = call.getState();

            if (Call.State.isIncoming(callState) || Call.State.isDisconnectingOrDisconnected(callState)
                    || callState == Call.State.ONHOLD) {
                enableState = 1;
            } else if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)){
                enableState = 2;
            } else if (InCallUIFeature.hasFeature("feature_kdi") &&
                    SecCallExtraUtils.getIsVoicePartyCall(call)) {
                enableState = 3;
            } else if (InCallUIFeature.hasFeature("feature_kdi") &&
                    ImsCommonUtils.isIMSConferenceCall(call)) {
                // if current call is IMS conference, this button should be disabled.
                enableState = 4;
            }

            Log.i(this,
                    "[BUTTON_DIALPAD] enabled state: " + enableState, true);

            // Any non-zero reason code disables the button.
            enabled = (enableState == 0) ?
                    true : false;
            setEnabled(enabled);
        }
    }

    @Override
    public void updateState() {
        // The label follows visibility at refresh time, so while the dialpad is open the button
        // offers to hide it.
        if (delegate.isDialpadVisible()) {
            setLabel(R.string.secOnscreenKeypadHideText);
            setContentDescription(R.string.description_hidedial_button);
        } else {
            setLabel(R.string.secOnscreenKeypadText);
            setContentDescription(R.string.secOnscreenKeypadText);
        }
        updateEnabledState();
    }

    @Override
    public void onClick(View view) {
        final InCallActivity activity = delegate.getActivity();
        if (activity != null && activity.isConferenceCallManagerShowing()) {
            Log.i(this, "[BUTTON_DIALPAD] ignore dialpadClicked", true);
        } else {
            Log.i(this, "[BUTTON_DIALPAD] dialpadClicked", true);
            if (CallTypeUtils.isVideoCall()) { //VideoCall
                hideDialpadForVT();
            } else { //VoiceCall
                // On the voice path the button is disabled before the toggle; only a later
                // updateState can enable it again.
                setEnabled(false);
                VoiceCallAppLogging.fullScreen_dialpad(InCallUtils.getCallToDisplay());
                delegate.dialpadClicked();
            }
        }
    }
}
