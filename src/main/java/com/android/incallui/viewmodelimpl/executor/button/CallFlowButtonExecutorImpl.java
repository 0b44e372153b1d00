/*
 * Reads the foreground call from the call repository and publishes its accept button through a
 * LiveData. bringUp and checkAndUpdate pick the button: ACCEPT_AS_VOICE for a ringing video call,
 * ACCEPT for any other ringing call, and null otherwise. The value is set only when it differs
 * from the held one. standBy resets it to null.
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
import com.android.incallui.viewmodel.constants.IconResIds;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.executor.button.CallFlowButtonExecutor;

import java.util.Objects;

/**
 * Publishes the accept button of a ringing call: a video call is offered as a voice answer.
 * Without a ringing call the value is null.
 */
public class CallFlowButtonExecutorImpl implements CallFlowButtonExecutor {
  private static final String TAG = "CallFlowButtonExecutorImpl";

  private final CallDataSource mCallRepository;
  private final MutableLiveData<ButtonData> mAcceptLiveData = new NonRedundantMutableLiveData<>();

  public CallFlowButtonExecutorImpl(ModelsFactory modelsFactory) {
    mCallRepository = modelsFactory.provideCallRepository();
  }

  @Override
  public void bringUp() {
    checkAndUpdate();
  }

  @Override
  public void standBy() {
    // After the reset to null, the next bringUp finds a change whenever a call is ringing, so the
    // button is published again.
    mAcceptLiveData.setValue(null);
  }

  @Override
  public LiveData<ButtonData> getAcceptLiveData() {
    return mAcceptLiveData;
  }

  @Override
  public void checkAndUpdate() {
    CallModel callModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);
    ButtonData buttonData = null;
    // Any call that isRinging rejects leaves buttonData null, which clears a button already shown.
    if (CallModelUtils.isRinging(callModel)) {
      buttonData = (callModel.isVideoStateEnabled() ? IconResIds.ACCEPT_AS_VOICE
          : IconResIds.ACCEPT).getButtonData();
    }
    // The newly built button is compared by equals with the published one, so repeated checks for
    // the same ringing call do not notify observers again.
    if (!Objects.equals(buttonData, mAcceptLiveData.getValue())) {
      Logger.dbg(TAG, "CallButtonFlow: " + buttonData);
      mAcceptLiveData.setValue(buttonData);
    }
  }
}
