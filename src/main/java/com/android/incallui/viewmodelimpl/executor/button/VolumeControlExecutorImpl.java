/*
 * Publishes the volume button while a live foreground call exists, and on click asks the system to
 * show its volume panel. setUp registers the button LiveData under VOLUME in the depot and
 * tearDown removes it. checkAndUpdate caches the live foreground call and publishes a button or
 * null, and standBy clears both the cache and the button.
 */
package com.android.incallui.viewmodelimpl.executor.button;

import android.content.Context;
import android.media.AudioManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.viewmodel.constants.IconResIds;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.executor.button.VolumeControlExecutor;
import com.android.incallui.viewmodel.executor.command.Command;

import java.util.Objects;
import java.util.Optional;

/**
 * 更新音量控制按钮：
 *
 * <ul>
 *   <li>图标ID：{@link IconResIds#CONTROL_VOLUME}
 *   <li>{@link #setUp()}：注册音量 Button LiveData
 *   <li>{@link #bringUp()}：更新音量 Button DataModel
 *   <li>{@link #standBy()}：更新音量 Button DataModel 为 Null
 *   <li>{@link #tearDown()}：注销音量 Button LiveData
 * </ul>
 */
public class VolumeControlExecutorImpl implements VolumeControlExecutor {
  private static final String TAG = "VolumeControlExecutor";
  /**
   * A plain MutableLiveData, so the equality check in setButtonDataValue is the only filter
   * against repeated values here.
   */
  private final MutableLiveData<ButtonData> mButtonLiveData = new MutableLiveData<>();

  /**
   * Set by checkAndUpdate and cleared by standBy; only whether it is null is read here.
   */
  private CallModel mForegroundCall;
  private final ViewModelContext mViewModelContext;

  public VolumeControlExecutorImpl(ViewModelContext viewModelContext) {
    mViewModelContext = viewModelContext;
  }

  @Override
  public void setUp() {
    mViewModelContext.getLiveDataDepot().register(LiveDataItemId.VOLUME, mButtonLiveData);
  }

  @Override
  public void bringUp() {
    checkAndUpdate();
  }

  @Override
  public void standBy() {
    mForegroundCall = null;
    setButtonDataValue(null);
  }

  @Override
  public void tearDown() {
    mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.VOLUME);
  }

  private void setButtonDataValue(ButtonData buttonData) {
    if (!Objects.equals(buttonData, mButtonLiveData.getValue())) {
      Logger.dbg(TAG, "setButtonDataValue," + buttonData);
      mButtonLiveData.setValue(buttonData);
    }
  }

  @Override
  public LiveData<ButtonData> getVolumeControlButtonLiveData() {
    return mButtonLiveData;
  }

  @Override
  public void checkAndUpdate() {
    mForegroundCall = findForegroundCall();
    // Example: a foreground call in a non-alive state yields null from findForegroundCall, so the
    // button is removed.
    setButtonDataValue(mForegroundCall != null ? createButtonData() : null);
  }

  private CallModel findForegroundCall() {
    // A foreground call whose state is not alive counts as no call.
    return Optional.ofNullable(
            CallRepositoryUtils.getForegroundCallModel(
                mViewModelContext.getModelDelegate().getCallRepository()))
        .filter(callModel -> callModel.getCallModelState().isAlive())
        .orElse(null);
  }

  private ButtonData createButtonData() {
    return IconResIds.CONTROL_VOLUME
        .getButtonData()
        .setCommand(getControlVolumeCommand());
  }

  private Command getControlVolumeCommand() {
    return new Command() {
      @Override
      public void execute() {
        adjustStreamVolume();
      }
    };
  }

  /** 显示音量面板，不改变当前音量。 */
  private void adjustStreamVolume() {
    // adjustVolume leaves the choice of stream to the system; the AudioManager is fetched from the
    // application context of the models factory on each click.
    Logger.dbg(TAG, "adjustVolume");
    ((AudioManager) mViewModelContext.getModelsFactory().getApplicationContext().getSystemService(Context.AUDIO_SERVICE))
        .adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
  }

}
