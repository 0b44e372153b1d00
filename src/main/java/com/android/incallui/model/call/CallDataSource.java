/*
 * Holds the call models, addressed by telecom id, plus one audio controller and one service
 * controller, each stored by an insert method and read back by a getter. Change, audio-state and
 * can-add-call listeners are set here, and updateCallAudioState and updateCanAddCall take the new
 * values. getCallFlow returns a CallFlow, which implements all three listener interfaces declared
 * here, so it can receive these callbacks. The source also takes part in a lifecycle through
 * DataSourceLifecycle.
 */
package com.android.incallui.model.call;

import android.bluetooth.BluetoothDevice;
import android.telecom.CallAudioState;

import com.android.incallui.model.lifecycle.DataSourceLifecycle;

import java.util.List;

public interface CallDataSource extends DataSourceLifecycle {

  CallModel getCallModel(int telecomId);

  List<CallModel> getCallModels();

  void insertCallModel(CallModel newCallModel);

  void deleteCallModel(CallModel callModel);

  CallAudioController getCallAudioController();

  void insertCallAudioController(CallAudioController callAudioController);

  CallServiceController getCallServiceController();

  void insertCallServiceController(CallServiceController callServiceController);

  void clearOnDisconnect();

  /**
   * Clears a single call, next to the overload above that takes no call.
   */
  void clearOnDisconnect(CallModel callModel);

  void setCallDataSourceChangeListener(CallDataSourceChangeListener changeListener);

  void setCallAudioStateListener(CallAudioStateListener callAudioStateListener);

  void updateCallAudioState(CallAudioState callAudioState);

  void setCanAddCallChangeListener(CanAddCallChangeListener canAddCallChangeListener);

  void updateCanAddCall(boolean canAddCall);

  CallFlow getCallFlow();

  interface CallAudioStateListener {

    void onCallAudioStateChanged(CallAudioState callAudioState);
  }

  interface CanAddCallChangeListener {

    void onCanAddCallChanged(boolean canAddCall);
  }

  interface CallDataSourceChangeListener {

    void onCallAdded(CallModel call);

    void onCallRemoved(CallModel call);
  }

  interface CallServiceController {

    boolean canAddCall();

    void onExternalCallChanged(CallModel call);
  }

  /**
   * Routes are plain ints, and getSupportedRouteMask returns the supported ones combined into a
   * single bit mask.
   */
  interface CallAudioController {

    boolean hasAudioRoute(int route);

    boolean isAudioRouteSupported(int route);

    void setAudioRoute(int route);

    int getAudioRoute();

    int getSupportedRouteMask();

    boolean isMuted();

    void setMuted(boolean isMuted);

    CallAudioState getCallAudioState();

    void requestBluetoothAudio(BluetoothDevice device);

    List<BluetoothDevice> getSupportedBluetoothDevices();

    BluetoothDevice getActiveBluetoothDevice();
  }
}
