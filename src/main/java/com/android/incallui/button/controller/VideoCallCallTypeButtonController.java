/*
 * Enables or disables the call-type button for the current video call and passes its clicks to the
 * UI delegate. Each updateState call works out the enabled flag again from the call that
 * VideoCallUtils.getCallForVT picks. onClick only logs and hands off to the delegate, so the
 * controller keeps no call state of its own.
 */
package com.android.incallui.button.controller;

import android.view.View;

import com.android.incallui.Assert;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.context.SecVideoState;

public class VideoCallCallTypeButtonController extends CallButtonController.SimpleNonCheckableButtonController {
    private final String TAG = "VideoCallCallTypeButtonController";

    public VideoCallCallTypeButtonController(CallButtonUiDelegate delegate) {
        super(delegate, 6, 0, R.string.secOnscreenCallTypeText,
                R.drawable.volte_videocall_ic_video,
                R.color.video_call_checkable_labeled_button_tint_color);
        // The click path later calls through delegate, so a null delegate fails here at
        // construction instead of on the first tap.
        Assert.isNotNull(delegate);
    }

    private void modifyCallTypeButtonClicked() {
        VideoCallLog.button("Request ModifyCall Dummy Clicked");
        delegate.modifyCallTypeButtonClicked();
    }

    private void updateEnabledState() {
        Call callForVT = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        // With no video call there is nothing to change, so the button is disabled and no state
        // code is logged.
        if (callForVT == null) {
            Log.i(TAG, "updateEnabledState - Call is null.", true);
            setEnabled(false);
            return;
        }
        int videoState = callForVT.getSecVideoState();
        int state = callForVT.getState();
        boolean isOnHold = callForVT.getState() == Call.State.ONHOLD || callForVT.isTheOtherPartyOnHold();
        boolean canModify = callForVT.can(268435456);
        // A call whose video state is still outgoing or mid-modification cannot be modified again
        // even if the capability bit is set, so a second request waits until the first one
        // settles.
        if (SecVideoState.isOutgoing(videoState) || SecVideoState.isModifyProgressing(videoState)) {
            canModify = false;
        }
        // 0 means enabled; any other value is the reason the button is disabled
        int buttonState;
        // Ringing, dialing and ending calls always get code 1, whatever their hold or capability.
        // Otherwise hold (2) is checked before a missing modify ability (3). Example: an active
        // call on hold with the capability set gives 2, so the button is disabled.
        if (!Call.State.isOutgoing(state) && !Call.State.isIncoming(state)
                && !Call.State.isDisconnectingOrDisconnected(state)) {
            if (isOnHold) {
                buttonState = 2;
            } else if (!canModify) {
                buttonState = 3;
            } else {
                buttonState = 0;
            }
        } else {
            buttonState = 1;
        }
        Log.i(TAG, "[BUTTON_CALL_TYPE] state: " + buttonState, true);
        setEnabled(buttonState == 0);
    }

    @Override
    public void onClick(View view) {
        modifyCallTypeButtonClicked();
    }

    @Override
    public void updateState() {
        updateEnabledState();
    }
}
