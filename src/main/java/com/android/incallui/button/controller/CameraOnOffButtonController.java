/*
 * Drives the video camera on/off toggle during a video call. A user toggle reports a UI event,
 * disables the button, and asks VideoCallButtonControl to turn the camera on or off for the
 * current video call. The button stays disabled until a later refresh recomputes its checked and
 * enabled values from the call through VideoCallButtonControl; that refresh comes from updateState
 * or from a shared-data event of type 2. The call is fetched again from CallList on every path
 * rather than kept in a field, so each step acts on whatever getCallForVT returns at that moment.
 */
package com.android.incallui.button.controller;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallSharedData;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallButtonControl;
import com.android.incallui.vt.VideoCallConstants;
import com.android.incallui.vt.context.SecVideoState;

public class CameraOnOffButtonController extends CallButtonController.SimpleCheckableButtonController
        implements InCallSharedData.SharedDataListener {

    private final String TAG = "CameraOnOffButtonController";

    public CameraOnOffButtonController(CallButtonUiDelegate delegate) {
        super(delegate,
                32771,
                0,
                0,
                R.string.secOnscreenCameraText,
                R.string.secOnscreenCameraText,
                R.drawable.videocall_ic_video,
                R.drawable.volte_videocall_ic_video,
                R.color.video_call_checkable_labeled_button_tint_color);
    }

    @Override
    protected void doCheckedChanged(boolean isChecked) {
        handleCameraOnOffButton(isChecked);
    }

    protected void handleCameraOnOffButton(boolean isChecked) {
        InCallNotifier.getInstance().notifyVideoCallUiEvent(VideoCallConstants.UiEvent.CAMERA_ON_OFF_CLICKED);

        // A disabled button cannot take a second tap, so no further camera request can start until
        // updateCameraOnOffButton turns the button back on from the call state.
        setEnabled(false);

        // The call is not checked for null here; it is passed to the handlers as returned.
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        if (isChecked) { // handle camera on
            VideoCallButtonControl.handleCameraOnButton(call);
        } else { // handle camera off
            VideoCallButtonControl.handleCameraOffButton(call);
        }
    }

    @Override
    public void onInCallSharedDataChanged(final int eventType) {
        VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        // Only event type 2 triggers a refresh; every other event type is ignored.
        switch (eventType) {
            case 2:
                updateCameraOnOffButton();
                break;
        }
    }

    private void updateCameraOnOffButton() {
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        // With no video call the button keeps its current checked and enabled values, including
        // staying disabled after a click.
        if (call == null) {
            Log.i(TAG, "updateCameraOnOffButton - Call is null.", true);
            return;
        }

        boolean isChecked =
            VideoCallButtonControl.needToCheckCameraOnOffButton(call);
        boolean isEnabled =
            VideoCallButtonControl.needToEnableCameraOnOffButton(call);
        // The setters run only when either value differs from what the button shows, so a refresh
        // with no change neither logs nor touches the button. The logged video state and progress
        // flags are for diagnostics and do not change the outcome.
        if (isChecked != isChecked() || isEnabled != isEnabled()) {
            int secVideoState = call.getSecVideoState();
            boolean isSwapProcessing =
                InCallSharedData.getInstance().isProgressingSwapCall();
            boolean isModifyProgressing = SecVideoState.isModifyProgressing(secVideoState);
            Log.d(TAG, "updateCameraOnOffButton - "
                    + SecVideoState.toString(secVideoState)
                    + " modifyProgressing" + isModifyProgressing
                    + " swapProgressing " + isSwapProcessing);

            setChecked(isChecked);
            setEnabled(isEnabled);
        }
    }

    @Override
    public void updateState() {
        updateCameraOnOffButton();
    }
}
