/*
 * Drives the non-checkable button that asks to switch the call to video: a click is logged,
 * reported through VoiceCallAppLogging and passed to the delegate's switchToVideoCallClicked.
 * updateState picks one of two ordered rule sets by the usa_gsm_volte_ui feature flag, and each
 * set assigns the first matching reason code. The flagged set uses codes above 100, and when
 * call.can(268435456) is false it dims the button instead of disabling it. The other set disables
 * the button in that case.
 */
package com.android.incallui.button.controller;

import android.view.View;

import com.android.incallui.Assert;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.VoiceCallAppLogging;

public class SwitchVideoButtonController extends CallButtonController.SimpleNonCheckableButtonController {

    public SwitchVideoButtonController(CallButtonUiDelegate buttonUiDelegate) {
        super(buttonUiDelegate, 256, 0,
                R.string.onscreenVideoCallText, R.drawable.volte_video_call_ic,
                R.color.noncheckable_labeled_button_tint_color);

        Assert.isNotNull(buttonUiDelegate);
    }

    @Override
    public void onClick(View v) {
        Log.i(this, "[BUTTON_SWITCH_VIDEO] switchToVideoCallClicked", true);
        VoiceCallAppLogging.fullScreen_upgradeVT(InCallUtils.getCallToDisplay());
        delegate.switchToVideoCallClicked();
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
        if (InCallUIFeature.hasFeature("usa_gsm_volte_ui")) {
            // Under the flag only call state 3 is allowed, so every other state logs 101, whatever
            // the remaining checks would say.
            if (3 != state) {
                enabledState = 101;
            } else if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
                enabledState = 102;
            } else if (CallTypeUtils.checkPrimaryEmergencyCall()) {
                enabledState = 103;
            } else if (PhoneModeUtils.isSafetyAssistanceMode()) {
                enabledState = 104;
            }

            setEnabled(enabledState == 0);
            // Example: an allowed call for which can returns false stays enabled at alpha 0.4, and
            // alpha is left untouched when the button is disabled.
            if (enabledState == 0) {
                // dim the button when the call cannot be upgraded to video
                setAlpha(call.can(268435456) ? 1.0f : 0.4f);
            }
        } else {
            if (Call.State.isOutgoing(state) || Call.State.isIncoming(state) ||
                    Call.State.isDisconnectingOrDisconnected(state) || 8 == state) {
                // no need to enable
                enabledState = 1;

            } else if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
                enabledState = 2;

            } else if (call.can(268435456)) {
                if (call.isTheOtherPartyOnHold()) {
                    enabledState = 4;

                } else if (PhoneModeUtils.isSafetyAssistanceMode()) {
                    enabledState = 5;

                } else if (UiAdapter.getInstance().isSwapProcessing()) {
                    enabledState = 6;
                } else if (PhoneModeUtils.isReserveBatteryOn()) {
                    enabledState = 7;
                } else if (BikeModeUtils.isBikeModeOn() || BikeModeUtils.isBikeModeOutgoingCall()
                        || BikeModeUtils.isBikeCall()) {
                    enabledState = 8;
                }

            } else {
                // This is reached only when can returns false, so it outranks codes 4 to 8: a held
                // call that fails can logs 3, not 4.
                enabledState = 3;
            }

            setEnabled(enabledState == 0);
        }

        // The log comes after setEnabled in both branches, so it reports the code that was
        // applied.
        Log.i(this, "[BUTTON_SWITCH_VIDEO] enabled state: " + enabledState, true);
    }
}
