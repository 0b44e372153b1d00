/*
 * Starts or finishes the full-screen call activity as the foreground call's wearable client state
 * (HFP) and call state change. handleOnWearableClientStateChanged opens the screen on HFP connect,
 * unless it is already resumed or the in-call UI confirmation activity is on top, and closes it on
 * HFP disconnect. finishActivityAfterAcceptCallIfNeeded uses a flag recorded on its previous call:
 * if the call was ringing then and is now in call with HFP disconnected, the screen is finished.
 * setUp and standBy clear that flag. With no foreground call, the wearable state reads INVALID and
 * the call-state checks read false.
 */
package com.android.incallui.viewmodelimpl.executor.screencontrol;

import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.call.WearableClientState;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.model.system.activitymanager.ActivityManagerModel;
import com.android.incallui.viewmodel.executor.screencontrol.FullScreenStartFinishExecutor;

import java.util.Optional;

public class FullScreenStartFinishExecutorImpl implements FullScreenStartFinishExecutor {
    private static final String TAG = "FullScreenStartFinishExecutorImpl";

    protected ScreenDataSource mScreenRepository;
    private final CallDataSource mCallRepository;
    private final SystemDataSource mSystemRepository;

    /**
     * Package and activity name compared against the system's current top activity.
     */
    private static final String IN_CALL_UI_PKG = "com.samsung.android.incallui";
    private static final String CONFIRMATION_ACTIVITY_NAME = "androidx.wear.activity.ConfirmationActivity";

    /**
     * True when the foreground call was ringing at the last finishActivityAfterAcceptCallIfNeeded
     * call. It can also be set from outside through the public setter.
     */
    private boolean mNeedToCheckFinishWhenDuringCallOnPhone;

    public FullScreenStartFinishExecutorImpl(ModelsFactory modelsFactory) {
        mScreenRepository = modelsFactory.provideScreenRepository();
        mCallRepository = modelsFactory.provideCallRepository();
        mSystemRepository = modelsFactory.provideSystemRepository();
    }

    @Override
    public void setUp() {
        Logger.dbg(getTag(), "setUp");
        mNeedToCheckFinishWhenDuringCallOnPhone = false;
    }

    @Override
    public void standBy() {
        Logger.dbg(getTag(), "standBy");
        mNeedToCheckFinishWhenDuringCallOnPhone = false;
    }

    @Override
    public void executeFullScreenLaunch() {
        startFullScreen();
    }

    @Override
    public void handleOnWearableClientStateChanged() {
        WearableClientState state = getWearableClientState();
        Logger.dbg(getTag(), "handleOnWearableClientStateChanged - " + state);

        // INVALID, including the case with no foreground call, and any other state take the
        // default branch and do nothing.
        switch (state) {
            case HFP_CONNECTED:
                /**
                 * Start full screen when hfp is connected, the call screen is not resumed,
                 * and the in-call UI confirmation activity is not at top.
                 */
                if (!isFullScreenResumed() && !isInCallUiConfirmationActivityAtTop()) {
                    startFullScreen();
                }
                break;
            case HFP_DISCONNECTED:
                // Finishes only a resumed screen. A screen that is not resumed is left alone.
                if (isFullScreenResumed()) {
                    finishFullScreen();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Whether the top activity is the confirmation activity of the in-call UI package.
     */
    private boolean isInCallUiConfirmationActivityAtTop() {
        // The package is checked first. An absent activity-manager model maps to an empty name,
        // which never matches, so the result is false.
        if (!TextUtils.equals(mSystemRepository.getActivityManagerModel()
                .map(ActivityManagerModel::getTopActivityPackageName).orElse(""), IN_CALL_UI_PKG)) {
            return false;
        }

        return TextUtils.equals(mSystemRepository.getActivityManagerModel()
                .map(ActivityManagerModel::getTopActivityName).orElse(""), CONFIRMATION_ACTIVITY_NAME);
    }

    @Override
    public void finishActivityAfterAcceptCallIfNeeded() {
        // Example: a call while ringing sets the flag to true. After the call is answered, the
        // next call sees an in-call state with HFP disconnected and finishes the screen.
        if (mNeedToCheckFinishWhenDuringCallOnPhone && isInCall() && isHfpDisconnected()) {
            Logger.dbg(getTag(), "finishActivityAfterAcceptCallIfNeeded ");
            finishFullScreen();
        }

        // The flag is updated after the check, so each check uses the state recorded by the
        // previous call.
        mNeedToCheckFinishWhenDuringCallOnPhone = isRinging();
    }

    private void startFullScreen() {
        Logger.dbg(getTag(), "startFullScreen");
        // A null screen controller skips the start.
        Optional.ofNullable(mScreenRepository.getScreenController())
                .ifPresent(ScreenDataSource.ScreenController::startFullScreen);
    }

    private void finishFullScreen() {
        Logger.dbg(getTag(), "finishFullScreens");
        Optional.of(mScreenRepository)
                .map(FullScreenDataSource::getFullScreenModel)
                .ifPresent(FullScreenModel::requestFinishActivity);
    }

    private boolean isRinging() {
        return Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .map(CallModel::getCallModelState)
                .map(CallModelState::isRinging).orElse(false);
    }

    private boolean isInCall() {
        return Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .map(CallModel::getCallModelState)
                .map(CallModelState::isInCall).orElse(false);
    }

    private boolean isHfpDisconnected() {
        return getWearableClientState() == WearableClientState.HFP_DISCONNECTED;
    }

    /**
     * INVALID stands for no foreground call, so neither HFP case matches.
     */
    private WearableClientState getWearableClientState() {
        return Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .map(CallModel::getWearableClientState)
                .orElse(WearableClientState.INVALID);
    }

    private boolean isFullScreenResumed() {
        // A null full-screen model counts as not resumed.
        return Optional.ofNullable(mScreenRepository.getFullScreenModel())
                .map(FullScreenModel::isActivityResumed).orElse(false);
    }

    public void setNeedToCheckFinishWhenDuringCallOnPhone(boolean needToCheckFinishWhenDuringCallOnPhone) {
        this.mNeedToCheckFinishWhenDuringCallOnPhone = needToCheckFinishWhenDuringCallOnPhone;
    }

    /**
     * Overridable so that subclasses log under their own tag.
     */
    protected String getTag() {
        return TAG;
    }
}
