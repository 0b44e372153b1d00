/*
 * Read-only bundle of Bluetooth audio state for a call: supported devices, the active device, an
 * available device and the call model state. Instances come from the nested Buildable builder.
 */
package com.android.incallui.viewmodel.params;

import android.bluetooth.BluetoothDevice;

import com.android.incallui.common.builder.Buildable;
import com.android.incallui.model.call.CallModelState;

import java.util.List;

public interface ManageBluetoothParams {

    List<BluetoothDevice> getSupportedBluetoothDevice();

    BluetoothDevice getActiveBluetoothDevice();

    BluetoothDevice getAvailableBluetoothDevice();

    CallModelState getCallModelState();

    /**
     * The builder has setters for three of the four values. The available device has no setter
     * here.
     */
    interface Builder extends Buildable<ManageBluetoothParams> {

        Builder setSupportedBluetoothDevice(List<BluetoothDevice> supportedBluetoothDevice);

        Builder setActiveBluetoothDevice(BluetoothDevice activeBluetoothDevice);

        Builder setCallModelState(CallModelState callModelState);
    }
}
