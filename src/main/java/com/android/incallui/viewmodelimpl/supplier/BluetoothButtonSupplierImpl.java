/*
 * Builds the state of a Bluetooth toggle button and publishes it through LiveData. Callers set
 * availability and the click command with chainable setters, then call dispatchButton, which
 * derives the button variant and its checked flag from whether the params report an active device.
 * updateButtonData pushes a value only when it differs from what getButtonData returns. clear
 * restores the defaults and publishes null.
 */
package com.android.incallui.viewmodelimpl.supplier;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.CheckableBoolean;
import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.params.ManageBluetoothParams;
import com.android.incallui.viewmodel.supplier.BluetoothButtonSupplier;

import java.util.Objects;

public class BluetoothButtonSupplierImpl implements BluetoothButtonSupplier {
    private static final String TAG = "BluetoothButtonSupplier";

    private MutableLiveData<ButtonData> mButtonLiveData = new NonRedundantMutableLiveData<>();

    /**
     * Starts as TRUE, so the button is enabled until setAvailableState(false) is called, and clear
     * puts it back to TRUE.
     */
    private CheckableBoolean mAvailableState = CheckableBoolean.TRUE;
    /**
     * Fallback that only logs, so the published button never carries a null command. Both
     * setCommand(null) and clear fall back to it.
     */
    private Command mDummyCommand = new Command() {
        @Override
        public void execute() {
            Logger.dbg(TAG, "command is not ready");
        }
    };
    private Command mCommand = mDummyCommand;

    @Override
    public void clear() {
        mAvailableState = CheckableBoolean.TRUE;
        mCommand = mDummyCommand;
        // Publishes null to remove the button. Because of the equality check in updateButtonData,
        // a second clear in a row publishes nothing.
        updateButtonData(null);
    }

    @Override
    public LiveData<ButtonData> getButtonLiveData() {
        return mButtonLiveData;
    }

    @Override
    public BluetoothButtonSupplier setAvailableState(boolean available) {
        CheckableBoolean checkable = CheckableBoolean.map(available);
        if (mAvailableState != checkable) {
            Logger.info(TAG, "setAvailableState, " + checkable);
        }

        mAvailableState = checkable;
        return this;
    }

    @Override
    public BluetoothButtonSupplier setCommand(Command command) {
        mCommand = command == null ? mDummyCommand : command;
        return this;
    }

    @Override
    public void dispatchButton(ManageBluetoothParams params) {
        updateButtonData(createButtonData(params));
    }

    private void updateButtonData(ButtonData data) {
        // Objects.equals accepts null on either side, so an identical rebuilt button, or a
        // repeated null, does not notify observers again.
        if (!Objects.equals(getButtonData(), data)) {
            Logger.dbg(TAG, "updateButtonData, " + data);
            mButtonLiveData.setValue(data);
        }
    }

    /**
     * params must not be null, since it is dereferenced at once.
     */
    private ButtonData createButtonData(ManageBluetoothParams params) {
        // Example: with an active device the result is the BLUETOOTH_OFF data with checked true.
        // With none it is BLUETOOTH_ON with checked false. In both cases enabled follows
        // mAvailableState.
        boolean isBluetoothActive = params.getActiveBluetoothDevice() != null;
        return (isBluetoothActive
                ? ButtonResId.BLUETOOTH_OFF.getButtonData()
                : ButtonResId.BLUETOOTH_ON.getButtonData())
                .setEnabled(mAvailableState.isTrue())
                .setChecked(isBluetoothActive)
                .setCommand(mCommand);
    }
}
