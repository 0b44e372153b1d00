/*
 * Finishes the full-screen call activity after the foreground call disconnects, either at once or
 * after a 6000 ms timer delivered on the Android main thread. executeDelayedFinish cancels pending
 * timers while the foreground call is still live and starts the finish once it is disconnected.
 * Pending timers live in one CompositeDisposable, which cancelDelayedFinish and tearDown clear.
 * When a timer fires, delayedFinish checks the foreground call again and skips the finish if that
 * call is no longer disconnected, so a call that arrives during the wait keeps the screen. The
 * finish happens at once when no call screen is showing, or when the call's ending state has no
 * ending screen.
 */
package com.android.incallui.viewmodelimpl.executor.screencontrol;

import android.telecom.DisconnectCause;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.viewmodel.executor.screencontrol.DelayedFinishExecutor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class DelayedFinishExecutorImpl implements DelayedFinishExecutor {
    /**
     * Delay in milliseconds before finishing when an ending screen is shown for the disconnected
     * call.
     */
    private static final int DISCONNECTED_CALL_SAMSUNG_TIMEOUT_MS = 6000;

    protected CallDataSource mCallRepository;
    protected ScreenDataSource mScreenRepository;

    /**
     * Holds the pending timer subscriptions. clear() disposes them but leaves the container usable
     * for later timers.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public DelayedFinishExecutorImpl(ModelsFactory modelsFactory) {
        mCallRepository = modelsFactory.provideCallRepository();
        mScreenRepository = modelsFactory.provideScreenRepository();
    }

    @Override
    public void tearDown() {
        cancelDelayedFinish();
    }

    @Override
    public void executeDelayedFinish() {
        CallModel foregroundCallModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);

        // With no foreground call, both Optionals below are empty, so nothing is cancelled or
        // scheduled.
        if (foregroundCallModel == null) {
            Logger.error(provideTag(), "executeDelayedFinish - No Call Model, this will be failed!!!");
        }

        // The two filters exclude each other, so each call either cancels pending timers or starts
        // a finish, never both.
        Optional.ofNullable(foregroundCallModel)
                .filter(model -> !model.getCallModelState().isDisconnected())
                .ifPresent(model -> cancelDelayedFinish());

        Optional.ofNullable(foregroundCallModel)
                .filter(model -> model.getCallModelState().isDisconnected())
                .ifPresent(this::executeDelayedFinish);
    }

    @Override
    public void executeAttemptFinish() {
        finishActivity();
    }

    @Override
    public void executeFinishIfDisconnected() {
        Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .map(CallModel::getCallModelState)
                .filter(CallModelState::isDisconnected)
                .ifPresent(callModelState -> finishActivity());
    }

    /**
     * Each call on the timer path adds one more timer. Every timer that fires runs delayedFinish
     * on its own.
     */
    private void executeDelayedFinish(CallModel disconnectedCallModel) {
        if (needToFinishImmediately(disconnectedCallModel)) {
            delayedFinish();
        } else {
            mDisposables.add(Observable
                    .timer(DISCONNECTED_CALL_SAMSUNG_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            item -> {
                                delayedFinish();
                            },

                            error -> {
                                Logger.error(provideTag(), "executeDelayedFinish - onError", error);
                                delayedFinish();
                            }));
        }
    }

    private void cancelDelayedFinish() {
        // Disposing the timers stops their delayedFinish from running.
        mDisposables.clear();
    }

    /**
     * Package-private, so it can be called directly from the same package. If the screen is not
     * resumed, started or top, the answer is true. Otherwise the ending state decides: for
     * example, a resumed activity whose ending state reports isNoEndingScreen() gives true and
     * skips the 6000 ms wait.
     */
    boolean needToFinishImmediately(CallModel disconnectedCallModel) {
        boolean showingCallScreen = isActivityResumed() || isActivityStarted() || isTopActivity();

        boolean needToFinish;
        if (!showingCallScreen) {
            needToFinish = true;
        } else {
            needToFinish = CallModelUtils.findEndingCallState(disconnectedCallModel).isNoEndingScreen();
        }

        DisconnectCause disconnectCause = disconnectedCallModel.getCallModelDetails().getDisconnectCause();
        Logger.dbg(provideTag(),
                "needToFinishImmediately: " + needToFinish + ", "
                        + (showingCallScreen ? "showing call screen, " : "no call screen, ")
                        + disconnectCause);

        return needToFinish;
    }

    /**
     * True only when a foreground call exists and is not disconnected. A missing call gives false,
     * which lets delayedFinish go ahead.
     */
    private boolean isNotDisconnectedState() {
        return Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .map(CallModel::getCallModelState)
                .filter(callModelState -> !callModelState.isDisconnected())
                .isPresent();
    }

    /**
     * This recheck runs both for the immediate path and after the timer, because the foreground
     * call may change during the delay.
     */
    private void delayedFinish() {
        if (isNotDisconnectedState()) {
            Logger.dbg(provideTag(), "delayedFinish: skip : not disconnected state");
            return;
        }

        Logger.dbg(provideTag(), "delayedFinish");
        finishActivity();
    }

    private void finishActivity() {
        // Optional.of throws NullPointerException if the screen repository is null. A null
        // full-screen model only skips the request.
        Optional.of(mScreenRepository)
                .map(FullScreenDataSource::getFullScreenModel)
                .ifPresent(FullScreenModel::requestFinishActivity);
    }

    private boolean isTopActivity() {
        // The three state checks below each read false when there is no full-screen model.
        return Optional.of(mScreenRepository)
                .map(FullScreenDataSource::getFullScreenModel)
                .map(FullScreenModel::isTopActivity)
                .orElse(false);
    }

    private boolean isActivityResumed() {
        return Optional.of(mScreenRepository)
                .map(FullScreenDataSource::getFullScreenModel)
                .map(FullScreenModel::isActivityResumed)
                .orElse(false);
    }

    private boolean isActivityStarted() {
        return Optional.of(mScreenRepository)
                .map(FullScreenDataSource::getFullScreenModel)
                .map(FullScreenModel::isActivityStarted)
                .orElse(false);
    }

    /**
     * Overridable so that subclasses log under their own tag.
     */
    protected String provideTag() {
        return "DelayedFinishExecutorImpl";
    }
}
