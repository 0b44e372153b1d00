/*
 * Decides whether the block-number button is offered for the foreground call and publishes it, or
 * null, through a LiveData. executeUpdateButtonState first checks the call and the block-number
 * manager synchronously. It then subscribes to the manager's blocked lookup and publishes a button
 * only when the number is not blocked. The subscription sits in a CompositeDisposable that is
 * cleared before each new check and on standBy. The button's command calls executeBlockNumber,
 * which blocks the number and hides the button.
 */
package com.android.incallui.viewmodelimpl.executor.button;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.model.system.blocknumbermanager.BlockNumberManagerModel;
import com.android.incallui.viewmodel.constants.IconResIds;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.executor.BlockNumberExecutor;
import com.android.incallui.viewmodel.executor.command.Command;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Objects;

/**
 * Drives the block button of the end-call screen. It shows for a disconnected call with a real
 * number that is not blocked yet, when the user may block numbers; a tap blocks the number.
 */
public class BlockNumberExecutorImpl implements BlockNumberExecutor {
  private static final String TAG = "BlockNumberExecutorImpl";

  private final CallDataSource mCallRepository;
  private final SystemDataSource mSystemRepository;
  private final MutableLiveData<ButtonData> mLiveData = new NonRedundantMutableLiveData<>();
  /**
   * Holds at most one pending blocked-number lookup. It is cleared before a new lookup is added,
   * so an older result cannot overwrite a newer one.
   */
  private final CompositeDisposable mDisposables = new CompositeDisposable();

  public BlockNumberExecutorImpl(ModelsFactory modelsFactory) {
    mCallRepository = modelsFactory.provideCallRepository();
    mSystemRepository = modelsFactory.provideSystemRepository();
  }

  @Override
  public void bringUp() {
    executeUpdateButtonState();
  }

  @Override
  public void standBy() {
    // Dropping the subscription first keeps a late lookup result from setting a button after the
    // reset to null.
    mDisposables.clear();
    mLiveData.setValue(null);
  }

  @Override
  public LiveData<ButtonData> getButtonLiveData() {
    return mLiveData;
  }

  @Override
  public void executeBlockNumber() {
    CallModel callModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);
    String number = CallModelUtils.getPhoneNumber(callModel);
    mSystemRepository.getBlockNumberManagerModel().ifPresent(model -> {
      Logger.dbg(TAG, "executeBlockNumber");
      model.blockNumber(number);
      // Hides the button straight after blocking, without waiting for a new lookup.
      updateButtonData(null);
    });
  }

  @Override
  public void executeUpdateButtonState() {
    mDisposables.clear();
    CallModel callModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);
    BlockNumberManagerModel model = mSystemRepository.getBlockNumberManagerModel().orElse(null);
    // A missing manager, a call that must hide the button, or a user who may not block numbers
    // clears the button without starting a lookup.
    if (model == null || isHideButtonData(callModel) || !model.canCurrentUserBlockNumbers()) {
      updateButtonData(null);
      return;
    }
    // The lookup answers asynchronously: true clears the button and false publishes a new block
    // button. The completion handler also clears it, and an error is only logged, leaving the
    // current value in place.
    mDisposables.add(model.isBlockedNumber(CallModelUtils.getPhoneNumber(callModel))
        .subscribe(
            isBlocked -> updateButtonData(isBlocked ? null : makeButtonData()),
            throwable -> Logger.error(TAG, "executeUpdateButtonState: " + throwable),
            () -> updateButtonData(null)));
  }

  private boolean isHideButtonData(CallModel callModel) {
    // The button can show only for a disconnected call, and emergency, conference, empty and
    // unknown numbers are excluded even then.
    return !CallModelUtils.isDisconnected(callModel)
        || CallModelUtils.isEmergencyNumber(callModel)
        || CallModelUtils.isConferenceCall(callModel)
        || CallModelUtils.isEmptyNumber(callModel)
        || CallModelUtils.isUnknownNumber(callModel);
  }

  private ButtonData makeButtonData() {
    // The command calls back into executeBlockNumber, so a tap reads the foreground call as it is
    // at tap time, not as it was when the button was built.
    return IconResIds.BLOCK_NUMBER.getButtonData().setCommand(new Command() {
      @Override
      public void execute() {
        executeBlockNumber();
      }
    });
  }

  private void updateButtonData(ButtonData buttonData) {
    // Publishes only on change, judged by ButtonData.equals, so an equal button built by a
    // repeated lookup does not notify observers again.
    if (!Objects.equals(buttonData, mLiveData.getValue())) {
      Logger.dbg(TAG, "CallButtonFlow: " + buttonData);
      mLiveData.setValue(buttonData);
    }
  }
}
