/*
 * Works out the answer mode of the foreground call from the call repository and publishes it
 * through a LiveData. bringUp and checkAndUpdate recompute the mode from the current foreground
 * and background calls and set it only when it differs from the held value. standBy sets null, so
 * the next bringUp publishes again even if the mode has not changed.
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
import com.android.incallui.viewmodel.executor.button.AnswerModeExecutor;
import com.android.incallui.viewmodel.ids.AnswerModeIds;

import java.util.Objects;

/**
 * Tells the incoming screen how the ringing call is answered: as an RTT call, or with another
 * call already in progress (three way).
 */
public class AnswerModeExecutorImpl implements AnswerModeExecutor {
  private static final String TAG = "AnswerModeExecutorImpl";

  private final CallDataSource mCallRepository;
  private final MutableLiveData<AnswerModeIds> mLiveData = new NonRedundantMutableLiveData<>();

  public AnswerModeExecutorImpl(ModelsFactory modelsFactory) {
    mCallRepository = modelsFactory.provideCallRepository();
  }

  @Override
  public void bringUp() {
    checkAndUpdate();
  }

  @Override
  public void standBy() {
    mLiveData.setValue(null);
  }

  @Override
  public LiveData<AnswerModeIds> getAnswerModeLiveData() {
    return mLiveData;
  }

  @Override
  public void checkAndUpdate() {
    AnswerModeIds answerMode = makeAnswerMode(
        CallRepositoryUtils.getForegroundCallModel(mCallRepository),
        CallRepositoryUtils.getBackgroundCallModel(mCallRepository));
    // setValue is skipped when the mode is unchanged, so observers are not called twice for the
    // same mode.
    if (!Objects.equals(answerMode, mLiveData.getValue())) {
      Logger.dbg(TAG, "checkAndUpdate: " + answerMode);
      mLiveData.setValue(answerMode);
    }
  }

  /**
   * NONE unless the foreground call is ringing. A second call makes an RTT or video answer a
   * three-way one.
   */
  private AnswerModeIds makeAnswerMode(CallModel ringingCallModel, CallModel otherCallModel) {
    if (!CallModelUtils.isRinging(ringingCallModel)) {
      return AnswerModeIds.NONE;
    }
    // Only a second, distinct call makes the answer three-way; the same model in both slots does
    // not count. For example, a ringing RTT call with a held call gives RTT_THREE_WAY, and the
    // same call alone gives RTT_NORMAL.
    boolean isThreeWay = otherCallModel != null && otherCallModel != ringingCallModel;
    if (CallModelUtils.isRttActive(ringingCallModel)) {
      return isThreeWay ? AnswerModeIds.RTT_THREE_WAY : AnswerModeIds.RTT_NORMAL;
    }
    // A ringing video call with no other call falls through to NONE, the same as a plain voice
    // call.
    if (isThreeWay && ringingCallModel.isVideoStateEnabled()) {
      return AnswerModeIds.VIDEO_THREE_WAY;
    }
    return AnswerModeIds.NONE;
  }
}
