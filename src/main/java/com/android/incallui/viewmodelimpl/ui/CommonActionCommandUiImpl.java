/*
 * Forwards dialpad and touch-history commands from the call screen to executors taken from a
 * ViewModelsManager. setViewModelsManagerForActionCommandUi must run first: until then
 * mCommonExecutors is null and every command is silently dropped. Each command looks its executor
 * up again through a provide helper, which yields null when the executor group or the executor is
 * missing, and the command then does nothing.
 */
package com.android.incallui.viewmodelimpl.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.executor.CommonExecutors;
import com.android.incallui.viewmodel.executor.common.DialpadExecutor;
import com.android.incallui.viewmodel.executor.common.SaLoggingControlExecutor;
import com.android.incallui.viewmodel.ids.TouchHistoryIds;
import com.android.incallui.viewmodel.ui.CommonActionCommandUi;

import java.util.Optional;

/**
 * Common Action Command Ui Default Implement. Define the common actions on the PhoneScreen.
 */
public class CommonActionCommandUiImpl implements CommonActionCommandUi {
    private static final String TAG = "CommonActionCommandUi";

    /**
     * Set only by setViewModelsManagerForActionCommandUi and null before that call; both provide
     * helpers read it on every command.
     */
    private CommonExecutors mCommonExecutors;

    @Override
    public void setViewModelsManagerForActionCommandUi(@NonNull ViewModelsManager manager) {
        mCommonExecutors = manager.getCommonExecutors();
    }

    /**
     * Optional.map treats a null result as empty, so this returns null both when mCommonExecutors
     * is unset and when the group returns no dialpad executor.
     */
    private @Nullable DialpadExecutor provideDialpadExecutor() {
        return Optional.ofNullable(mCommonExecutors)
                .map(CommonExecutors::provideDialpadExecutor)
                .orElse(null);
    }

    /**
     * onProcessDtmf
     *
     * @param c DTMF character
     */
    public void onProcessDtmf(char c) {
        Logger.dbg(TAG, "onProcessDtmf");
        // The executor is fetched on each call, so a later manager takes effect at once; with no
        // executor the key press is logged but not sent.
        Optional.ofNullable(provideDialpadExecutor()).ifPresent(
                dialpadExecutor -> dialpadExecutor.executeDialpad(c));
    }

    /**
     * onStopDtmfTone
     */
    public void onStopDtmfTone() {
        Logger.dbg(TAG, "onStopDtmfTone");
        Optional.ofNullable(provideDialpadExecutor()).ifPresent(
                DialpadExecutor::executeStopDtmfTone);
    }

    /**
     * onDialpadHide
     */
    public void onDialpadHide() {
        Logger.dbg(TAG, "onDialpadHide");
        Optional.ofNullable(provideDialpadExecutor()).ifPresent(
                DialpadExecutor::executeHideDialpad);
    }

    /**
     * onDialpadOpened
     */
    public void onDialpadOpened() {
        Logger.dbg(TAG, "onDialpadOpened");
        Optional.ofNullable(provideDialpadExecutor()).ifPresent(
                DialpadExecutor::executeDialpadOpened);
    }

    /**
     * onDialpadClosed
     */
    public void onDialpadClosed() {
        Logger.dbg(TAG, "onDialpadClosed");
        Optional.ofNullable(provideDialpadExecutor()).ifPresent(
                DialpadExecutor::executeDialpadClosed);
    }

    private @Nullable SaLoggingControlExecutor provideSaLoggingControlExecutor() {
        return Optional.ofNullable(mCommonExecutors)
                .map(CommonExecutors::provideSaLoggingControlExecutor)
                .orElse(null);
    }

    /**
     * onSetTouchHistoryIds
     *
     * @param ids ids
     */
    public void onSetTouchHistoryIds(@NonNull TouchHistoryIds ids) {
        // Only ids.id reaches the executor, and unlike the dialpad commands nothing is logged
        // here.
        Optional.ofNullable(provideSaLoggingControlExecutor()).ifPresent(
                saLoggingControlExecutor -> saLoggingControlExecutor
                        .setTouchHistoryId(ids.id));
    }
}
