/*
 * Controls the one-way camera button shown during a call; a tap logs the action for the displayed
 * call and calls delegate.oneWayCameraClicked. A refresh produces two independent results. Enabled
 * comes from thirteen ordered disable rules, where the first match is the logged code. Opacity
 * comes from the network type and VoLTE setting: full when any alpha rule matches and 0.4
 * otherwise. So the button can be enabled yet dimmed, or disabled yet fully opaque.
 */
package com.android.incallui.button.controller;

import android.content.Context;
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

public class OneWayCameraButtonController extends CallButtonController.SimpleNonCheckableButtonController {

    public OneWayCameraButtonController(CallButtonUiDelegate delegate) {
        super(delegate,
                128,
                0,
                R.string.secOnscreenOneWayCamera,
                R.drawable.voicecall_during_vzw_btn_ic_one_way_camera,
                R.color.noncheckable_labeled_button_tint_color);
        Assert.isNotNull(delegate);
    }

    @Override
    public void onClick(View view) {
        Log.i(this, "[BUTTON_ONE_WAY_CAMERA] oneWayCameraClicked", true);

        Call call = InCallUtils.getCallToDisplay();

        VoiceCallAppLogging.fullScreen_oneWay(call); //AppLog

        delegate.oneWayCameraClicked();
    }

    @Override
    public void updateState() {
        updateEnabledState();
    }

    private void updateEnabledState() {
        // alphaState records which opacity rule matched, with 0 meaning none; like enableState it
        // is only logged apart from the decision it drives.
        int alphaState = 0;
        int enableState = 0;
        boolean enabled = false;

        Call call = InCallUtils.getCallToDisplay();

        if (call == null) {
            // With no call the button is disabled and its alpha is left as it was.
            setEnabled(false);
        } else {
            int callState = call.getState();

            // Unlike the other buttons in this package, this first rule does not exclude incoming
            // calls.
            if (Call.State.isOutgoing(callState) || callState == Call.State.ONHOLD ||
                    Call.State.isDisconnectingOrDisconnected(callState)) {
                enableState = 1;
            } else if (CallList.getInstance().isConferenceCall(call)) {
                enableState = 2;
            } else if (CallTypeUtils.isMtConfCall(call)) {
                enableState = 3;
            } else if (InCallUISystemDB.getSuppService()) {
                enableState = 4;
            } else if (PhoneModeUtils.isSafetyAssistanceMode()) {
                enableState = 5;
            } else if (UiAdapter.getInstance().isSwapProcessing()) {
                enableState = 6;
            } else if (CallTypeUtils.hasOtherCallTTYvalue()) {
                enableState = 7;
            } else if (InCallUISystemDB.getTtySetting() != 0) {
                enableState = 8;
            } else if (call.isTheOtherPartyOnHold()) {
                enableState = 9;
            } else if (InCallUIConfig.isTempSimSwap()) {
                enableState = 10;
            } else if (InCallUtils.isRoaming() &&
                    !InCallUISystemDB.getDataRoamingEnable() &&
                    !CallTypeUtils.isEpdgCall(call)) {
                // Based on roaming settings, enable/disable the one way camera button.
                enableState = 11;
            } else if (MultiCallUtils.needToDisplayNewConferenceCallUI(call)
                    && call.getConfCall().isParentIdsExists()) {
                enableState = 12;
            } else if (InCallUIFeature.hasFeature("ims_support_rtt") && RTTUtil.isRTTCall(call)) {
                enableState = 13;
            }

            // For example, an RTT call with the feature on and no earlier match gives code 13 and
            // a disabled button.
            enabled = (enableState == 0);
            setEnabled(enabled);

            int voLTESetting = ImsCommonUtils.isVoLTESettingsEnabled();
            // The network check runs first, so a known non-LTE network makes the button opaque
            // whatever the VoLTE setting.
            if (forceToEnableForNetwork()) {
                // known non-LTE network: show the button fully opaque.
                alphaState = 1;
            } else if (voLTESetting == 0) {
                // A setting value of 0 also gives full opacity; value 3 does so only on an ePDG
                // call.
                alphaState = 2;
            } else if (voLTESetting == 3 && CallTypeUtils.isEpdgCall()) {
                alphaState = 3;
            }

            // For example, setting value 1 on an LTE network leaves alphaState at 0 and gives
            // alpha 0.4.
            float alpha = (alphaState > 0) ? 1.0f : 0.4f;
            setAlpha(alpha);

            Log.i(this, "[BUTTON_ONE_WAY_CAMERA] enabled state: " + enableState +
                    ", alpha state: " + alphaState, true);
        }
    }

    /**
     * Returns true only when the call is outside the PS domain and TelephonyManager reports a
     * known network type other than LTE. An unknown type, LTE, or a PS-domain call yields false,
     * and the network type is queried only for non-PS calls.
     */
    private boolean forceToEnableForNetwork() {
        boolean isEnabledInPS = false;
        if (!CallTypeUtils.isPSDomain()) {
            TelephonyManager tp = (TelephonyManager)InCallApp.getInstance()
                    .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = tp.getNetworkType();

            if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                Log.d(this, "[BUTTON_ONE_WAY_CAMERA] network type is unknown", true);
            } else {
                Log.d(this, "[BUTTON_ONE_WAY_CAMERA] network type: " + networkType);
                // For example, a known type such as NETWORK_TYPE_UMTS returns true.
                if (networkType != TelephonyManager.NETWORK_TYPE_LTE) {
                    isEnabledInPS = true;
                }
            }
        }

        return isEnabledInPS;
    }
}
