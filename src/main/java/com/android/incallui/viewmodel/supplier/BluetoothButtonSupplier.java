/*
 * Supplies the Bluetooth call button as LiveData. An implementer takes an availability flag and a
 * command through chainable setters, then builds the button from ManageBluetoothParams in
 * dispatchButton. The nested enum holds the text and icon resources for the two button states.
 */
package com.android.incallui.viewmodel.supplier;

import androidx.lifecycle.LiveData;

import com.android.incallui.common.classdef.Clearable;
import com.android.incallui.viewmodel.R;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.ids.ButtonIds;
import com.android.incallui.viewmodel.params.ManageBluetoothParams;

public interface BluetoothButtonSupplier extends Clearable {

    /**
     * Both setters return the supplier, so calls can be chained before dispatchButton.
     */
    BluetoothButtonSupplier setAvailableState(boolean availableState);

    BluetoothButtonSupplier setCommand(Command onChangeBluetoothState);

    LiveData<ButtonData> getButtonLiveData();

    /**
     * Reads the LiveData's current value synchronously, so the result is null until a value has
     * been set.
     */
    default ButtonData getButtonData() {
        return getButtonLiveData().getValue();
    }

    void dispatchButton(ManageBluetoothParams params);

    /**
     * Two presets for the same button: one for Bluetooth on and one for switching audio to the
     * watch.
     */
    enum ButtonResId {
        BLUETOOTH_ON(R.string.audio_mode_bluetooth,
                R.drawable.tw_call_option_icon_bluetooth_02),
        BLUETOOTH_OFF(
                R.string.switch_to_watch,
                R.drawable.tw_call_option_icon_audio);

        public final ButtonIds id;
        public final int textResId;
        public final int mainDrawableResId;

        /**
         * Each constant gets ButtonIds.BLUETOOTH as its id, so both states describe the same
         * button and differ only in text and icon.
         */
        ButtonResId(int textResId, int mainDrawableResId) {
            this.id = ButtonIds.BLUETOOTH;
            this.textResId = textResId;
            this.mainDrawableResId = mainDrawableResId;
        }

        /**
         * Builds a new ButtonData on each call from the constant's id, icon and text.
         */
        public ButtonData getButtonData() {
            return new ButtonData(id)
                    .setMainDrawableResId(mainDrawableResId)
                    .setTextResId(textResId);
        }
    }
}
