/*
 * Forces the screen awake when a call reaches a disconnected state, but only when the device is
 * not off body, the full-screen UI is the top activity, the call is not external, the disconnect
 * cause is neither REJECTED nor MISSED, and the state seen just before was not
 * SELECT_PHONE_ACCOUNT. Each state change goes through onStateChanged to executeWakeUpScreen,
 * which checks these rules against the state remembered from the previous notification and then
 * records the new one. The screen repository answers whether the full screen is on top, and the
 * system repository supplies the power manager that wakes the screen.
 */
package com.android.incallui.viewmodelimpl.flow.wakeup;

import android.telecom.DisconnectCause;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.util.OffBodyDetectorUtil;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.call.disconnectcause.CallDisconnectCause;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.model.system.powermanager.PowerManagerModel;
import com.android.incallui.viewmodel.flow.wakeup.WakeUpScreenFlow;

import java.util.Optional;

/** Provides a class for operating WakeUp the Screen mechanism. */
public class WakeUpScreenFlowImpl implements WakeUpScreenFlow {

  private static final String TAG = "WakeUpScreenFlowImpl";

  private final ScreenDataSource mScreenRepository;
  private final SystemDataSource mSystemRepository;
  /**
   * State from the previous onStateChanged call, whichever model it came from; INVALID before any
   * notification arrives.
   */
  private CallModelState mPreviousCallModelState = CallModelState.INVALID;

  public WakeUpScreenFlowImpl(ModelsFactory modelsFactory) {
    mSystemRepository = modelsFactory.provideSystemRepository();
    mScreenRepository = modelsFactory.provideScreenRepository();
  }

  @Override
  public void onStateChanged(CallModel model) {
    executeWakeUpScreen(model);
  }

  private void executeWakeUpScreen(CallModel model) {
    CallModelState currentCallModelState = model.getCallModelState();
    if (shouldWakeUpScreen(model, mPreviousCallModelState, currentCallModelState)) {
      forceWakeUpScreen();
    }
    // Recorded after the check, even when no wake happens, so the next notification compares
    // against this one; recording it first would make the previous and current states equal.
    mPreviousCallModelState = currentCallModelState;
  }

  private boolean shouldWakeUpScreen(
      CallModel model,
      CallModelState previousCallModelState,
      CallModelState currentCallModelState) {
    if (OffBodyDetectorUtil.getInstance().isOffBody()) {
      Logger.dbg(TAG, "shouldWakeUpScreen, skip for off body");
      return false;
    }
    if (!isTopActivity()) {
      Logger.dbg(TAG, "shouldWakeUpScreen, skip for not top activity");
      return false;
    }
    if (model.isExternalCall()) {
      Logger.dbg(TAG, "shouldWakeUpScreen, skip for external call");
      return false;
    }
    // States other than disconnected return quietly here, without a log line.
    if (!currentCallModelState.isDisconnected()) {
      return false;
    }
    // A missing model or disconnect cause gives UNKNOWN, which passes the REJECTED or MISSED test
    // below.
    int disconnectCauseCode = getDisconnectCauseCode(model);
    if (disconnectCauseCode == DisconnectCause.REJECTED
        || disconnectCauseCode == DisconnectCause.MISSED) {
      Logger.dbg(TAG, "shouldWakeUpScreen, skip for REJECTED or MISSED");
      return false;
    }
    // The current state is already known to be disconnected here, so only the previous state
    // decides this case.
    if (previousCallModelState.isSelectPhoneAccount() && currentCallModelState.isDisconnected()) {
      Logger.dbg(TAG, "shouldWakeUpScreen, skip for SELECT_PHONE_ACCOUNT -> DISCONNECTED");
      return false;
    }
    return true;
  }

  private boolean isTopActivity() {
    // With no full-screen model this counts as not on top, so the screen is not woken.
    return Optional.ofNullable(mScreenRepository.getFullScreenModel())
        .map(FullScreenModel::isTopActivity)
        .orElse(false);
  }

  private int getDisconnectCauseCode(CallModel model) {
    return Optional.ofNullable(model)
        .map(CallModel::getCallDisconnectCause)
        .map(CallDisconnectCause::getCode)
        .orElse(DisconnectCause.UNKNOWN);
  }

  private void forceWakeUpScreen() {
    Logger.info(TAG, "forceWakeUpScreen");
    // When no power manager model is available, nothing happens and no wake is attempted.
    Optional.of(mSystemRepository)
        .flatMap(SystemDataSource::getPowerManagerModel)
        .ifPresent(PowerManagerModel::forceWakeUpScreen);
  }

  @Override
  public void setUp() {}

  @Override
  public void tearDown() {}
}
