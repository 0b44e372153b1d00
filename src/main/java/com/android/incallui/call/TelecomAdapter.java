/*
 * Connects the Telecom InCallService bound to this process with the call repository. setUp stores
 * the service and installs two controller objects that forward add-call, audio and external-call
 * events through this singleton, so the repository never holds the service itself. Every
 * forwarding method handles a missing service by doing nothing or returning a default, so calls
 * before setUp or after tearDown do not fail. tearDown acts only for the service instance that was
 * stored, then removes the controllers and clears the repository's disconnect state.
 */
package com.android.incallui.call;

import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.telecom.CallAudioState;
import android.telecom.InCallService;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class TelecomAdapter {
  private static final String TAG = "TelecomAdapter";

  public static TelecomAdapter getInstance() {
    return SingleTonHolder.INSTANCE;
  }

  private static class SingleTonHolder {
    private static final TelecomAdapter INSTANCE = new TelecomAdapter();
  }

  /**
   * Null before setUp and after a matching tearDown; every use below checks for null first.
   */
  private InCallService mInCallService;

  public void setUp(InCallService inCallService) {
    Logger.info(TAG, "setUp");
    mInCallService = inCallService;
    CallDataSource callRepository = InCallApp.getInstance().getModelsFactory().provideCallRepository();
    callRepository.insertCallServiceController(new InCallServiceController());
    callRepository.insertCallAudioController(new InCallAudioController());
  }

  /**
   * Compares with Objects.equals against the stored service, so a tearDown from an older service
   * that arrives after a newer setUp is ignored and leaves the newer service in place.
   */
  public void tearDown(InCallService inCallService) {
    if (!Objects.equals(mInCallService, inCallService)) {
      Logger.info(TAG, "tearDown - skip");
      return;
    }

    Logger.info(TAG, "tearDown");
    mInCallService = null;
    CallDataSource callRepository = InCallApp.getInstance().getModelsFactory().provideCallRepository();
    callRepository.insertCallServiceController(null);
    callRepository.insertCallAudioController(null);
    callRepository.clearOnDisconnect();
  }

  void startForegroundNotification(int callId, Notification notification) {
    // Reads the field once so the null check and the call use the same reference.
    InCallService inCallService = mInCallService;
    if (inCallService != null) {
      inCallService.startForeground(callId, notification);
    } else {
      Logger.error(TAG, "No inCallService available for starting foreground notification");
    }
  }

  void stopForegroundNotification() {
    InCallService inCallService = mInCallService;
    if (inCallService != null) {
      // Passing true removes the notification as the service leaves the foreground.
      inCallService.stopForeground(true /* removeNotification */);
    } else {
      Logger.error(TAG, "No inCallService available for stopping foreground notification");
    }
  }

  /**
   * Without a bound service this reports that no call can be added.
   */
  private boolean canAddCall() {
    return Optional.ofNullable(mInCallService).map(InCallService::canAddCall).orElse(false);
  }

  private CallAudioState getCallAudioState() {
    return Optional.ofNullable(mInCallService).map(InCallService::getCallAudioState).orElse(null);
  }

  private void setMuted(boolean state) {
    Optional.ofNullable(mInCallService).ifPresent(service -> service.setMuted(state));
  }

  private void setAudioRoute(int route) {
    Optional.ofNullable(mInCallService).ifPresent(service -> service.setAudioRoute(route));
  }

  private void requestBluetoothAudio(BluetoothDevice bluetoothDevice) {
    Optional.ofNullable(mInCallService).ifPresent(service -> service.requestBluetoothAudio(bluetoothDevice));
  }

  private static class InCallAudioController implements CallDataSource.CallAudioController {

    @Override
    public CallAudioState getCallAudioState() {
      return TelecomAdapter.getInstance().getCallAudioState();
    }

    @Override
    public int getAudioRoute() {
      // With no audio state, for example before setUp, the route defaults to
      // ROUTE_WIRED_OR_EARPIECE.
      return Optional.ofNullable(TelecomAdapter.getInstance().getCallAudioState())
              .map(CallAudioState::getRoute)
              .orElse(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
    }

    @Override
    public boolean isMuted() {
      return Optional.ofNullable(TelecomAdapter.getInstance().getCallAudioState())
          .map(CallAudioState::isMuted)
          .orElse(false
              );
    }

    @Override
    public int getSupportedRouteMask() {
      // The default mask equals the default route, so without a service
      // isAudioRouteSupported(ROUTE_WIRED_OR_EARPIECE) is still true.
      return Optional.ofNullable(TelecomAdapter.getInstance().getCallAudioState())
              .map(CallAudioState::getSupportedRouteMask)
              .orElse(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
    }

    @Override
    public boolean isAudioRouteSupported(int type) {
      // Every bit of type must be supported. Example: mask ROUTE_EARPIECE|ROUTE_SPEAKER is 9; type
      // ROUTE_SPEAKER (8) gives 9&8=8, true; type ROUTE_SPEAKER|ROUTE_BLUETOOTH (10) gives 9&10=8,
      // not 10, so false.
      return (getSupportedRouteMask() & type) == type;
    }

    @Override
    public BluetoothDevice getActiveBluetoothDevice() {
      // Calls this controller's own getCallAudioState, which forwards to the singleton.
      return Optional.ofNullable(getCallAudioState())
          .map(CallAudioState::getActiveBluetoothDevice)
          .orElse(null
              );
    }

    @Override
    public List<BluetoothDevice> getSupportedBluetoothDevices() {
      // Copies the list into a new ArrayList so the caller gets its own modifiable list; with no
      // audio state it returns the immutable empty list instead.
      List<BluetoothDevice> bluetoothDevices =
          Optional.ofNullable(getCallAudioState())
              .map(CallAudioState::getSupportedBluetoothDevices)
              .<List<BluetoothDevice>>map(ArrayList::new
                  )
              .orElse(Collections.emptyList());
      return bluetoothDevices;
    }

    @Override
    public void setMuted(boolean state) {
      Logger.dbg(TAG, "TelecomFlow: setMuted, " + state);
      TelecomAdapter.getInstance().setMuted(state);
    }

    @Override
    public void setAudioRoute(int type) {
      Logger.dbg(TAG, "TelecomFlow: setAudioRoute, " + CallAudioState.audioRouteToString(type));
      TelecomAdapter.getInstance().setAudioRoute(type);
    }

    @Override
    public boolean hasAudioRoute(int type) {
      // Any shared bit is enough, unlike isAudioRouteSupported. Example: current route
      // ROUTE_SPEAKER (8) with type ROUTE_WIRED_OR_EARPIECE (5) gives 8&5=0, so false.
      return (getAudioRoute() & type) != 0;
    }

    @Override
    public void requestBluetoothAudio(BluetoothDevice bluetoothDevice) {
      Logger.dbg(TAG, "TelecomFlow: requestBluetoothAudio, " + bluetoothDevice);
      TelecomAdapter.getInstance().requestBluetoothAudio(bluetoothDevice);
    }
  }

  private static class InCallServiceController implements CallDataSource.CallServiceController {

    @Override
    public boolean canAddCall() {
      return TelecomAdapter.getInstance().canAddCall();
    }

    /**
     * finishUi runs first so notifications for repositories left with no live call are stopped,
     * then startUi picks the presentation for the changed call.
     */
    @Override
    public void onExternalCallChanged(CallModel callModel) {
      Logger.info(TAG, "CallUIPerf: onExternalCallChanged...");
      ScreenLauncher.getInstance().finishUi();
      ScreenLauncher.getInstance().startUi(callModel);
    }
  }
}
