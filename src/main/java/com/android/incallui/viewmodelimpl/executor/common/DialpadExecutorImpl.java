/*
 * Keeps the dialpad's open/close state in step with the foreground call and publishes it as
 * LiveData, together with the call's DTMF text and one toggle command. Each digit press plays a
 * DTMF tone on the foreground call, appends the digit to that call's DTMF text and republishes the
 * text. executeManageDialpad compares the foreground call with the id and video flag cached on its
 * previous run. It closes the dialpad outright when the call ends, changes or switches video
 * state, or when an external call is in front, and hides it for multiparty, RTT or unsuitable call
 * states. setUp registers the state and command LiveData in the depot and tearDown unregisters
 * them.
 */
package com.android.incallui.viewmodelimpl.executor.common;

import android.view.KeyEvent;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.executor.common.DialpadExecutor;
import com.android.incallui.viewmodel.ids.DialpadStateIds;
import com.android.incallui.viewmodelimpl.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class DialpadExecutorImpl implements DialpadExecutor {

    private static final String TAG = "DialpadExecutorImpl";

    private static final int ACCESSIBILITY_DTMF_STOP_DELAY_MILLIS = 50;

    /**
     * Gap of 5000 ms; a digit pressed more than this long after the previous one is preceded by a
     * space in the DTMF text.
     */
    private static final long INTERVAL_TIME_FOR_EMPTY_SPACE = TimeUnit.SECONDS.toMillis(5);

    private final ViewModelContext mViewModelContext;
    private final CallDataSource mCallRepository;
    private final CallDataSource mExternalCallRepository;
    private final SystemDataSource mSystemRepository;
    private final Feature mSupportOutgoingDialpadFeature;

    /**
     * Video flag and call id cached by the last executeManageDialpad run; a change in either
     * closes the dialpad on the next run.
     */
    private boolean mIsVideoSession = false;
    /**
     * Wall-clock time of the last digit press; 0 means no digit has been pressed yet, so no space
     * is ever put before the first digit.
     */
    private long mPreviousExecuteDtmfTime = 0L;

    private final MutableLiveData<DialpadStateIds> mDialpadStateIdsLiveData =
            new NonRedundantMutableLiveData<>();

    private final MutableLiveData<String> mDtmfTextLiveData = new NonRedundantMutableLiveData<>();

    private final MutableLiveData<Command> mDialpadCommandLiveData =
            new NonRedundantMutableLiveData<>();

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * A single instance is published on the command LiveData, so the equality check in
     * setDialpadStateIdsLiveData sets it only once.
     */
    private final Command mToggleDialpadCommand = new Command() {
        @Override
        public void execute() {
            toggleDialpad();
        }
    };
    private int mCurrentCallId = 0;

    public DialpadExecutorImpl(ViewModelContext viewModelContext) {
        mViewModelContext = viewModelContext;
        final ModelsFactory modelsFactory = viewModelContext.getModelsFactory();
        mCallRepository = modelsFactory.provideCallRepository();
        mExternalCallRepository = modelsFactory.provideExternalCallRepository();
        mSystemRepository = modelsFactory.provideSystemRepository();
        mSupportOutgoingDialpadFeature = modelsFactory.provideFeatureRepository()
                .getSupportOutgoingDialpadFeature();

        // The state LiveData has no value yet, so this publishes UNKNOWN (and the toggle command)
        // before the first reconciliation with the current call.
        setDialpadStateIdsLiveData(getCurrentDialpadStateIds());
        executeManageDialpad();
    }

    @Override
    public void setUp() {
        mViewModelContext.getLiveDataDepot().register(
                LiveDataItemId.DIALPAD_COMMAND, mDialpadCommandLiveData);
        mViewModelContext.getLiveDataDepot().register(
                LiveDataItemId.DIALPAD_STATE, mDialpadStateIdsLiveData);
    }

    @Override
    public void standBy() {
        // A showing dialpad is forced straight to CLOSED, skipping CLOSING.
        mDisposables.clear();
        if (isDialpadShowing()) {
            setDialpadStateIdsLiveData(DialpadStateIds.CLOSED);
        }
    }

    @Override
    public void tearDown() {
        mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.DIALPAD_COMMAND);
        mViewModelContext.getLiveDataDepot().unregister(LiveDataItemId.DIALPAD_STATE);
    }

    @Override
    public LiveData<DialpadStateIds> getDialpadStateIdsLiveData() {
        return mDialpadStateIdsLiveData;
    }

    private void setDialpadStateIdsLiveData(DialpadStateIds newState) {
        // Every state change also makes sure the toggle command is published; it is set only when
        // the current value differs.
        if (!Objects.equals(mToggleDialpadCommand, mDialpadCommandLiveData.getValue())) {
            mDialpadCommandLiveData.setValue(mToggleDialpadCommand);
        }
        // An unchanged state is not set again. The log marks the first value as "init" and later
        // ones as "update".
        if (!Objects.equals(newState, mDialpadStateIdsLiveData.getValue())) {
            Logger.info(TAG,
                    "CallButtonFlow: setDialpadStateIdsLiveData:"
                            + (mDialpadStateIdsLiveData.getValue() == null ? "init, " : "update, ")
                            + newState);
            mDialpadStateIdsLiveData.setValue(newState);
        }
    }

    private DialpadStateIds getCurrentDialpadStateIds() {
        // Null until the first setValue; it is mapped to UNKNOWN so callers never see null.
        return Optional.ofNullable(mDialpadStateIdsLiveData.getValue())
                .orElse(DialpadStateIds.UNKNOWN);
    }

    @Override
    public LiveData<String> getDtmfTextLiveData() {
        return mDtmfTextLiveData;
    }

    @Override
    public void executeDialpad(char digit) {
        // Only 0-9, * and # pass. With no foreground call or any other character, nothing happens.
        // Order per press: tone, text append (with an optional space), then republish the full
        // text.
        Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .filter(callModel -> is12Key(digit))
                .ifPresent(callModel -> {
                    Logger.dbg(TAG, "executeDialpad: " + digit);
                    callModel.playDtmfTone(digit);
                    appendDtmfText(callModel, digit);
                    setDtmfTextLiveData(callModel);
                });
    }

    private void setDtmfTextLiveData(CallModel callModel) {
        mDtmfTextLiveData.setValue(getDtmfText(callModel));
    }

    private boolean canShowDialpad(CallModel callModel) {
        final boolean isConnectingOrDialing = isConnectingOrDialing(callModel);

        // Refused only when all three hold: the cached video flag is set, the call is connecting
        // or dialing, and the outgoing-dialpad feature is off. For example, a dialing video call
        // with the feature off shows the toast and returns false.
        if (!mIsVideoSession || !isConnectingOrDialing || isSupportOutgoingDialpad()) {
            return true;
        }

        showToast(getString(R.string.video_call_cannot_use_keypad));
        return false;
    }

    private boolean isConnectingOrDialing(CallModel callModel) {
        return Optional.ofNullable(callModel)
                .map(CallModel::getCallModelState)
                .filter(CallModelState::isConnectingOrDialing)
                .isPresent();
    }

    private void showToast(String text) {
        mSystemRepository.showToast(text, Toast.LENGTH_SHORT);
    }

    private String getString(int resId) {
        // A missing resource string becomes an empty toast text instead of null.
        return Optional.ofNullable(mSystemRepository.getString(resId)).orElse("");
    }

    @Override
    public void executeStopDtmfTone() {
        Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .ifPresent(callModel -> {
                    Logger.dbg(TAG, "executeStopDtmfTone");
                    callModel.stopDtmfTone();
                });
    }

    public void toggleDialpad() {
        if (!isDialpadShowing()) {
            executeShowDialpad();
        } else {
            executeHideDialpad();
        }
    }

    @Override
    public void executeShowDialpad() {
        Logger.info(TAG, "executeShowDialpad");
        final CallModel callModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);

        // canShowDialpad runs first, so its toast can appear even when the dialpad is already
        // showing. This only moves to OPENING; OPENED is set later by executeDialpadOpened.
        if (canShowDialpad(callModel) && !isDialpadShowing()
                && isAvailableCallStateToShow(callModel)) {
            setDialpadStateIdsLiveData(DialpadStateIds.OPENING);
        }
    }

    @Override
    public void executeManageDialpad() {
        final CallModel foregroundCallModel =
                CallRepositoryUtils.getForegroundCallModel(mCallRepository);

        // Checked before the null check below, so an external call in front resets the state to
        // CLOSED and then UNKNOWN even when the main repository has no foreground call. The cached
        // id and video flag are left unchanged.
        if (CallModelUtils.isExternalCall(
                CallRepositoryUtils.getForegroundCallModel(mExternalCallRepository))) {
            executeDialpadClosed();
            setDialpadStateIdsLiveData(DialpadStateIds.UNKNOWN);
            return;
        }

        // With no foreground call, the cached id and video flag keep their old values.
        if (foregroundCallModel == null) {
            return;
        }

        final CallModelState foregroundCallModelState = foregroundCallModel.getCallModelState();
        final boolean isVideoSession = foregroundCallModel.hasVideoState();

        Logger.dbg(TAG, "executeManageDialpad");
        // An ended call, a different call id or a video switch closes the dialpad outright
        // (CLOSED). Otherwise multiparty, RTT or a state that cannot show the dialpad hides it,
        // which only acts when it is showing.
        if (foregroundCallModelState.isDisconnectingOrDisconnected()
                || mCurrentCallId != foregroundCallModel.getId()
                || mIsVideoSession != isVideoSession) {
            executeDialpadClosed();
        } else if (isMultiParty() || !isAvailableCallStateToShow(foregroundCallModel)
                || foregroundCallModel.isRttActive()) {
            executeHideDialpad();
        }

        // The cache is updated after the comparison, so the next run detects changes against this
        // call.
        mIsVideoSession = isVideoSession;
        mCurrentCallId = foregroundCallModel.getId();
        setDtmfTextLiveData(foregroundCallModel);
    }

    private boolean isMultiParty() {
        final CallModel foregroundCallModel =
                CallRepositoryUtils.getForegroundCallModel(mCallRepository);
        final CallModel secondaryCallModel =
                CallRepositoryUtils.getSecondaryCallModel(mCallRepository);

        // True only when both the foreground and the secondary call count as in-call by
        // CallModelUtils.isInCall; a null secondary call gives false.
        return CallModelUtils.isInCall(foregroundCallModel)
                && CallModelUtils.isInCall(secondaryCallModel);
    }

    @Override
    public void executeDialpadOpened() {
        final CallModel callModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);

        Logger.dbg(TAG, "executeDialpadOpened");
        setDialpadStateIdsLiveData(DialpadStateIds.OPENED);
        // The text is republished on open so the dialpad shows digits already sent on this call.
        setDtmfTextLiveData(callModel);
    }

    @Override
    public void executeDialpadClosed() {
        Logger.dbg(TAG, "executeDialpadClosed");
        setDialpadStateIdsLiveData(DialpadStateIds.CLOSED);
    }

    @Override
    public void executeHideDialpad() {
        Logger.info(TAG, "executeHideDialpad");

        final CallModel callModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);
        if (isDialpadShowing()) {
            // RTT and video calls skip CLOSING and go straight to CLOSED; other calls go to
            // CLOSING.
            if (CallModelUtils.isRttActive(callModel) || isVideoCall(callModel)) {
                setDialpadStateIdsLiveData(DialpadStateIds.CLOSED);
            } else {
                setDialpadStateIdsLiveData(DialpadStateIds.CLOSING);
            }
        }
    }

    private boolean isVideoCall(CallModel callModel) {
        return Optional.ofNullable(callModel)
                .filter(CallModel::isVideoStateEnabled)
                .isPresent();
    }

    @Override
    public boolean executeDigitsKeyEvent(int keyCode, KeyEvent keyEvent) {
        Logger.dbg(TAG, "executeDigitsKeyEvent - keycode: " + keyCode + ", event: " + keyEvent);
        return false;
    }

    private void appendDtmfText(CallModel callModel, char digit) {
        // Presses at t=1000 and t=7000 differ by 6000 ms, more than 5000, so " " and then the
        // digit are appended. Presses at 1000 and 5500 differ by 4500 ms and get no space.
        if (needToAppendSpace()) {
            callModel.appendDtmfText(' ');
        }
        callModel.appendDtmfText(digit);
    }

    private boolean needToAppendSpace() {
        final long currentTime = System.currentTimeMillis();
        final long differenceTime = currentTime - mPreviousExecuteDtmfTime;
        final boolean needToAppendSpace =
                differenceTime > INTERVAL_TIME_FOR_EMPTY_SPACE && mPreviousExecuteDtmfTime > 0;

        // The timestamp is updated on every press, so the gap is measured from the latest digit,
        // not the first.
        setPreviousProcessedTime(currentTime);

        return needToAppendSpace;
    }

    private void setPreviousProcessedTime(long currentTime) {
        mPreviousExecuteDtmfTime = currentTime;
    }

    private String getDtmfText(CallModel callModel) {
        return Optional.ofNullable(callModel)
                .map(CallModel::getDtmfText)
                .orElse("");
    }

    private boolean isAvailableCallStateToShow(CallModel callModel) {
        // Only connecting/dialing or active/active-on-hold states allow showing; a null call gives
        // false.
        return Optional.ofNullable(callModel)
                .map(CallModel::getCallModelState)
                .map(callModelState ->
                        callModelState.isConnectingOrDialing() || callModelState.isActiveOrActiveOnHold())
                .orElse(false);
    }

    private boolean isDialpadShowing() {
        return getCurrentDialpadStateIds().isShowing();
    }

    private boolean isSupportOutgoingDialpad() {
        return mSupportOutgoingDialpadFeature.isEnabled();
    }

    @Override
    public void updateDtmfText() {
        setDtmfTextLiveData(CallRepositoryUtils.getForegroundCallModel(mCallRepository));
    }

    private boolean is12Key(char digit) {
        return (digit >= '0' && digit <= '9') || digit == '*' || digit == '#';
    }
}
