/*
 * Builds and publishes the state of the pull-external-call button from the external call and
 * screen repositories. setUp registers the button LiveData in the shared depot under
 * PULL_EXTERNAL_CALL and tearDown removes it, so those calls bracket the executor's use. bringUp
 * and executeUpdateButtonState rebuild ButtonData from the current foreground call: visibility,
 * enabled flag, background color and a command. When that command runs, it pulls the call and asks
 * a resumed full screen activity to finish.
 */
package com.android.incallui.viewmodelimpl.executor.external;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelCapability;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.viewmodel.constants.IconResIds;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.executor.external.PullExternalCallExecutor;
import com.android.incallui.viewmodelimpl.R;

import java.util.Objects;
import java.util.Optional;

/**
 * PullExternalCallExecutorImpl
 */
public class PullExternalCallExecutorImpl implements PullExternalCallExecutor {
    private static final String TAG = "PullExternalCallExecutor";

    private final CallDataSource mExternalCallRepository;
    private final ScreenDataSource mExternalScreenRepository;
    private final ViewModelContext mViewModelContext;
    private final MutableLiveData<ButtonData> mButtonLiveData =
            new NonRedundantMutableLiveData<>();

    public PullExternalCallExecutorImpl(ViewModelContext viewModelContext) {
        mViewModelContext = viewModelContext;

        mExternalCallRepository = mViewModelContext.getModelsFactory()
                .provideExternalCallRepository();
        mExternalScreenRepository = mViewModelContext.getModelsFactory()
                .provideExternalScreenRepository();
    }

    @Override
    public void setUp() {
        mViewModelContext.getLiveDataDepot().register(LiveDataItemId.PULL_EXTERNAL_CALL,
                mButtonLiveData);
    }

    @Override
    public void bringUp() {
        executeUpdateButtonState();
    }

    @Override
    public void tearDown() {
        mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.PULL_EXTERNAL_CALL);
    }

    @Override
    public LiveData<ButtonData> getButtonLiveData() {
        return mButtonLiveData;
    }

    @Override
    public void executeUpdateButtonState() {
        ButtonData buttonData = getButtonData(CallRepositoryUtils.getForegroundCallModel(
                mExternalCallRepository));

        // Only the log depends on the comparison; the value is set either way, so observers always
        // see a freshly built ButtonData with a new command.
        if (!Objects.equals(mButtonLiveData.getValue(), buttonData)) {
            Logger.dbg(TAG, "executeUpdateButtonState, " + buttonData);
        }
        mButtonLiveData.setValue(buttonData);
    }

    /**
     * Example: an active external call whose capabilities deny pulling gives a visible button that
     * is disabled with background -1. With no foreground model at all, the button is hidden but
     * still marked enabled.
     */
    private ButtonData getButtonData(CallModel foregroundCallModel) {
        final IconResIds iconResIds = IconResIds.PULL_EXTERNAL_CALL;

        final boolean isEnabled = needToEnableButton(foregroundCallModel);
        Logger.dbg(TAG, "getButtonData, isEnabled : " + isEnabled);

        // -1 is kept as the background when the button is disabled.
        int backgroundColorId = -1;
        if (isEnabled) {
            backgroundColorId = R.color.incall_button_answer_on_wearable;
        }

        return new ButtonData(iconResIds.id)
                .setMainDrawableResId(iconResIds.iconResId)
                .setVisibility(needToShow(foregroundCallModel)
                        ? View.VISIBLE
                        : View.GONE)
                .setBackgroundColor(backgroundColorId)
                .setEnabled(isEnabled)
                .setCommand(getPullExternalCallCommand());
    }

    private Command getPullExternalCallCommand() {
        // The foreground call is looked up when the command runs, not when the button was built,
        // so a tap acts on whichever call is in front at that moment.
        return new Command() {
            @Override
            public void execute() {
                final CallModel foregroundCallModel =
                        CallRepositoryUtils.getForegroundCallModel(mExternalCallRepository);

                if (CallModelUtils.isExternalCall(foregroundCallModel)) {
                    Logger.dbg(TAG, "normal pullExternalCall");
                    // The activity is asked to finish only after the pull request has been issued,
                    // and only on the external-call branch.
                    Optional.ofNullable(foregroundCallModel).ifPresent(CallModel::pullExternalCall);
                    finishActivity();
                } else {
                    Logger.dbg(TAG, "Not external call");
                }
            }
        };
    }

    /**
     * Hidden for a null model, because isDisconnectingOrDisconnected treats null as disconnected.
     */
    private boolean needToShow(CallModel callModel) {
        return CallModelUtils.isExternalCall(callModel)
                && !isDisconnectingOrDisconnected(callModel);
    }

    private boolean isDisconnectingOrDisconnected(CallModel callModel) {
        // A null model or a null state defaults to true, which hides the button.
        return Optional.ofNullable(callModel)
                .map(CallModel::getCallModelState)
                .map(CallModelState::isDisconnectingOrDisconnected)
                .orElse(true);
    }

    private boolean canPullCall(CallModel callModel) {
        // A null model or null capabilities default to true, so the button stays enabled unless
        // the capabilities explicitly deny pulling.
        return Optional.ofNullable(callModel)
                .map(CallModel::getCallModelCapabilities)
                .map(CallModelCapability::canPullCall)
                .orElse(true);
    }

    private boolean needToEnableButton(CallModel callModel) {
        return canPullCall(callModel);
    }

    private void finishActivity() {
        // Nothing happens if there is no full screen model or its activity is not resumed, so a
        // backgrounded screen is left alone.
        Optional.ofNullable(mExternalScreenRepository.getFullScreenModel())
                .filter(FullScreenModel::isActivityResumed)
                .ifPresent(FullScreenModel::requestFinishActivity);
    }
}
