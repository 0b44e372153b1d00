/*
 * Drives the promoted live-video share button: a tap is logged and forwarded to
 * delegate.promotedClicked, and a refresh only recomputes the enabled value. The button is enabled
 * when a call is displayed and it is neither outgoing, incoming nor disconnecting. The call must
 * also not be a tracked conference member, and RcsShareUI must report that the promoted button may
 * be enabled.
 */
package com.android.incallui.button.controller;

import android.view.View;

import com.android.incallui.Assert;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.util.InCallUtils;

public class RcsPromotedButtonController extends CallButtonController.SimpleNonCheckableButtonController {

    public RcsPromotedButtonController(CallButtonUiDelegate delegate) {
        super(delegate,
                4096,
                0,
                R.string.rcs_share_live_video,
                R.drawable.call_live_video_icon_bb,
                R.color.noncheckable_labeled_button_tint_color);
        Assert.isNotNull(delegate);
    }

    @Override
    public void onClick(View view) {
        Log.i(this, "[BUTTON_RCS_PROMOTED] promotedClicked", true);
        delegate.promotedClicked();
    }

    @Override
    public void updateState() {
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

            // Checks run in order and the first match sets the logged code, so RcsShareUI is
            // consulted only for an active call that is not a conference member.
            if (Call.State.isOutgoing(callState) || Call.State.isIncoming(callState)
                    || Call.State.isDisconnectingOrDisconnected(callState)) {
                enableState = 1;
            } else if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
                enableState = 2;
            } else if (!RcsShareUI.getInstance().needToEnablePromotedButton()) {
                enableState = 3;
            }

            Log.i(this,
                    "[BUTTON_RCS_PROMOTED] enabled state: " + enableState, true);

            enabled = (enableState == 0) ?
                    true : false;
            setEnabled(enabled);
        }
    }
}
