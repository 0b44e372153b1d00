/*
 * Extends the base video-call button fragment with an add-call button, a camera on/off toggle and
 * a call-type modify button, each wired only when its feature flag is on. onFinishInflate inflates
 * the view stubs, hooks all three buttons to onClick, and sets mIsReadyToShowView last;
 * updateButtonsAsVideoState does nothing until that flag is set. updateCallButtons and setEnabled
 * recompute the toggle and modify button from the current video call. updateButtonsAsVideoState
 * turns the call's video state into a VideoCallModifyButtonChooser code for setModifyButtons.
 * removeButtonFragmentView detaches the listeners before the base teardown.
 */
package com.android.incallui.button;

import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallSharedData;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallButtonControl;
import com.android.incallui.vt.VideoCallConstants;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;

public class VideoCallButtonUsaFragment extends VideoCallButtonFragment {
    private static final String TAG = "VideoCallButtonUsaFragment";

    /**
     * Each of these three buttons stays null when its feature flag is off or the view lookup
     * fails, so every use of them checks for null first.
     */
    private Button mAddCallButton;
    private ToggleButton mCameraOnOffButton;
    private Button mModifyCallTypeButton;

    /**
     * Uses the call chosen for display, not the VT call that the callers fetch. A null call gives
     * false; otherwise the result is true only when the call reports the capability and its video
     * state is neither outgoing nor a modify in progress.
     */
    private boolean isPossibleToEnableModifyCallTypeButton() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        boolean result = false;

        if (call != null) {
            // Capability flag for modifying the call type
            result = call.can(268435456);

            int secVideoState = call.getSecVideoState();

            // Either of these states overrides a granted capability.
            if (SecVideoState.isOutgoing(secVideoState)
                    || SecVideoState.isModifyProgressing(secVideoState)) {
                result = false;
            }
        }

        return result;
    }

    private void updateCameraOnOffButton(Call call) {
        if (!VideoCallFeature.UI.CAMERA_ON_OFF_IN_BUTTON) {
            return;
        }

        if (mCameraOnOffButton == null) {
            Log.i(TAG, "updateCameraOnOffButton - return", true);
            return;
        }

        if (call == null) {
            Log.i(TAG, "updateCameraOnOffButton - Call is null.", true);
            return;
        }

        // The widget is only touched, and the state only logged, when one of these computed values
        // differs from what the button already shows.
        final boolean isChecked = VideoCallButtonControl.needToCheckCameraOnOffButton(call);
        final boolean isEnabled = VideoCallButtonControl.needToEnableCameraOnOffButton(call);

        if (mCameraOnOffButton.isChecked() != isChecked
                || mCameraOnOffButton.isEnabled() != isEnabled) {
            final int secVideoState = call.getSecVideoState();
            final boolean isSwapProgressing =
                    InCallSharedData.getInstance().isProgressingSwapCall();
            final boolean isModifyProgressing = SecVideoState.isModifyProgressing(secVideoState);
            Log.i(TAG, "updateCameraOnOffButton"
                    + " - " + SecVideoState.toString(secVideoState)
                    + " modifyProgressing " + isModifyProgressing
                    + " swapProgressing " + isSwapProgressing, true);

            mCameraOnOffButton.setChecked(isChecked);
            mCameraOnOffButton.setEnabled(isEnabled);
        }
    }

    protected void addCallButtonClicked() {
        VideoCallLog.button("Add Call Clicked");

        VideoCallAppLogging.duringCall_addCall();

        // Adding a call needs the contacts application
        if (!PackageHelpers.isContactsApplicationEnabled()) {
            Toast.makeText(
                    InCallApp.getInstance(), R.string.application_not_found,
                    Toast.LENGTH_SHORT).show();
        } else {
            getPresenter().addCallClicked();
        }
    }

    protected void handleCameraOnOffButton() {
        if (mCameraOnOffButton != null) {
            InCallNotifier.getInstance().notifyVideoCallUiEvent(VideoCallConstants.UiEvent.CAMERA_ON_OFF_CLICKED);
            // The toggle is disabled before dispatching. It becomes enabled again only when a
            // later updateCameraOnOffButton, run from updateCallButtons or setEnabled, computes it
            // as enabled.
            mCameraOnOffButton.setEnabled(false);

            Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);

            // A ToggleButton flips its checked state before the click listener runs, so checked
            // here means the user has just asked to turn the camera on.
            if (mCameraOnOffButton.isChecked()) {
                VideoCallButtonControl.handleCameraOnButton(call);
            } else {
                VideoCallButtonControl.handleCameraOffButton(call);
            }
        } else {
            Log.i(TAG, "handleCameraOnOffButton - Button is null.", true);
        }
    }

    protected void inflateCameraButtonViewStub(View parent) {
        if (VideoCallFeature.UI.CAMERA_ON_OFF_IN_BUTTON) {
            ViewStub stub = (ViewStub) parent.findViewById(R.id.cameraButtonStub);

            // After a first inflate the stub is gone from the hierarchy, so it can be null here;
            // the button is then still found directly in parent.
            if (stub != null) {
                stub.inflate();
            }

            mCameraOnOffButton = (ToggleButton) parent.findViewById(R.id.cameraOnOffButton);
            if (mCameraOnOffButton != null) {
                mCameraOnOffButton.setOnClickListener(this);
            }
        }
    }

    protected void inflateModifyCallTypeButtonStub(View parent) {
        if (VideoCallFeature.UI.CALL_TYPE_IN_BUTTON) {
            ViewStub stub = (ViewStub) parent.findViewById(R.id.modifyCallTypeButtonStub);

            if (stub != null) {
                stub.inflate();
            }

            mModifyCallTypeButton = (Button) parent.findViewById(R.id.modifyCallTypeButton);

            if (mModifyCallTypeButton != null) {
                mModifyCallTypeButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first for every id. Ids not listed below get no extra handling
        // here.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.addCallButton:
                addCallButtonClicked();
                break;
            case R.id.cameraOnOffButton:
                handleCameraOnOffButton();
                break;
            case R.id.modifyCallTypeButton:
                getPresenter().modifyCallTypeButtonClicked();
                break;
        }
    }

    @Override
    protected void onFinishInflate(View parent) {
        super.onFinishInflate(parent);

        // Under the CONCEPT_USA_CDMA concept, the switch-camera button gets its top drawable
        // replaced.
        if (VideoCallFeature.CONCEPT_USA_CDMA()) {
            if (mSwitchCameraButton != null) {
                mSwitchCameraButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.sec_video_incall_button_switch_camera_icon_vzw, null), null, null);
            }
        }

        inflateModifyCallTypeButtonStub(parent);
        inflateCameraButtonViewStub(parent);

        if (VideoCallFeature.UI.ADD_CALL_IN_BUTTON) {
            mAddCallButton = (Button) parent.findViewById(R.id.addCallButton);

            if (mAddCallButton != null) {
                mAddCallButton.setOnClickListener(this);
            }

            // Sets the initial add-call or dialpad visibility as soon as the add-call button has
            // been looked up.
            updateFourthButtonArea(VideoCallUtils.getCallForVT(CallList.getInstance(), null, false));
        }

        if (VideoCallFeature.UI.SHOW_VOWIFI_ENDCALL_BUTTON) {
            updateEndCallButton();
        }

        // Set last, so updateButtonsAsVideoState ignores state updates until every button above is
        // wired.
        mIsReadyToShowView = true;
    }

    @Override
    protected void removeButtonFragmentView() {
        // Listeners pointing at this fragment are cleared before the base removal runs.
        if (mCameraOnOffButton != null) {
            mCameraOnOffButton.setOnClickListener(null);
        }

        if (mModifyCallTypeButton != null) {
            mModifyCallTypeButton.setOnClickListener(null);
        }

        if (mAddCallButton != null) {
            mAddCallButton.setOnClickListener(null);
        }

        super.removeButtonFragmentView();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Re-evaluate buttons whose state depends on the current call
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        updateCameraOnOffButton(call);
        updateModifyCallTypeButton();
    }

    /**
     * Picks the end-call icon: a Wi-Fi icon chosen by the CONCEPT_USA_ATT flag when isVoWifi is
     * set, and the normal end-call icon otherwise; the colour is refreshed afterwards. There is no
     * null check on mEndCallButton here; updateEndCallButton checks it before calling.
     */
    public void setEndCallButtonIcon(boolean isVoWifi) {
        int iconId;

        if (isVoWifi) {
            if (VideoCallFeature.CONCEPT_USA_ATT()) {
                iconId = R.drawable.att_end_btn_wifi;
            } else {
                iconId = R.drawable.vowifi_end_call_icon;
            }
        } else {
            iconId = R.drawable.sec_videocall_button_endcall_icon;
        }

        mEndCallButton.setImageResource(iconId);

        updateEndCallButtonColor();
    }

    @Override
    public void updateButtonsAsVideoState(Call call) {
        if (call == null) {
            Log.i(TAG, "updateButtonsAsVideoState - Call is null", true);
            return;
        }

        final int secVideoState = call.getSecVideoState();

        if (!mIsReadyToShowView) {
            Log.d(TAG, "updateButtonsAsVideoState return " + SecVideoState.toString(secVideoState));
            return;
        }

        Log.d(TAG, "updateButtonsAsVideoState: "
                + SecVideoState.toString(secVideoState) + " modifyCallButtons " + needToUpdateModifyCallButtons());

        // Checking SecVideoState
        int modifyType = VideoCallModifyButtonChooser.MODIFY_NONE;

        // A sent request maps to REQUEST_DUMMY only when it targets the dummy state; otherwise it
        // stays MODIFY_NONE. A received request from voice maps to VOICE_TO_VIDEO for a two-way
        // target, or VOICE_TO_VS otherwise. From any other source it maps to VS_TO_VIDEO; for
        // example, received, from voice, to two-way gives 4.
        if (SecVideoState.isModifyRequest(secVideoState)) {
            if (SecVideoState.toDummy(secVideoState)) {
                modifyType = VideoCallModifyButtonChooser.REQUEST_DUMMY;
            }
        } else if (SecVideoState.isModifyReceive(secVideoState)) {
            if (SecVideoState.fromVoice(secVideoState)) {
                if (SecVideoState.toTwoWay(secVideoState)) {
                    modifyType = VideoCallModifyButtonChooser.VOICE_TO_VIDEO;
                } else {
                    modifyType = VideoCallModifyButtonChooser.VOICE_TO_VS;
                }
            } else {
                modifyType = VideoCallModifyButtonChooser.VS_TO_VIDEO;
            }
        } else if (SecVideoState.isInVideo(secVideoState)) {
            // In video, modify buttons are set only when needToUpdateModifyCallButtons agrees;
            // otherwise a hide visibility event is sent and nothing is set.
            if (needToUpdateModifyCallButtons()) {
                modifyType = VideoCallModifyButtonChooser.CALLTYPE_IN_VIDEO;
            } else {
                notifyModifyCallButtonVisibilityEvent(false);
            }
        }

        // MODIFY_NONE leaves the current modify buttons untouched rather than resetting them.
        if (modifyType != VideoCallModifyButtonChooser.MODIFY_NONE) {
            setModifyButtons(modifyType);
        }
    }

    @Override
    public void updateCallButtons(Call call) {
        // In safety assistance mode nothing is refreshed, not even the base buttons.
        if (PhoneModeUtils.isSafetyAssistanceMode()) {
            Log.i(TAG, "updateCallButtons - Safety assistance mode", true);
            return;
        }

        super.updateCallButtons(call);

        updateCameraOnOffButton(call);

        updateModifyCallTypeButton();

        // Check for endcall state
        updateEndCallButton();
    }

    protected void updateEndCallButton() {
        if (VideoCallFeature.UI.SHOW_VOWIFI_ENDCALL_BUTTON) {
            boolean isCurrentEpdgCall = false;
            // Unlike the VT-call lookups elsewhere here, this passes true for the last argument.
            Call call = VideoCallUtils.getCallToDisplay(CallList.getInstance(), null, true);

            if (call != null) {
                isCurrentEpdgCall = CallTypeUtils.isEpdgCall(call);
            }

            Log.v(TAG, "updateEndCallButton - " + isCurrentEpdgCall);

            // The icon is only reset when the Wi-Fi status differs from the one last recorded in
            // mIsVoWifiEndButton. The flag is updated even if mEndCallButton is null, so the icon
            // is next set only after the status flips again.
            if (mIsVoWifiEndButton != isCurrentEpdgCall) {
                mIsVoWifiEndButton = isCurrentEpdgCall;

                if (mEndCallButton != null) {
                    setEndCallButtonIcon(isCurrentEpdgCall);
                }
            }
        }
    }

    @Override
    protected void updateFourthButtonArea(Call call) {
        int secVideoState = SecVideoState.NONE;

        if (call != null) {
            secVideoState = call.getSecVideoState();
        }

        // With ADD_CALL_IN_BUTTON, speaker and bluetooth are hidden, and the slot shows the
        // dialpad button while the dialpad is visible or the add-call button otherwise. Without
        // the flag, the base decides.
        if (VideoCallFeature.UI.ADD_CALL_IN_BUTTON) {
            // mSpeakerButton, mBluetoothButton are not used in this feature.
            if (mSpeakerButton != null) {
                mSpeakerButton.setVisibility(View.GONE);
            }

            if (mBluetoothButton != null) {
                mBluetoothButton.setVisibility(View.GONE);
            }

            if (isDialpadVisible()) {
                if (mAddCallButton != null) {
                    mAddCallButton.setVisibility(View.GONE);
                }

                if (mDialpadButton != null) {
                    mDialpadButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Add call is enabled only if telecom allows another call and no modify is in
                // progress. A null call is checked as SecVideoState.NONE.
                boolean canAdd = TelecomAdapter.getInstance().canAddCall();

                if (canAdd) {
                    canAdd = !SecVideoState.isModifyProgressing(secVideoState);
                }

                if (mAddCallButton != null) {
                    mAddCallButton.setVisibility(View.VISIBLE);
                    mAddCallButton.setEnabled(canAdd);
                }

                if (mDialpadButton != null) {
                    mDialpadButton.setVisibility(View.GONE);
                }
            }
        } else {
            super.updateFourthButtonArea(call);
        }
    }

    protected void updateModifyCallTypeButton() {
        if (VideoCallFeature.UI.CALL_TYPE_IN_BUTTON) {
            Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);

            if (call == null) {
                Log.i(TAG, "updateModifyCallTypeButton - Call is null.", true);
                return;
            }

            // Connecting or dialing counts as ringing. The button is disabled then, while either
            // side holds, or when isPossibleToEnableModifyCallTypeButton refuses. That check looks
            // at the display call, not this VT call.
            boolean isRinging = call.getState() == Call.State.CONNECTING
                || call.getState() == Call.State.DIALING;

            boolean isHolding = call.getState() == Call.State.ONHOLD
                || call.isTheOtherPartyOnHold();

            boolean blockedByState = isRinging
                || isHolding;

            if (mModifyCallTypeButton != null) {
                mModifyCallTypeButton.setEnabled(!blockedByState && isPossibleToEnableModifyCallTypeButton());
            }
        }
    }
}
