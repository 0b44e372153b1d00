/*
 * Collects a call state, an active Bluetooth device and a list of supported devices through
 * chained setters. build returns an anonymous ManageBluetoothParams that reads the builder's
 * fields on every getter call, not copies of them. Setter calls made after build therefore change
 * what earlier-built objects report, and all built objects share one supported-device list. Two
 * params are equal when all three values match under Objects.equals.
 */
package com.android.incallui.viewmodelimpl.params;

import android.bluetooth.BluetoothDevice;

import com.android.incallui.common.builder.LogStringBuilder;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.viewmodel.params.ManageBluetoothParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Provides a class to build the ManageBluetoothParams instance. */
public class ManageBluetoothParamsBuilder implements ManageBluetoothParams.Builder {
  private CallModelState mCallModelState = CallModelState.INVALID;
  private BluetoothDevice mActiveBluetoothDevice = null;
  /**
   * Starts empty and is never null. The setter appends to it, so repeated calls add up and
   * duplicates are kept.
   */
  private List<BluetoothDevice> mSupportedBluetoothDevice = new ArrayList<>();

  @Override
  public ManageBluetoothParams build() {
    return new ManageBluetoothParams() {
      @Override
      public CallModelState getCallModelState() {
        return mCallModelState;
      }

      @Override
      public BluetoothDevice getActiveBluetoothDevice() {
        return mActiveBluetoothDevice;
      }

      @Override
      public List<BluetoothDevice> getSupportedBluetoothDevice() {
        return mSupportedBluetoothDevice;
      }

      @Override
      public BluetoothDevice getAvailableBluetoothDevice() {
        // Returns the first supported device, or null when the list is empty. The active device is
        // not consulted.
        if (!mSupportedBluetoothDevice.isEmpty()) {
          return mSupportedBluetoothDevice.get(0);
        }
        return null;
      }

      @Override
      public boolean equals(Object object) {
        // Objects that are not ManageBluetoothParams fall back to Object identity, which is false
        // for any other object.
        return object instanceof ManageBluetoothParams
            ? isEquals((ManageBluetoothParams) object)
            : super.equals(object);
      }

      private boolean isEquals(ManageBluetoothParams params) {
        return Objects.equals(getCallModelState(), params.getCallModelState())
            && Objects.equals(getActiveBluetoothDevice(), params.getActiveBluetoothDevice())
            && Objects.equals(getSupportedBluetoothDevice(), params.getSupportedBluetoothDevice());
      }

      @Override
      public String toString() {
        return new LogStringBuilder("ManageBluetoothParams")
            .append(mCallModelState)
            .append(mActiveBluetoothDevice)
            .append(mSupportedBluetoothDevice)
            .build();
      }
    };
  }

  @Override
  public ManageBluetoothParams.Builder setCallModelState(CallModelState callModelState) {
    mCallModelState = callModelState;
    return this;
  }

  @Override
  public ManageBluetoothParams.Builder setActiveBluetoothDevice(
      BluetoothDevice activeBluetoothDevice) {
    mActiveBluetoothDevice = activeBluetoothDevice;
    return this;
  }

  @Override
  public ManageBluetoothParams.Builder setSupportedBluetoothDevice(
      List<BluetoothDevice> supportedBluetoothDevice) {
    // A null list is ignored. The entries are added to the builder's own list rather than keeping
    // the given list, so calling with [A] and then [B] leaves [A, B].
    if (supportedBluetoothDevice != null) {
      mSupportedBluetoothDevice.addAll(supportedBluetoothDevice);
    }
    return this;
  }
}
