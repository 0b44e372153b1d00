/*
 * Drives a non-checkable share button: a click is logged and passed to the delegate's
 * shareClicked, and each updateState recomputes whether the button may be enabled from the call
 * currently displayed. The conditions are tested in order, and the first match becomes a logged
 * reason code. The button is enabled only when none of them matched.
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

public class RcsShareButtonController extends CallButtonController.SimpleNonCheckableButtonController {

    public RcsShareButtonController(CallButtonUiDelegate buttonUiDelegate) {
        super(buttonUiDelegate, 8192, 0,
                R.string.rcs_share, R.drawable.call_share_icon_bb,
                R.color.noncheckable_labeled_button_tint_color);

        Assert.isNotNull(buttonUiDelegate);
    }

    @Override
    public void onClick(View v) {
        Log.i(this, "[BUTTON_RCS_SHARE] shareClicked", true);
        delegate.shareClicked();
    }

    @Override
    public void updateState() {
        updateEnabledState();
    }

    private void updateEnabledState() {
        final Call call = InCallUtils.getCallToDisplay();
        final int state;

        // With no displayed call the button is disabled at once, and no reason code is logged.
        if (call == null) {
            setEnabled(false);
            return;
        } else {
            state = call.getState();
        }

        // 0 means enabled, any other value is the reason for disabling
        int enabledState = 0;
        // The order sets the code: an incoming call that is also in the conference id list logs 1,
        // not 2.
        if (Call.State.isOutgoing(state) || Call.State.isIncoming(state) ||
                Call.State.isDisconnectingOrDisconnected(state)) {
            // no need to enable
            enabledState = 1;

        } else if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
            enabledState = 2;

        } else if (!RcsShareUI.getInstance().needToEnableShareButton()) {
            enabledState = 3;
        }

        Log.i(this, "[BUTTON_RCS_SHARE] enabled state: " + enabledState, true);
        setEnabled(enabledState == 0);
    }
}
