/*
 * Drives the non-checkable camera button for a call. Each update enables it only when none of an
 * ordered chain of checks matches, covering call state, conference, settings and modes.
 * Separately, it sets the button to full or dimmed opacity from the network type and the VoLTE
 * setting value. Enabled state and alpha are independent, so the button can be enabled yet dimmed,
 * or disabled yet opaque. A click logs and calls the delegate's cameraClicked.
 */
package com.android.incallui.button.controller;

import android.telephony.TelephonyManager;
import android.view.View;

import com.android.incallui.Assert;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIConfig;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.MultiCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.VoiceCallAppLogging;

public class CameraButtonController extends CallButtonController.SimpleNonCheckableButtonController {

    public CameraButtonController(CallButtonUiDelegate delegate) {
        super(delegate, 64, 0,
                R.string.onscreenVideoCallText,
                R.drawable.voicecall_during_vzw_btn_ic_camera,
                R.color.noncheckable_labeled_button_tint_color);
        Assert.isNotNull(delegate);
    }

    /**
     * Returns false for a PS-domain call or for an unknown network type of 0. For any other type
     * it returns true unless the type is 13.
     */
    private boolean forceToEnableForNetwork() {
        if (CallTypeUtils.isPSDomain()) {
            return false;
        } else {
            int networkType = ((TelephonyManager) InCallApp.getInstance().getApplicationContext()
                    .getSystemService("phone")).getNetworkType();
            if (networkType == 0) {
                Log.d(this, "[BUTTON_CAMERA] network type is unknown", true);
                return false;
            } else {
                Log.d(this, "[BUTTON_CAMERA] network type: " + networkType);
                return networkType != 13;
            }
        }
    }

    private void updateEnabledState() {
        // The first matching check sets a reason code from 1 to 13; only a code of 0 leaves the
        // button enabled.
        int result = 0;
        Call call = InCallUtils.getCallToDisplay();
        if (call == null) {
            setEnabled(false);
            return;
        }
        int state = call.getState();
        // Held calls (ONHOLD) disable the button here, along with outgoing and ending calls.
        if (Call.State.isOutgoing(state) || state == Call.State.ONHOLD || Call.State.isDisconnectingOrDisconnected(state)) {
            result = 1;
        } else if (CallList.getInstance().isConferenceCall(call)) {
            result = 2;
        } else if (CallTypeUtils.isMtConfCall(call)) {
            result = 3;
        } else if (InCallUISystemDB.getSuppService()) {
            result = 4;
        } else if (PhoneModeUtils.isSafetyAssistanceMode()) {
            result = 5;
        } else if (UiAdapter.getInstance().isSwapProcessing()) {
            result = 6;
        } else if (CallTypeUtils.hasOtherCallTTYvalue()) {
            result = 7;
        } else if (InCallUISystemDB.getTtySetting() != 0) {
            result = 8;
        } else if (call.isTheOtherPartyOnHold()) {
            result = 9;
        } else if (InCallUIConfig.isTempSimSwap()) {
            result = 10;
        } else if (InCallUtils.isRoaming() && !InCallUISystemDB.getDataRoamingEnable() && !CallTypeUtils.isEpdgCall(call)) {
            result = 11;
        } else if (MultiCallUtils.needToDisplayNewConferenceCallUI(call) && call.getConfCall().isParentIdsExists()) {
            result = 12;
        } else if (InCallUIFeature.hasFeature("ims_support_rtt") && RTTUtil.isRTTCall(call)) {
            result = 13;
        }
        setEnabled(result == 0);
        // An alpha state from 1 to 3 gives full opacity, while 0 gives 0.4. For example, a
        // PS-domain call with VoLTE setting 0 fails the network check, reaches state 2 and so is
        // shown opaque.
        int alphaState = 0;
        int volteSetting = ImsCommonUtils.isVoLTESettingsEnabled();
        if (forceToEnableForNetwork()) {
            alphaState = 1;
        } else if (volteSetting == 0) {
            alphaState = 2;
        } else if (volteSetting == 3 && CallTypeUtils.isEpdgCall()) {
            alphaState = 3;
        }
        setAlpha(alphaState > 0 ? 1.0f : 0.4f);
        Log.i(this, "[BUTTON_CAMERA] enabled state: " + result + ", alpha state: " + alphaState, true);
    }

    @Override
    public void onClick(View view) {
        Log.i(this, "[BUTTON_CAMERA] cameraClicked", true);
        VoiceCallAppLogging.fullScreen_camera(InCallUtils.getCallToDisplay());
        delegate.cameraClicked();
    }

    @Override
    public void updateState() {
        updateEnabledState();
    }
}
