/*
 * Drives the camera-switch button of a video call, whose enabled state is pushed by three listener
 * sources registered in the constructor and removed in destroyButton. The sources are shared-data
 * changes, video UI events and video session events. Every enable request goes through the
 * overridden setEnabled, which turns true into a recheck of isEnableSwitchCameraButton, while
 * false always disables. A click disables the button and starts the switch in InCallSharedData;
 * the matching shared-data event keeps it off while the switch is in progress and allows it again
 * afterwards.
 */
package com.android.incallui.button.controller;

import android.view.View;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallSharedData;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallButtonControl;
import com.android.incallui.vt.VideoCallConstants;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;

public class SwitchCameraButtonController extends CallButtonController.SimpleNonCheckableButtonController
        implements InCallNotifier.VideoCallUiEventListener, InCallNotifier.VideoSessionEventListener,
                InCallSharedData.SharedDataListener {

    private final String TAG = "SwitchCameraButtonController";

    public SwitchCameraButtonController(CallButtonUiDelegate buttonUiDelegate) {
        super(buttonUiDelegate, 32769, 0,
                R.string.secOnscreenSwitchText,
                (VideoCallFeature.CONCEPT_USA_CDMA()) ? R.drawable.vzw_videocall_ic_switch
                        : R.drawable.videocall_ic_switch,
                R.color.video_call_checkable_labeled_button_tint_color);

        // The controller registers itself with three singletons here, so destroyButton must run to
        // take it off their listener lists.
        InCallNotifier.getInstance().addVideoCallUiEventListener(this);
        InCallNotifier.getInstance().addVideoSessionEventListener(this);
        InCallSharedData.getInstance().addListener(this);
    }

    @Override
    public void destroyButton() {
        InCallNotifier.getInstance().removeVideoSessionEventListener(this);
        InCallNotifier.getInstance().removeVideoCallUiEventListener(this);
        InCallSharedData.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        switchCameraClicked();
    }

    @Override
    public void updateState() {
        // Because this goes through the overridden setEnabled, an enabled button is rechecked and
        // may turn off, while a disabled one stays off until an event enables it.
        setEnabled(isEnabled());
    }

    @Override
    public void onInCallSharedDataChanged(int event) {
        boolean enabled = true;
        // The call is used only by the capture case, to mark the video button context.
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        switch (event) {
        case 2: // FALL THROUGH
        case 104: // FALL THROUGH
        case 105:
            // For these three events the button follows preview private mode: private mode
            // disables it, and otherwise true goes through the recheck in setEnabled.
            enabled = InCallSharedData.getInstance().isPreviewPrivateMode() ? false : true;
            setEnabled(enabled);
            break;
        case 106:
            Log.i(TAG, "onInCallSharedDataChanged - START_SWITCH_CAMERA", true);
            // One event code serves both start and end, and the shared progress flag tells which
            // one happened.
            if (InCallSharedData.getInstance().isProgressingSwitchCamera()) {
                setEnabled(false);
            } else {
                Log.i(TAG, "onInCallSharedDataChanged - END_SWITCH_CAMERA", true);
                setEnabled(true);
            }
            break;
        case 108:
            if (InCallSharedData.getInstance().isRunningNotificationForCapture()) {
                Log.i(TAG, "onInCallSharedDataChanged Start capture display", true);
                if (call != null) {
                    call.getVideoDetails().getVideoButtonContext().setCapturing(true);
                }
                setEnabled(false);
            } else {
                Log.i(TAG, "onInCallSharedDataChanged End capture display", true);
                if (call != null) {
                    call.getVideoDetails().getVideoButtonContext().setCapturing(false);
                }
                setEnabled(true);
            }
            break;
        default :
            break;
        }
    }

    @Override
    public void onVideoCallUiEvent(int event) {
        VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        switch(event) {
        case VideoCallConstants.UiEvent.CAMERA_ON_OFF_CLICKED:
            setEnabled(false);
            break;
        default :
            break;
        }
    }

    @Override
    public void onVideoSessionEvent(int event, Call call) {
        // Ignore events without a call
        if (call == null) {
            return;
        }
        switch (event) {
        // 300 and 301 request enabling, which still depends on the recheck, while 302 and 303
        // disable without any check.
        case 300:
        case 301:
            setEnabled(true);
            break;
        case 302:
        case 303:
            setEnabled(false);
            break;
        default :
            break;
        }
    }

    @Override
    public void setEnabled(boolean isActivated) {
        // An enable request from any listener is granted only if the current call and shared state
        // allow it.
        if (isActivated) {
            super.setEnabled(isEnableSwitchCameraButton());
        } else {
            super.setEnabled(false);
        }
    }

    private void switchCameraClicked() {
        VideoCallLog.button("Switch Camera Clicked");
        // The button is disabled before the switch starts and comes back on only through a later
        // event.
        setEnabled(false);

        InCallSharedData.getInstance().startSwitchCamera();
        VideoCallAppLogging.switchCamera();
    }

    private boolean isEnableSwitchCameraButton() {
        boolean enabled = false;

        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        if (call == null) {
            Log.i(TAG, "isEnableSwitchCameraButton - Call is null.", true);
        } else if (InCallSharedData.getInstance().isProgressingSwitchCamera()) {
            Log.i(TAG, "isEnableSwitchCameraButton - Switch camera is progressing.", true);
        } else {
            enabled = VideoCallButtonControl.needToEnableSwitchCameraButton();
            // The log is written only when the result differs from the current enabled state, so
            // unchanged rechecks add no log line.
            if (isEnabled() != enabled) {
                Log.i(TAG, "isEnableSwitchCameraButton - state : " + enabled, true);
            }
        }
        return enabled;
    }
}
