package com.android.incallui.viewmodelimpl.executor.button;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.viewmodel.constants.IconResIds;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.depot.LiveDataValueGetter;
import com.android.incallui.viewmodel.executor.button.DialpadButtonExecutor;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.ids.DialpadStateIds;

import java.util.Objects;

/**
 * Publishes the show/hide dialpad button under TOGGLE_DIALPAD. Its label follows the dialpad
 * state and its command is the dialpad executor's toggle command, both read from the depot. It
 * shows only while the foreground call is in call.
 */
public class DialpadButtonExecutorImpl implements DialpadButtonExecutor {
  private static final String TAG = "DialpadButtonExecutorImpl";

  private final ViewModelContext mViewModelContext;
  private final CallDataSource mCallRepository;
  private final MutableLiveData<ButtonData> mButtonLiveData = new NonRedundantMutableLiveData<>();

  public DialpadButtonExecutorImpl(ViewModelContext viewModelContext) {
    mViewModelContext = viewModelContext;
    mCallRepository = viewModelContext.getModelsFactory().provideCallRepository();
  }

  @Override
  public void setUp() {
    mViewModelContext.getLiveDataDepot().register(LiveDataItemId.TOGGLE_DIALPAD, mButtonLiveData);
  }

  @Override
  public void bringUp() {
    checkAndUpdate();
  }

  @Override
  public void standBy() {
    setButtonData(null);
  }

  @Override
  public void tearDown() {
    mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.TOGGLE_DIALPAD);
  }

  @Override
  public LiveData<ButtonData> getButtonLiveData() {
    return mButtonLiveData;
  }

  @Override
  public void checkAndUpdate() {
    CallModel callModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);
    LiveDataValueGetter depot = mViewModelContext.getLiveDataDepot();
    DialpadStateIds state = depot.getValue(LiveDataItemId.DIALPAD_STATE, DialpadStateIds.class,
        DialpadStateIds.UNKNOWN);
    Command toggleCommand = depot.getValue(LiveDataItemId.DIALPAD_COMMAND, Command.class, null);

    ButtonData buttonData = (state == DialpadStateIds.OPENED ? IconResIds.DIALPAD_HIDE
        : IconResIds.DIALPAD_SHOW).getButtonData()
        .setVisibility(CallModelUtils.isInCall(callModel) ? View.VISIBLE : View.GONE)
        .setEnabled(toggleCommand != null)
        .setCommand(toggleCommand);
    setButtonData(buttonData);
  }

  private void setButtonData(ButtonData buttonData) {
    if (!Objects.equals(buttonData, mButtonLiveData.getValue())) {
      Logger.dbg(TAG, "CallButtonFlow: " + buttonData);
      mButtonLiveData.setValue(buttonData);
    }
  }
}
