package com.android.incallui.viewmodelimpl.executor.button;

import android.view.View;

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
import com.android.incallui.viewmodel.data.DeclineMessageData;
import com.android.incallui.viewmodel.executor.button.DeclineWithMessageExecutor;
import com.android.incallui.viewmodel.ids.DeclineMessageIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Offers the canned text responses of a ringing call that can respond via text. The handle shows
 * while the call rings; the list holds one NORMAL message per response.
 */
public class DeclineWithMessageExecutorImpl implements DeclineWithMessageExecutor {
  private static final String TAG = "DeclineWithMessageExecutorImpl";

  private final CallDataSource mCallRepository;
  private final MutableLiveData<ButtonData> mHandleLiveData = new NonRedundantMutableLiveData<>();
  private final MutableLiveData<List<DeclineMessageData>> mItemLiveData =
      new NonRedundantMutableLiveData<>();

  public DeclineWithMessageExecutorImpl(ModelsFactory modelsFactory) {
    mCallRepository = modelsFactory.provideCallRepository();
  }

  @Override
  public void bringUp() {
    executeUpdateDeclineMessages();
  }

  @Override
  public void standBy() {
    mHandleLiveData.setValue(null);
    mItemLiveData.setValue(null);
  }

  @Override
  public LiveData<ButtonData> getHandleLiveData() {
    return mHandleLiveData;
  }

  @Override
  public LiveData<List<DeclineMessageData>> getItemLiveData() {
    return mItemLiveData;
  }

  @Override
  public void executeUpdateDeclineMessages() {
    CallModel callModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);
    boolean canDecline = CallModelUtils.isRinging(callModel)
        && CallModelUtils.hasRespondViaTextCapability(callModel);

    ButtonData handle = IconResIds.REJECT_MESSAGE_HANDLE_NORMAL.getButtonData()
        .setVisibility(canDecline ? View.VISIBLE : View.GONE);
    List<DeclineMessageData> items = canDecline
        ? Optional.ofNullable(callModel.getCannedTextResponses()).orElseGet(ArrayList::new)
            .stream()
            .map(message -> new DeclineMessageData(DeclineMessageIds.NORMAL, message))
            .collect(Collectors.toList())
        : new ArrayList<>();

    if (!Objects.equals(handle, mHandleLiveData.getValue())) {
      Logger.dbg(TAG, "CallButtonFlow: " + handle);
      mHandleLiveData.setValue(handle);
    }
    if (!Objects.equals(items, mItemLiveData.getValue())) {
      Logger.dbg(TAG, "executeUpdateDeclineMessages: " + items.size());
      mItemLiveData.setValue(items);
    }
  }
}
