/*
 * Publishes the mute toggle button under TOGGLE_MUTE and flips the audio controller's mute flag
 * when pressed. checkAndUpdate runs on bringUp; it reads the foreground call and the audio
 * controller to choose the icon, the checked flag and whether the button is enabled. standBy drops
 * the cached call and publishes null. The button stays present but disabled when there is no call,
 * when the call is not active or active-on-hold, when it cannot mute, or when it is an RTT call to
 * 911 under one network-operator configuration.
 */
package com.android.incallui.viewmodelimpl.executor.button;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelDelegate;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.feature.ui.VendorConfiguration;
import com.android.incallui.model.feature.vendor.OperatorConfig;
import com.android.incallui.viewmodel.constants.IconResIds;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.executor.button.MuteControlExecutor;
import com.android.incallui.viewmodel.executor.command.Command;

import java.util.Objects;

public class MuteControlExecutorImpl implements MuteControlExecutor {

    private static final String TAG = "MuteControlExecutor";

    /**
     * setButtonDataValue also skips values equal to the current one before calling setValue.
     */
    private final MutableLiveData<ButtonData> mButtonLiveData =
            new NonRedundantMutableLiveData<>();

    /**
     * Refreshed on each checkAndUpdate and nulled in standBy; the button is built from the
     * argument passed to createButtonData, not from this field.
     */
    private CallModel mForegroundCall;
    private final ViewModelContext mViewModelContext;
    private final ModelDelegate mModelDelegate;
    private final VendorConfiguration mVendorConfiguration;

    public MuteControlExecutorImpl(ViewModelContext viewModelContext) {
        mViewModelContext = viewModelContext;
        mModelDelegate = mViewModelContext.getModelDelegate();
        mVendorConfiguration = mModelDelegate.getFeatureRepository().getVendorConfiguration();
    }

    @Override
    public void setUp() {
        mViewModelContext.getLiveDataDepot().register(LiveDataItemId.TOGGLE_MUTE, mButtonLiveData);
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
        mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.TOGGLE_MUTE);
    }

    @Override
    public LiveData<ButtonData> getButtonLiveData() {
        return mButtonLiveData;
    }

    private void setButtonDataValue(ButtonData buttonData) {
        if (Objects.equals(buttonData, mButtonLiveData.getValue())) {
            return;
        }
        Logger.dbg(TAG, "setButtonDataValue," + buttonData);
        mButtonLiveData.setValue(buttonData);
    }

    @Override
    public void checkAndUpdate() {
        mForegroundCall = mModelDelegate.getCallRepository().getCallFlow().getForegroundCallModel();
        setButtonDataValue(createButtonData(mForegroundCall));
    }

    private ButtonData createButtonData(CallModel foregroundCall) {
        CallDataSource.CallAudioController cac =
                mModelDelegate.getCallRepository().getCallAudioController();
        // With no audio controller, the icon is MUTE, the button is unchecked and a press does
        // nothing. With a muted controller, the icon is UNMUTE and the button is checked.
        return getIconResIds(cac)
                .getButtonData()
                .setEnabled(canUseMuteControl(foregroundCall))
                .setChecked(cac!=null?cac.isMuted():false)
                .setCommand(getToggleMuteCommand());
    }

    private Command getToggleMuteCommand() {
        return new Command() {
            @Override
            public void execute() {
                toggleMute();
            }
        };
    }

    public void toggleMute() {
        CallDataSource.CallAudioController cac =
                mModelDelegate.getCallRepository().getCallAudioController();
        // The current flag is read from the controller, not from the button, so a press flips the
        // real state even when the shown button is stale. The button itself changes only on the
        // next checkAndUpdate.
        if (cac == null) {
            Logger.info(TAG, "toggleMute - skip");
            return;
        }

        boolean isMuted = cac.isMuted();
        Logger.info(TAG, "toggleMute, mute " + (isMuted ? "off" : "on"));
        cac.setMuted(!isMuted);
    }

    private boolean canUseMuteControl(CallModel callModel) {
        // No foreground call leaves the button disabled.
        if (callModel == null) {
            return false;
        } else {
            return callModel.getCallModelState().isActiveOrActiveOnHold()
                    && callModel.getCallModelCapabilities().canMute()
                    && !isAttE911NumberRttCall(callModel);
        }
    }

    public IconResIds getIconResIds(CallDataSource.CallAudioController callAudioController) {
        if (callAudioController == null) {
            return IconResIds.MUTE;
        }
        return callAudioController.isMuted() ? IconResIds.UNMUTE : IconResIds.MUTE;
    }

    private boolean isAttE911NumberRttCall(final CallModel callModel) {
        // Example: under that operator configuration, number "911" with RTT active disables mute,
        // while the same number without RTT stays enabled if the other checks pass. The comparison
        // is exact, so any other formatting of the number does not match.
        return (mVendorConfiguration.isNetworkOperatorOrMvno(
                OperatorConfig.NetworkOperator.ATT))
                && ("911".equals(callModel.getNumber()) && callModel.isRttActive());
    }
}
