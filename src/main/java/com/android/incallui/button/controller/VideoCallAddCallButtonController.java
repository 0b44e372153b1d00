/*
 * Drives the add-call button of a video call. A click is logged and reported; it shows a short
 * toast if the contacts application is not enabled and otherwise hands off to the delegate's
 * addCallClicked. updateState takes the call from VideoCallUtils.getCallForVT and checks, in
 * order, telecom's canAddCall, a video modify in progress, call state, conference membership, an
 * InCallUtils disable check, a connection check in InCallUISystemDB and three BikeModeUtils
 * checks. It enables the button only when none of these hold.
 */
package com.android.incallui.button.controller;

import android.view.View;
import android.widget.Toast;

import com.android.incallui.Assert;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.context.SecVideoState;

public class VideoCallAddCallButtonController extends CallButtonController.SimpleNonCheckableButtonController {

    public VideoCallAddCallButtonController(CallButtonUiDelegate buttonUiDelegate) {
        super(buttonUiDelegate, 7, 0, R.string.onscreenAddCallText,
                R.drawable.att_videocall_ic_addcall,
                R.color.video_call_checkable_labeled_button_tint_color);

        Assert.isNotNull(buttonUiDelegate);
    }

    @Override
    public void onClick(View v) {
        addCallClicked();
    }

    @Override
    public void updateState() {
        updateEnabledState();
    }

    private void addCallClicked() {
        VideoCallLog.button("Add Call Clicked");
        VideoCallAppLogging.duringCall_addCall();
        // In that case the toast uses the InCallApp instance as its context, and the delegate is
        // not called.
        if (!PackageHelpers.isContactsApplicationEnabled()) {
            Toast.makeText(InCallApp.getInstance(), R.string.application_not_found,
                    Toast.LENGTH_SHORT).show();
        } else {
            delegate.addCallClicked();
        }
    }

    private void updateEnabledState() {
        final Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        final int secVideoState;
        final int state;

        // Without a video call the button is disabled, and no reason code is logged.
        if (call == null) {
            setEnabled(false);
            return;
        } else {
            secVideoState = call.getSecVideoState();
            state = call.getState();
        }

        // 0 means enabled, any other value is the reason for disabling
        int enabledState = 0;
        // canAddCall is tested before call state, so an outgoing call that also fails canAddCall
        // logs 1 rather than 3.
        if (!TelecomAdapter.getInstance().canAddCall()) {
            enabledState = 1;

        } else if (SecVideoState.isModifyProgressing(secVideoState)) {
            enabledState = 2;

        } else if (Call.State.isOutgoing(state) || Call.State.isIncoming(state) ||
                    Call.State.isDisconnectingOrDisconnected(state)) {
            enabledState = 3;

        } else if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
            enabledState = 4;
        } else if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_ADD_CALL_FOR_KNOX)) {
            enabledState = 5;
        } else if (InCallUISystemDB.isConnectedMirrorLink())  {
            enabledState = 6;
        } else if (BikeModeUtils.isBikeModeOn() || BikeModeUtils.isBikeModeOutgoingCall()
                        || BikeModeUtils.isBikeCall()) {
            enabledState = 7;
        }

        Log.i(this, "[BUTTON_ADD_CALL] enabled state: " + enabledState, true);
        setEnabled(enabledState == 0);
    }
}
