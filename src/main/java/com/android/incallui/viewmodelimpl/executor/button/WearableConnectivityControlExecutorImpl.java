/*
 * Builds the call button that moves the foreground call's audio between phone and wearable, and
 * publishes it through a LiveData registered in the depot under TOGGLE_WEARABLE. The expected
 * order is setUp (register), bringUp or changeAndUpdate (compute), standBy (clear to null), then
 * tearDown (unregister). A button exists only for an alive foreground call that reports HFP. If
 * that call is connected to the phone, the button offers a move to the wearable; otherwise it
 * offers a move to the phone. Each button's command keeps the CallModel it was built from, so a
 * later press acts on that call even if the foreground call has changed.
 */
package com.android.incallui.viewmodelimpl.executor.button;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.constants.IconResIds;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.executor.button.WearableConnectivityControlExecutor;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodelimpl.R;

import java.util.Objects;
import java.util.Optional;

/**
 * WearableConnectivityControlExecutorImpl
 * 提供在手机与手表之间切换通话连接的按钮。
 */
public class WearableConnectivityControlExecutorImpl implements
        WearableConnectivityControlExecutor {
    private static final String TAG = "WearableConnectivityControlExecutor";

    private final ViewModelContext mViewModelContext;
    private final SystemDataSource mSystemRepository;
    private final ScreenDataSource mScreenRepository;

    /**
     * Holds the current button, or null when there is no button; the depot and its observers read
     * this same instance after setUp.
     */
    private final MutableLiveData<ButtonData> mButtonLiveData = new MutableLiveData<>();

    public WearableConnectivityControlExecutorImpl(ViewModelContext viewModelContext) {
        mViewModelContext = viewModelContext;
        mSystemRepository = mViewModelContext.getModelsFactory().provideSystemRepository();
        mScreenRepository = mViewModelContext.getModelsFactory().provideScreenRepository();
    }

    @Override
    public void setUp() {
        mViewModelContext.getLiveDataDepot()
                .register(LiveDataItemId.TOGGLE_WEARABLE, mButtonLiveData);
    }

    @Override
    public void bringUp() {
        changeAndUpdate();
    }

    @Override
    public void standBy() {
        setButtonDataValue(null);
    }

    @Override
    public void tearDown() {
        mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.TOGGLE_WEARABLE);
    }

    /**
     * 设置 LiveData 当前值，检查。
     *
     * @param buttonData 需要设置的数值
     */
    private void setButtonDataValue(ButtonData buttonData) {
        // The value is written and logged only when it differs by ButtonData equality, so repeated
        // refreshes with an equal button do not notify observers again.
        if (!Objects.equals(buttonData, mButtonLiveData.getValue())) {
            Logger.dbg(TAG, "setButtonDataValue," + buttonData);
            mButtonLiveData.setValue(buttonData);
        }
    }

    @Override
    public void changeAndUpdate() {
        setButtonDataValue(buildButtonData());
    }

    /**
     * 根据当前CallModels情况，实时创建对应的ButtonData
     *
     * @return 当前需要更新的ButtonData
     */
    private ButtonData buildButtonData() {
        // A null result means no alive HFP foreground call, which clears the button.
        CallModel callModel = getAvailableCall();
        if (callModel == null) {
            return null;
        }
        // The button offers the opposite side of the current connection: connected to phone leads
        // to the wearable button, anything else leads to the phone button.
        return callModel.getWearableClientState().isConnectedToPhone()
                ? getConnectToWearableButtonData(callModel)
                : getConnectToPhoneButtonData(callModel);
    }

    /**
     * 获取可用的电话
     *
     * @return CallModel
     */
    private CallModel getAvailableCall() {
        // Filters in turn: a null foreground call, a call that is not alive, or a call that is not
        // HFP each collapse the Optional to empty, so the result is null.
        return Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mViewModelContext
                .getModelsFactory().provideCallRepository()))
                .filter(callModel -> callModel.getCallModelState().isAlive())
                .filter(callModel -> callModel.getWearableClientState().isHfp())
                .orElse(null);
    }

    /**
     * 生成切换到手机的ButtonData
     *
     * @param callModel CallModel
     * @return ButtonData
     */
    private ButtonData getConnectToPhoneButtonData(CallModel callModel) {
        // One flag drives both properties, so a call without HFP control gets a disabled and
        // hidden (GONE) button rather than a visible disabled one.
        boolean canHfpControl = callModel.getWearableClientState().canHpfControl();
        return IconResIds.CONNECT_TO_PHONE.getButtonData()
                .setEnabled(canHfpControl)
                .setVisibility(canHfpControl ? View.VISIBLE : View.GONE)
                .setCommand(new Command() {
                    @Override
                    public void execute() {
                        executeConnectToPhone(callModel);
                    }
                });
    }

    /**
     * 生成切换到手表的ButtonData
     *
     * @param callModel CallModel
     * @return ButtonData
     */
    private ButtonData getConnectToWearableButtonData(CallModel callModel) {
        // This variant sets no enabled or visibility flag and only adds the answer-on-wearable
        // background color, so its enablement comes from whatever the icon's base ButtonData
        // holds.
        return IconResIds.CONNECT_TO_WEARABLE.getButtonData()
                .setBackgroundColor(R.color.incall_button_answer_on_wearable)
                .setCommand(new Command() {
                    @Override
                    public void execute() {
                        executeConnectToWearable(callModel);
                    }
                });
    }

    /**
     * The steps run in order: request the connection, show a confirmation asking the user to check
     * the phone, then ask the full-screen UI to close.
     */
    private void executeConnectToPhone(CallModel callModel) {
        Logger.dbg(TAG, "executeConnectToPhone, " + callModel.getStringId());
        callModel.getWearableAdapter().connectToPhone();
        mSystemRepository.startConfirmationActivity(R.string.check_your_phone, 1);
        requestFinishActivity();
    }

    private void executeConnectToWearable(CallModel callModel) {
        Logger.dbg(TAG, "executeConnectToWearable, " + callModel.getStringId());
        callModel.getWearableAdapter().connectToWearable();
    }

    private void requestFinishActivity() {
        // If no full-screen model is returned, map yields empty and no finish request is made.
        Optional.of(mScreenRepository).map(FullScreenDataSource::getFullScreenModel)
                .ifPresent(FullScreenModel::requestFinishActivity);
    }

    public LiveData<ButtonData> getButtonLiveData() {
        return mButtonLiveData;
    }
}
