/*
 * Drives a non-checkable RTT button: a click is logged, sent to the delegate's rttClicked, and the
 * button is then disabled until the next updateState. updateState runs an ordered chain of
 * conditions on the displayed call. The chain covers call state, conference membership, hold,
 * domain, conference flags, video and transfer. The first match becomes a reason code from 1 to 8,
 * which is logged, and the button is enabled only when nothing matched.
 */
package com.android.incallui.button.controller;

import android.view.View;

import com.android.incallui.Assert;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.util.CallExtraParser;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.MultiCallUtils;
import com.android.incallui.util.SecCallExtraUtils;

public class RttButtonController extends CallButtonController.SimpleNonCheckableButtonController {

    public RttButtonController(CallButtonUiDelegate buttonUiDelegate) {
        super(buttonUiDelegate, 2048, 0, R.string.secOnscreenRTT,
                R.drawable.sec_incall_button_rtt_icon,
                R.color.noncheckable_labeled_button_tint_color);

        Assert.isNotNull(buttonUiDelegate);
    }

    @Override
    public void onClick(View v) {
        Log.i(this, "[BUTTON_RTT] rttClicked", true);
        delegate.rttClicked();
        // Disabling after the delegate call keeps the button off until updateState recomputes it.
        setEnabled(false);
    }

    @Override
    public void updateState() {
        updateEnabledState();
    }

    private void updateEnabledState() {
        final Call call = InCallUtils.getCallToDisplay();
        final int state;

        if (call == null) {
            setEnabled(false);
            return;
        } else {
            state = call.getState();
        }

        // 0 means enabled, any other value is the reason for disabling
        int enabledState = 0;
        if (Call.State.isOutgoing(state)
                || Call.State.isIncoming(state)
                || Call.State.isDisconnectingOrDisconnected(state)
                || 8 == state) {
            // no need to enable
            enabledState = 1;

        } else if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
            enabledState = 2;

        } else if (call.isTheOtherPartyOnHold()) {
            enabledState = 3;

        } else if (MultiCallUtils.needToDisplayNewConferenceCallUI(call) &&
                call.getConfCall().isParentIdsExists()) {
            enabledState = 4;

        } else if (!call.isEmergencyCall() && !CallTypeUtils.isPSDomain(call)) {
            // Only a call that is neither an emergency call nor in the PS domain gets this code,
            // so an emergency call passes whatever its domain.
            enabledState = 5;

        } else if (CallList.getInstance().isConferenceCall(call) ||
                SecCallExtraUtils.getIsVolteConference(call) ||
                CallExtraParser.isParticipant(call.getExtras())) {
            enabledState = 6;

        } else if (CallTypeUtils.isVideoCall(call) || CallTypeUtils.isHasBeenVideoCall(call)) {
            enabledState = 7;

        } else if (RTTUtil.isTransferClicked()) {
            // This is checked last, so a video call with transfer clicked still logs 7.
            enabledState = 8;
        }

        Log.i(this, "[BUTTON_RTT] enabled state: " + enabledState, true);
        setEnabled(enabledState == 0);
    }
}
