/*
 * Publishes the swap-call button state through a LiveData registered in the view model's LiveData
 * depot, and swaps calls when the button's command runs. setUp registers the LiveData under
 * SWAP_CALL and tearDown unregisters it. bringUp and checkAndUpdate rebuild the button from the
 * current foreground and background calls, and standBy clears it to null. Visibility and the click
 * action rely on the same two checks: a CDMA swap offered by the foreground call, or a swap to the
 * background call when a non-CDMA foreground call is active or active-on-hold.
 */
package com.android.incallui.viewmodelimpl.executor.button;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelDelegate;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallTechnologyType;
import com.android.incallui.viewmodel.constants.IconResIds;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.executor.button.SwapCallExecutor;
import com.android.incallui.viewmodel.executor.command.Command;

import java.util.Objects;
import java.util.Optional;

/**
 * 更新Swap切换按钮：
 *
 * <ul>
 *   <li>是否可见
 *   <li>点击操作
 * </ul>
 */
public class SwapCallExecutorImpl implements SwapCallExecutor {
  private static final String TAG = "SwapCallExecutor";

  private final ViewModelContext mViewModelContext;
  private final ModelDelegate mModelDelegate;
  /**
   * Holds the latest swap button; setButtonDataValue also skips values equal to the current one
   * before setting it.
   */
  private final MutableLiveData<ButtonData> mSwapButtonLiveData =
      new NonRedundantMutableLiveData<>();

  public SwapCallExecutorImpl(ViewModelContext viewModelContext) {
    mViewModelContext = viewModelContext;
    mModelDelegate = viewModelContext.getModelDelegate();
  }

  @Override
  public void setUp() {
    mViewModelContext.getLiveDataDepot().register(LiveDataItemId.SWAP_CALL, mSwapButtonLiveData);
  }

  @Override
  public void bringUp() {
    checkAndUpdate();
  }

  @Override
  public void checkAndUpdate() {
    setButtonDataValue(createButtonData());
  }

  @Override
  public void standBy() {
    setButtonDataValue(null);
  }

  @Override
  public void tearDown() {
    mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.SWAP_CALL);
  }

  @Override
  public LiveData<ButtonData> getSwapButtonLiveData() {
    return mSwapButtonLiveData;
  }

  private CallModel getForegroundCall() {
    return mModelDelegate.getCallRepository().getCallFlow().getForegroundCallModel();
  }

  private CallModel getBackgroundCall() {
    return mModelDelegate.getCallRepository().getCallFlow().getBackgroundCallModel();
  }

  private void swapCall() {
    // The CDMA check is tried first, so a foreground call that can swap CDMA-style is held even if
    // a background call also exists.
    if (canSwapCdmaCall()) {
      Logger.info(TAG, "executeSwap: canSwapCdmaCall");
      // hold前台电话来swapCDMA电话
      Optional.ofNullable(getForegroundCall()).ifPresent(CallModel::hold);
    } else if (canSwapToSecondary()) {
      Logger.info(TAG, "executeSwap: canSwapToSecondary");
      // 恢复后台电话来切换到第二个电话
      Optional.ofNullable(getBackgroundCall()).ifPresent(CallModel::unhold);
    } else {
      // Reached when neither check passes at click time, for example when the calls changed after
      // the button was last built; nothing is done.
      Logger.warn(TAG, "executeSwap: failed");
    }
  }

  private void setButtonDataValue(ButtonData buttonData) {
    // An unchanged button causes no log line and no setValue, and a second standBy after the first
    // is skipped the same way.
    if (!Objects.equals(buttonData, mSwapButtonLiveData.getValue())) {
      Logger.dbg(TAG, "setButtonDataValue," + buttonData);
      mSwapButtonLiveData.setValue(buttonData);
    }
  }

  private ButtonData createButtonData() {
    // A new command is attached on every rebuild; it reruns the checks inside swapCall at click
    // time rather than reusing the values that set visibility.
    return IconResIds.VOICE_SWAP
        .getButtonData()
        .setVisibility(getVisibility())
        .setCommand(
            new Command() {
              @Override
              public void execute() {
                swapCall();
              }
            });
  }

  private int getVisibility() {
    boolean shouldEnableSwap = canSwapToSecondary();
    boolean shouldEnableAllButtons = canSwapCdmaCall();
    Logger.eng(TAG, "canSwapToSecondary: " + shouldEnableSwap + ", canSwapConference: " + shouldEnableAllButtons);
    // Example: a background call plus an active GSM foreground call makes the first check true, so
    // VISIBLE; no background call and no CDMA swap on the foreground call gives GONE.
    return !(shouldEnableSwap || shouldEnableAllButtons) ? View.GONE : View.VISIBLE;
  }

  private boolean canSwapToSecondary() {
    // Needs both a background and a foreground call; a CDMA foreground call is left to
    // canSwapCdmaCall, so it never takes the unhold path.
    if (getBackgroundCall() == null) {
      return false;
    }

    final CallModel foregroundCall = getForegroundCall();

    if (foregroundCall == null) {
      return false;
    }

    if (foregroundCall.getCallTechnologyType() == CallTechnologyType.CDMA) {
      Logger.eng(TAG, "canSwapToSecondary: cdma");
      return false;
    }
    return foregroundCall.getCallModelState().isActiveOrActiveOnHold();
  }

  private boolean canSwapCdmaCall() {
    // A missing foreground call counts as not swappable.
    return Optional.ofNullable(getForegroundCall())
        .map(CallModel::canSwapCdmaCall)
        .orElse(false);
  }
}
