/*
 * Drives the checkable Bluetooth audio button. Its checked state mirrors whether the delegate's
 * current audio mode equals mask 2, and while checked its label shows the name of the headset
 * device whose audio is connected. Each updateState sets the checked state first, then the label,
 * then the enabled state, because updateLabel reads isChecked. Toggling the button does not change
 * the audio mode here; it logs and calls the delegate's bluetoothClicked.
 */
package com.android.incallui.button.controller;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.text.TextUtils;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.button.widget.CheckableLabeledButton;
import com.android.incallui.util.AudioUtils;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.wrapper.BluetoothDeviceWrapper;

public class BluetoothButtonController extends CallButtonController.CheckableButtonController {

    /**
     * Unchecked label; checkedLabel starts out equal to it and is replaced by a device name in
     * updateLabel.
     */
    private String label = InCallApp.getInstance().getApplicationContext().getResources()
            .getText(R.string.audio_mode_bluetooth).toString();
    private String checkedLabel = label;
    /**
     * The icons are chosen once, when the controller is built, from whether the call is video at
     * that moment; a later switch does not change them.
     */
    private final int icon = CallTypeUtils.isVideoCall()
            ? R.drawable.videocall_ic_bluetooth : R.drawable.voicecall_during_ic_bluetooth;
    private final int checkedIcon = CallTypeUtils.isVideoCall()
            ? R.drawable.videocall_ic_bluetooth_on
            : R.drawable.voicecall_during_ic_bluetooth_on;

    public BluetoothButtonController(CallButtonUiDelegate delegate) {
        super(delegate, 4,
                R.string.audio_mode_bluetooth,
                R.string.audio_mode_bluetooth,
                CallTypeUtils.isVideoCall()
                        ? R.color.video_call_checkable_labeled_button_tint_color
                        : R.color.checkable_labeled_button_tint_color);
    }

    private boolean isAudio(int mask) {
        // True only when the current audio mode equals the mask exactly, not when it merely
        // contains the mask's bits.
        return mask == delegate.getAudioMode();
    }

    private boolean isSupported(int mask) {
        // True when every bit of the mask is in the supported set. For example, supported 6 and
        // mask 2 give 6 & 2 = 2, so the result is true.
        return mask == (delegate.getSupportedAudio() & mask);
    }

    private void updateEnabledState() {
        boolean enable = true;
        int result = 0;
        Call call = InCallUtils.getCallToDisplay();
        if (call == null) {
            setEnabled(false);
            return;
        }
        int state = call.getState();
        if (Call.State.isIncoming(state) || Call.State.isDisconnectingOrDisconnected(state)) {
            result = 1;
        } else if (!CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
            if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_BLUETOOTH_FOR_KNOX)) {
                result = 3;
            } else if (PhoneModeUtils.isEncryptionMode()) {
                result = 4;
            } else if (AudioUtils.isCallForwardingState()) {
                result = 5;
            } else if (InCallUIFeature.hasFeature("support_nsri_secure")
                    && InCallUISystemDB.isNsriSecureCallMode()) {
                result = 6;
            } else if (!isSupported(2) && BikeModeUtils.isBikeMode()) {
                result = 7;
            }
        } else {
            result = 2;
        }
        Log.i(this, "[BUTTON_BLUETOOTH] enabled state: " + result, true);
        if (result != 0) {
            enable = false;
        }
        setEnabled(enable);
    }

    private void updateLabel() {
        if (isChecked()) {
            // This default string is kept when there is no headset profile or no connected device
            // has its audio connected.
            String text = InCallApp.getInstance().getApplicationContext()
                    .getResources().getText(R.string.audio_mode_bluetooth).toString();
            BluetoothHeadset bluetoothHeadset = InCallPresenter.getInstance()
                    .getBluetoothProfileManager().getBluetoothHeadset();
            if (bluetoothHeadset != null) {
                for (BluetoothDevice device : bluetoothHeadset.getConnectedDevices()) {
                    String deviceName = BluetoothDeviceWrapper.getAliasName(device);
                    // A device with an empty alias is shown by its address instead.
                    if (TextUtils.isEmpty(deviceName)) {
                        deviceName = device.getAddress();
                    }
                    // The first device whose audio is connected supplies the label and ends the
                    // loop; the other devices are only logged.
                    if (bluetoothHeadset.isAudioConnected(device)) {
                        Log.i(this, "[BUTTON_BLUETOOTH] device: " + deviceName + "(connected)", true);
                        text = deviceName;
                        break;
                    } else {
                        Log.i(this, "[BUTTON_BLUETOOTH] device: " + deviceName, true);
                    }
                }
            } else {
                Log.i(this, "[BUTTON_BLUETOOTH] bluetoothHeadset is null", true);
            }
            checkedLabel = text;
            // The label is stored even when no button is bound, so that setButton can apply it
            // later.
            if (button != null) {
                button.setLabelText(label, checkedLabel);
            }
        }
    }

    @Override
    protected void doCheckedChanged(boolean checked) {
        Log.i(this, "[BUTTON_BLUETOOTH] bluetoothClicked", true);
        VoiceCallAppLogging.fullScreen_bluetooth(InCallUtils.getCallToDisplay());
        delegate.bluetoothClicked();
    }

    @Override
    public void setButton(CheckableLabeledButton button) {
        super.setButton(button);
        if (button != null) {
            // Applies the current label pair on top of what the base class set up, including any
            // device name chosen before this button was attached.
            button.setLabelText(label, checkedLabel);
            button.setIconDrawable(icon, checkedIcon);
        }
    }

    @Override
    public void updateState() {
        boolean checked = isAudio(2);
        Log.v(this, "- bluetoothChecked: " + checked, true);
        setChecked(checked);
        updateLabel();
        updateEnabledState();
    }
}
