/*
 * Publishes a resume button for a held foreground call through a LiveData registered under UNHOLD,
 * and resumes that call when its command runs. The call repository is taken once from the models
 * factory in the constructor, while the foreground and background calls are read again through
 * CallRepositoryUtils on each check. bringUp and checkAndUpdate rebuild the button, standBy sets
 * it to null, and setUp and tearDown register and unregister the LiveData.
 */
package com.android.incallui.viewmodelimpl.executor.button;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.viewmodel.constants.IconResIds;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.executor.button.UnholdControlExecutor;
import com.android.incallui.viewmodel.executor.command.Command;

import java.util.Objects;
import java.util.Optional;

/**
 * 恢复保持状态
 */
public class UnholdControlExecutorImpl implements UnholdControlExecutor {
  private static final String TAG = "UnholdControlExecutorImpl";

  private final ViewModelContext mViewModelContext;
  private final CallDataSource mCallRepository;
  private final MutableLiveData<ButtonData> mButtonLiveData = new NonRedundantMutableLiveData<>();

  public UnholdControlExecutorImpl(ViewModelContext viewModelContext) {
    mViewModelContext = viewModelContext;
    mCallRepository = viewModelContext.getModelsFactory().provideCallRepository();
  }

  @Override
  public void setUp() {
    mViewModelContext.getLiveDataDepot().register(LiveDataItemId.UNHOLD, mButtonLiveData);
  }

  @Override
  public void bringUp() {
    checkAndUpdate();
  }

  @Override
  public void checkAndUpdate() {
    /* 重置按钮 */
    setButtonDataValue(createButtonData());
  }

  @Override
  public void standBy() {
    setButtonDataValue(null);
  }

  @Override
  public void tearDown() {
    mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.UNHOLD);
  }

  /* 取消保持通话 */
  @Override
  public void executeUnhold() {
    // Unholds only if the foreground call is still holding at click time; otherwise the click does
    // nothing.
    Optional.ofNullable(getForegroundCallModel())
        .filter(callModel -> callModel.getCallModelState().isHolding())
        .ifPresent(CallModel::unhold);
  }

  private void setButtonDataValue(ButtonData buttonData) {
    // Skips the log and the setValue when the new button equals the current one.
    if (!Objects.equals(buttonData, mButtonLiveData.getValue())) {
      Logger.info(TAG, "SecondButtonData, " + buttonData);
      mButtonLiveData.setValue(buttonData);
    }
  }

  /**
   * Visibility and enabled state are decided separately: the button shows whenever the foreground
   * call is holding, but is enabled only if that call allows hold, is not an emergency number and
   * no background call exists. Example: a held foreground call with a second call in the
   * background gives a visible but disabled button.
   */
  private ButtonData createButtonData() {
    // Button只有在Hold电话里存在
    boolean shouldEnableSecondaryButton =
        Optional.ofNullable(getForegroundCallModel())
            .filter(CallModel::isHoldAvailable)
            .filter(callModel -> !callModel.isEmergencyNumber())
            .filter(callModel -> getBackgroundCallModel() == null)
            .isPresent();

    return IconResIds.RESUME
        .getButtonData()
        .setEnabled(shouldEnableSecondaryButton)
        .setVisibility(isHoldingState() ? View.VISIBLE : View.GONE)
        .setCommand(
            new Command() {
              @Override
              public void execute() {
                executeUnhold();
              }
            });
  }

  private boolean isHoldingState() {
    // A null foreground call counts as not holding, so the button is GONE.
    return Optional.ofNullable(getForegroundCallModel())
        .map(CallModel::getCallModelState)
        .map(CallModelState::isHolding)
        .orElse(false);
  }

  private CallModel getForegroundCallModel() {
    return CallRepositoryUtils.getForegroundCallModel(mCallRepository);
  }

  private CallModel getBackgroundCallModel() {
    return CallRepositoryUtils.getBackgroundCallModel(mCallRepository);
  }
}
