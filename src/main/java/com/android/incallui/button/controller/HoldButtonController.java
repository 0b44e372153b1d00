/*
 * Handles the checkable hold/resume button: checked means the displayed call is on hold and shows
 * the resume text and icon. A toggle passes the requested value to the delegate's holdClicked.
 * updateState takes the checked value from the call returned by the three-argument
 * getCallToDisplay. It takes the enabled value from the call returned by the no-argument
 * getCallToDisplay.
 */
package com.android.incallui.button.controller;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.util.InCallUtils;

public class HoldButtonController extends CallButtonController.SimpleCheckableButtonController {

    public HoldButtonController(CallButtonUiDelegate delegate) {
        super(delegate,
                1024,
                R.string.onscreenHoldText,
                R.string.overflowResumeMenuItemText,
                R.string.onscreenHoldText,
                R.string.overflowResumeMenuItemText,
                R.drawable.voicecall_during_ic_hold,
                R.drawable.voicecall_during_ic_resume,
                R.color.noncheckable_labeled_button_tint_color);
    }

    @Override
    protected void doCheckedChanged(boolean isChecked) {
        Log.i(this, "[BUTTON_HOLD] holdClicked", true);
        delegate.holdClicked(isChecked);
    }

    @Override
    public void updateState() {
        // Checked while the displayed call is in state 8.
        final Call call= InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        // A null call counts as not held, so the button shows hold.
        final boolean checked = call != null && call.getState() == Call.State.ONHOLD;
        setChecked(checked);

        updateEnabledState();
    }

    private void updateEnabledState() {
        // The first matching reason wins: 1 for incoming, outgoing or disconnecting calls, 2 for a
        // tracked conference member, 3 when call.can(1) is false. The code is only logged; any
        // non-zero value disables the button.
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
            } else if (!call.can(1)) {
                enableState = 3;
            }

            Log.i(this,
                    "[BUTTON_HOLD] enabled state: " + enableState, true);

            enabled = (enableState == 0) ?
                    true : false;
            setEnabled(enabled);
        }
    }
}
