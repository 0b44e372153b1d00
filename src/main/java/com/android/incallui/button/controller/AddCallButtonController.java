/*
 * Drives the add-call button. Each update picks the call to display and runs an ordered chain of
 * checks, each of which can set a numeric reason code. It logs that code and enables the button
 * only when no check matched. A click logs the event and hands off to the delegate's
 * addCallClicked. The button is non-checkable, so it gets its fixed label and icon from the simple
 * base class.
 */
package com.android.incallui.button.controller;

import android.view.View;

import com.android.incallui.Assert;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.SecCallExtraUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.util.VoiceCallAppLogging;

public class AddCallButtonController extends CallButtonController.SimpleNonCheckableButtonController {

    public AddCallButtonController(CallButtonUiDelegate delegate) {
        // A content description of 0 makes the base class reuse the label string as the
        // description.
        super(delegate, 1, 0, R.string.onscreenAddCallText,
                R.drawable.voicecall_during_ic_add,
                R.color.noncheckable_labeled_button_tint_color);

        Assert.isNotNull(delegate);
    }

    private void updateEnabledState() {
        boolean enable = true;
        // Reason code for disabling, where 0 means no check matched. The checks run in order and
        // only the first match is recorded, so reordering them changes which code is logged,
        // though any nonzero code disables the button alike.
        int result = 0;
        Call call = InCallUtils.getCallToDisplay();
        // With no call to display, the button is disabled at once and no reason code is logged.
        if (call == null) {
            setEnabled(false);
            return;
        }
        int state = call.getState();
        if (!TelecomAdapter.getInstance().canAddCall()) {
            result = 3;
        } else if (Call.State.isOutgoing(state) || Call.State.isIncoming(state)
                || Call.State.isDisconnectingOrDisconnected(state)) {
            result = 1;
        } else if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
            result = 2;
        } else if (CallTypeUtils.getHasBeenVideoCall() && !InCallUIFeature.hasFeature("vzw_volte_ui")) {
            result = 4;
        } else if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_ADD_CALL_FOR_KNOX)) {
            result = 5;
        } else if (InCallUISystemDB.isConnectedMirrorLink()) {
            result = 6;
        } else if (BikeModeUtils.isBikeModeOn() ||
                BikeModeUtils.isBikeModeOutgoingCall() || BikeModeUtils.isBikeCall()) {
            result = 7;
        } else if (InCallUIFeature.hasFeature("vzw_volte_ui")
                && InCallUISystemDB.getTtySetting() != 0) {
            result = 8;
        } else if (InCallUIFeature.hasFeature("vzw_volte_ui")
                && CallTypeUtils.hasOtherCallTTYvalue()) {
            result = 9;
        } else if (InCallUIFeature.hasFeature("feature_kdi")
                && (SecCallExtraUtils.getIsVoicePartyCall(call) ||
                ImsCommonUtils.isIMSConferenceCall(call))) {
            result = 10;
        } else if (InCallUIFeature.hasFeature("vzw_volte_ui")
                && CallTypeUtils.isHasBeenVideoCall(call)
                && CallTypeUtils.isEpdgCall(call)
                && !InCallUISystemDB.isWiFiCallEnable()
                && SystemServiceUtils.isDeviceOnWiFi()) {
            result = 11;
        }
        Log.i(this, "[BUTTON_ADD_CALL] enabled state: " + result, true);
        if (result != 0) {
            enable = false;
        }
        setEnabled(enable);
    }

    @Override
    public void onClick(View view) {
        Log.i(this, "[BUTTON_ADD_CALL] addCallClicked", true);
        VoiceCallAppLogging.fullScreen_addCall(InCallUtils.getCallToDisplay());
        delegate.addCallClicked();
    }

    @Override
    public void updateState() {
        // Enabled state is recomputed on every update from the current call and global settings;
        // nothing is cached between updates.
        updateEnabledState();
    }
}
