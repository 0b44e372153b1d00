/*
 * Decides how to answer the foreground ringing call based on the other calls in the call flow,
 * then carries out that choice. Both executeAnswerCall entry points build an answer consumer and
 * pass control to answerInternal. answerInternal either disconnects other calls first, answers at
 * once, or publishes waiting-call dialog options through LiveData; the option the user picks comes
 * back through executeControlWaitingCall. Disconnect-then-answer shares a counter list and one
 * disconnect listener, which answer the ringing call with a stored video state once every tracked
 * call has disconnected. Dialog labels are built as RxJava Maybes and the dialog appears only
 * after all of them complete; standBy disposes pending builds and hides the dialog.
 */
package com.android.incallui.viewmodelimpl.executor.button;

import android.telecom.DisconnectCause;
import android.telecom.VideoProfile;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.analytics.SamsungAnalytics;
import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelDetails;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.callerinfo.CallerInfoDataSource;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.feature.FeatureDataSource;
import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.data.WaitingCallData;
import com.android.incallui.viewmodel.executor.button.AnswerCallExecutor;
import com.android.incallui.viewmodel.ids.WaitingCallTypeIds;
import com.android.incallui.viewmodelimpl.R;
import com.android.incallui.viewmodelimpl.common.CallEventListenerAdapter;

import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Answers the ringing call. Depending on the other calls, it first disconnects them,
 * answers directly, or offers a waiting call dialog to hold, merge or end the active call.
 */
public class AnswerCallExecutorImpl implements AnswerCallExecutor {

    /**
     * Analytics values chosen by getSaLogValue: the companion value when the call is not a
     * standalone connection, otherwise one of the two standalone values depending on whether RTT
     * is active.
     */
    private static final String SA_LOG_EVENT_COMPANION = "1. companion";
    private static final String SA_LOG_EVENT_STANDALONE_NORMAL = "2. standalone_normal";
    private static final String SA_LOG_EVENT_STANDALONE_RTT = "3. standalone_RTT";

    // CHECKSTYLE:OFF
    private final String TAG = getTag();
    /**
     * Repositories taken once from the factory in the constructor; every lookup of active, held,
     * ringing or foreground calls goes through mCallRepository's call flow at the moment of use,
     * so results follow the current call states.
     */
    private final CallDataSource mCallRepository;
    private final SystemDataSource mSystemRepository;
    private final CallerInfoDataSource mCallerInfoRepository;
    private final ScreenDataSource mScreenDataRepository;
    // CHECKSTYLE:ON

    private final MutableLiveData<List<WaitingCallData>> mLiveData = new NonRedundantMutableLiveData<>();
    /**
     * Holds where the waiting-call dialog is shown: NO_SCREEN when hidden, FULL_SCREEN or
     * NOTIFICATION_SCREEN when shown. dismissWaitingCallDialog and executeDismissWaitingCallDialog
     * read this value to decide whether there is anything to hide.
     */
    private final MutableLiveData<ViewModelType> mWaitingCallDialogViewModelType =
            new NonRedundantMutableLiveData<>();

    private final MutableLiveData<Integer> mAnsweredVideoStateLiveData =
            new NonRedundantMutableLiveData<>();
    /**
     * Holds the subscriptions that build dialog labels. standBy clears them, which disposes any
     * build still in progress, so its completion can no longer publish a dialog after stand-by.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * One listener is shared by every call tracked for disconnect-then-answer. Each callback
     * removes that call from the list and detaches itself; calls not in the list are ignored, so
     * callbacks left over from an earlier request are dropped. Example: an active conference with
     * two children plus a held call adds four entries (parent, two children, held), so the answer
     * fires only on the fourth tracked disconnect.
     */
    private final CallModel.CallDisconnectListener mDisconnectCounterListener = new CallModel.CallDisconnectListener() {
        @Override
        public void onDisconnect(CallModel callModel) {
            Logger.info(TAG, "DisconnectCounterListener - onDisconnect : " + callModel);
            if (mDisconnectCounterList.contains(callModel)) {
                mDisconnectCounterList.remove(callModel);
                callModel.removeCallDisconnectListener(this);
                Logger.info(TAG, "onDisconnect - DisconnectCounterList size : " + mDisconnectCounterList.size());
                if (mDisconnectCounterList.isEmpty()) {
                    // answerRingingCall rechecks the state, so nothing is answered if the ringing
                    // call ended or was already answered while the disconnects were pending.
                    answerRingingCall(getRingingCallModelToAnswer(), mVideoStateForDisconnectThenAnswer);
                }
            }
        }
    };

    /**
     * Set by executeAnswerCall(int, boolean) and replaced on each call; it captures withSpeaker.
     * Every answer path, including later dialog choices and disconnect callbacks, goes through it,
     * so nothing is answered while it is null.
     */
    private BiConsumer<CallModel, Integer> mAnswerConsumer;

    /**
     * Video state saved by initDisconnectCounterList for the deferred answer; it stays -1 until
     * the first disconnect-then-answer request.
     */
    private int mVideoStateForDisconnectThenAnswer = -1;
    /**
     * Calls whose disconnect is still awaited. It is cleared at the start of each
     * disconnect-then-answer request, so a new request discards the counts of an older one.
     */
    private final List<CallModel> mDisconnectCounterList = new CopyOnWriteArrayList<>();

    /**
     * Feature flags read once in the constructor. In handleDisplayWaitingCallDialog, the hold
     * option answers without a dialog, the end option disconnects the active call and then
     * answers, and when neither is set the dialog is offered; hold is checked first.
     */
    private final Feature mCallWaitingEndOptionFeature;
    private final Feature mCallWaitingHoldOptionFeature;

    /**
     * Listeners attached to the active and held calls while a dialog is pending. They are kept in
     * fields so removeCallEventListenerForWaitingCallDialog can detach them before new ones
     * replace them.
     */
    private CallEventListenerAdapter mWaitingCallActiveCallModelListener;
    private CallEventListenerAdapter mWaitingCallHoldCallModelListener;

    public AnswerCallExecutorImpl(ModelsFactory modelsFactory) {
        mCallRepository = modelsFactory.provideCallRepository();
        mSystemRepository = modelsFactory.provideSystemRepository();
        mCallerInfoRepository = modelsFactory.provideCallerInfoRepository();
        mScreenDataRepository = modelsFactory.provideScreenRepository();

        FeatureDataSource featureRepository = modelsFactory.provideFeatureRepository();
        mCallWaitingEndOptionFeature = featureRepository.getCallWaitingEndOptionFeature();
        mCallWaitingHoldOptionFeature = featureRepository.getCallWaitingHoldOptionFeature();
    }

    /**
     * Called from the TAG field initializer, which runs during construction before any subclass
     * fields are set. An override must therefore return a value that does not depend on subclass
     * state.
     */
    protected String getTag() {
        return "AnswerCallExecutor";
    }

    @Override
    public void setUp() {
    }

    @Override
    public void bringUp() {
        // Re-evaluates the dialog on bring-up, hiding it if the foreground call is no longer
        // ringing.
        executeUpdateDialog();
    }

    @Override
    public void standBy() {
        // Hides the dialog, which also detaches its call listeners, and then disposes pending
        // label builds so none of them can show the dialog again.
        dismissWaitingCallDialog();
        mDisposables.clear();
    }

    @Override
    public LiveData<List<WaitingCallData>> getWaitingCallDataLiveData() {
        return mLiveData;
    }

    @Override
    public LiveData<ViewModelType> getWaitingCallDialogViewModelType() {
        return mWaitingCallDialogViewModelType;
    }

    @Override
    public LiveData<Integer> getAnsweredVideoStateLiveData() {
        return mAnsweredVideoStateLiveData;
    }

    @Override
    public void executeAnswerCall(boolean answerVoice, boolean withSpeaker) {
        // Works on the foreground call in any state. answerVoice forces audio-only; otherwise the
        // call's own video state is kept. The RTT popup check and the analytics event both run
        // even when answerInternal later skips because the foreground call is not ringing.
        Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository)).ifPresent(callModel -> {
                    int answerVideoState = answerVoice
                            ? VideoProfile.STATE_AUDIO_ONLY
                            : callModel.getVideoProfileState().getVideoState();

                    checkAndShowRttPopup(callModel);
                    executeAnswerCall(answerVideoState, withSpeaker);

                    SamsungAnalytics.eventLog(
                            "CALL001",
                            "CALL0001",
                            getSaLogValue(callModel));
                }
        );
    }

    @Override
    public void executeAnswerCall(int answerVideoState, boolean withSpeaker) {
        // The consumer checks for RINGING again when it runs, because disconnect-then-answer and
        // dialog choices can answer long after this call, once the state may have changed.
        mAnswerConsumer = (ringingCallModel, videoState) -> Optional.ofNullable(ringingCallModel)
                .filter(callModel -> callModel.getCallModelState() == CallModelState.RINGING)
                .ifPresent(callModel -> {
                    if (withSpeaker) {
                        callModel.answerWithSpeaker(videoState);
                    } else {
                        callModel.answer(videoState);
                    }
                });

        answerInternal(answerVideoState);
    }

    private void checkAndShowRttPopup(CallModel ringingCallModel) {
        // The popup appears only for a call with RTT active that is not a standalone connection;
        // standalone RTT calls are answered without it.
        if (CallModelUtils.isRttActive(ringingCallModel)
                && !CallModelUtils.isStandaloneConnection(ringingCallModel)) {
            mSystemRepository.startConfirmationActivity(R.string.rtt_incoming_call_popup, 2);
        }
    }

    private void answerInternal(int answerVideoState) {
        // Only a foreground call that is RINGING is answered. Example: if the foreground call is
        // already active, this becomes null and the method only logs and returns.
        CallModel ringingCallModel = Optional.ofNullable(getForegroundCallModel())
                .filter(callModel -> callModel.getCallModelState() == CallModelState.RINGING)
                .orElse(null);

        if (ringingCallModel == null) {
            Logger.info(TAG, "executeAnswerCall, skip");
            return;
        }

        // The branches below are tried in order and the first true one wins. Example: an active
        // standalone call and a ringing non-standalone call make canControlConnectionType true, so
        // both the active and held calls are disconnected, even if the ringing call could offer a
        // waiting-call dialog.
        boolean canControlConnectionType = canControlConnectionType(ringingCallModel);
        boolean isWaitingCall = ringingCallModel.getCallModelCapabilities().canControlWaitingCall();
        boolean isThirdIncomingCall = isThirdIncominCall();
        boolean canControlCmcSecondCall = canControlCmcSecondCall();

        Logger.info(TAG, "executeAnswerCall, canControlConnectionType : " + canControlConnectionType +
                ", canControlCmcSecondCall : " + canControlCmcSecondCall +
                ", isThirdIncomingCall : " + isThirdIncomingCall +
                ", canControlWaitingCall : " + isWaitingCall);

        if (canControlConnectionType) {
            disconnectThenAnswer(getActiveCallModel(), getHoldingCallModel(), answerVideoState);
        } else if (canControlCmcSecondCall) {
            disconnectThenAnswer(getActiveCallModel(), getHoldingCallModel(), answerVideoState);
        } else if (isThirdIncomingCall) {
            // With both an active and a held call present, only the active call is disconnected
            // here; the held call stays on hold.
            disconnectThenAnswer(getActiveCallModel(), answerVideoState);
        } else if (isWaitingCall) {
            // The dialog path is reached only when none of the earlier branches applied and the
            // ringing call allows waiting-call control.
            handleDisplayWaitingCallDialog(ringingCallModel, answerVideoState);
        } else {
            Logger.info(TAG, "executeAnswerCall:answerRingCallModel, " + answerVideoState + ", " + ringingCallModel);
            answer(ringingCallModel, answerVideoState);
        }
    }

    /**
     * Chooses by which other calls exist. Active plus held offers the three hang-up options;
     * active alone follows the hold and end feature flags or offers the no-held dialog; with no
     * active call the ringing call is answered directly.
     */
    private void handleDisplayWaitingCallDialog(CallModel ringingCallModel, int videoState) {
        CallModel activeCallModel = getActiveCallModel();
        CallModel holdingCallModel = getHoldingCallModel();

        if (activeCallModel != null && holdingCallModel != null) {
            displayWaitingCallDialogWhenHaveHoldingCall(activeCallModel, holdingCallModel, videoState);
        } else if (activeCallModel != null) {
            if (hasCallWaitingHoldOption()) {
                Logger.info(TAG, "- hasCallWaitingHoldOption");
                answer(ringingCallModel, videoState);
            } else if (hasCallWaitingEndOption()) {
                Logger.info(TAG, "- hasCallWaitingEndOption");
                disconnectThenAnswer(activeCallModel, videoState);
            } else {
                displayWaitingCallDialogWhenDoNotHaveHoldingCall(ringingCallModel, activeCallModel, videoState);
            }
        } else {
            answer(ringingCallModel, videoState);
        }
    }

    /**
     * True when both an ACTIVE or ACTIVE_ON_HOLD call and a HOLDING call exist; the ringing call
     * itself is not examined.
     */
    private boolean isThirdIncominCall() {
        CallModel activeCallModel = getActiveCallModel();
        CallModel holdingCallModel = getHoldingCallModel();

        return activeCallModel != null && holdingCallModel != null;
    }

    /**
     * True when the active or held call differs from the ringing call in being a standalone
     * connection. A missing call counts as no difference, so with no other calls the result is
     * false.
     */
    private boolean canControlConnectionType(CallModel ringingCallModel) {
        CallModel activeCallModel = getActiveCallModel();
        CallModel holdingCallModel = getHoldingCallModel();

        boolean canControlActiveCallModelConnectionType = activeCallModel != null &&
                CallModelUtils.isStandaloneConnection(activeCallModel)
                        != CallModelUtils.isStandaloneConnection(ringingCallModel);
        boolean canControlHoldingCallModelConnectionType = holdingCallModel != null &&
                CallModelUtils.isStandaloneConnection(holdingCallModel)
                        != CallModelUtils.isStandaloneConnection(ringingCallModel);

        return canControlActiveCallModelConnectionType || canControlHoldingCallModelConnectionType;
    }

    /**
     * Returns true when the active or held call is a CMC secondary device, or when some other call
     * exists and the ringing call is one. With no active and no held call it returns false
     * whatever the ringing call is.
     */
    private boolean canControlCmcSecondCall() {
        CallModel activeCallModel = getActiveCallModel();
        CallModel holdingCallModel = getHoldingCallModel();
        CallModel ringingCallModel = getRingingCallModelToAnswer();

        if (CallModelUtils.isCmcSecondaryDevice(activeCallModel)) {
            Logger.info(TAG, "canControlCmcSecondCall, SD in CMC call, SD answers CMC or normal call");
            return true;
        } else if (CallModelUtils.isCmcSecondaryDevice(holdingCallModel)) {
            Logger.info(TAG, "canControlCmcSecondCall, SD on hold CMC call, SD answers CMC or normal call");
            return true;
        } else if (activeCallModel != null || holdingCallModel != null) {
            if (CallModelUtils.isCmcSecondaryDevice(ringingCallModel)) {
                Logger.info(TAG, "canControlCmcSecondCall, SD in normal call or on hold normal call, SD answers CMC call");
                return true;
            }
        }
        return false;
    }

    /**
     * The single point where answering happens; it does nothing until executeAnswerCall has set
     * the consumer.
     */
    private void answer(CallModel ringingCallModel, int answerVideoState) {
        Optional.ofNullable(mAnswerConsumer)
                .ifPresent(consumer -> consumer.accept(ringingCallModel, answerVideoState));
    }

    @Override
    public void executeControlWaitingCall(WaitingCallData waitingCallData) {
        // Hides the dialog before acting, so it is gone whichever option was chosen. The video
        // state comes from the option itself, fixed when the dialog was built.
        mWaitingCallDialogViewModelType.setValue(ViewModelType.NO_SCREEN);

        int answerVideoState = waitingCallData.getVideoState();

        switch (waitingCallData.getType()) {
            case ANSWER:
                // Each answer option looks up the current ringing call again; if it is gone by
                // now, nothing is answered.
                Optional.ofNullable(getRingingCallModelToAnswer())
                        .ifPresent(ringingCallModel -> answer(ringingCallModel, answerVideoState));
                break;
            case ANSWER_WITH_MERGE:
                Optional.ofNullable(getRingingCallModelToAnswer())
                        .ifPresent(callModel -> answerThenMerge(callModel, answerVideoState));
                break;
            case HANGUP_ACTIVE_CALL_THEN_ANSWER:
                disconnectActiveCallAndAnswer(answerVideoState);
                break;
            case HANGUP_HOLDING_CALL_THEN_ANSWER:
                // Only the held call is disconnected; the active call is left as is.
                disconnectThenAnswer(getHoldingCallModel(), answerVideoState);
                break;
            case HANGUP_ALL_CALL_THEN_ANSWER:
                disconnectThenAnswer(getActiveCallModel(), getHoldingCallModel(), answerVideoState);
                break;
            default:
                break;
        }
    }

    private void disconnectActiveCallAndAnswer(int answerVideoState) {
        CallModel ringingCallModelToAnswer = getRingingCallModelToAnswer();
        // For an HFP ringing call, the answer goes out as a Bluetooth hands-free command carrying
        // the video state, and no local disconnect or counter is set up.
        if (ringingCallModelToAnswer != null && CallModelUtils.isHfpConnection(ringingCallModelToAnswer)) {
            Logger.dbg(TAG, "answerBtHfCommand");
            ringingCallModelToAnswer.answerBtHfCommand(answerVideoState);
        } else {
            disconnectThenAnswer(getActiveCallModel(), answerVideoState);
        }
    }

    /**
     * Registers the listener before answering so no detail change caused by the answer is missed.
     * The merge starts on the first details change where the call is conferenceable and ringing or
     * active. The listener removes itself before merging so a later change cannot merge again, and
     * on disconnect it removes itself without merging.
     */
    private void answerThenMerge(CallModel ringingCallModel, int answerVideoState) {
        Logger.dbg(TAG, "answerThenMerge:addCallEventListener, " + ringingCallModel);

        CallEventListenerAdapter listenerAdapter = new CallEventListenerAdapter() {
            @Override
            public void onStateChanged(CallModel callModel) {
                Logger.dbg(TAG, "answerThenMerge:onStateChanged, " + callModel);
                if (callModel.getCallModelState().isDisconnected()) {
                    callModel.removeCallEventListener(this);
                }
            }

            @Override
            public void onCallModelDetailsChanged(CallModel callModel) {
                Logger.dbg(TAG, "answerThenMerge:onCallModelDetailsChanged, " + callModel);
                if (callModel.isConferenceable()
                        && isIncomingOrActiveCall(callModel)) {
                    callModel.removeCallEventListener(this);
                    callModel.merge();
                }
            }
        };
        ringingCallModel.addCallEventListener(listenerAdapter);

        answer(ringingCallModel, answerVideoState);
    }

    /**
     * The argument is the call to disconnect, not to answer; callers pass the active or the held
     * call.
     */
    private void disconnectThenAnswer(CallModel ringingCall, int answerVideoState) {
        disconnectThenAnswer(ringingCall, null, answerVideoState);
    }

    /**
     * Each non-null call is tracked and disconnected; the deferred answer comes only from the
     * disconnect listener. If both calls are null, the list stays empty, no listener is
     * registered, and no answer follows from this path.
     */
    private void disconnectThenAnswer(CallModel activeCall, CallModel holdCall, int answerVideoState) {
        Logger.info(TAG, "disconnectThenAnswer activeCall : " + activeCall + ", holdCall : " + holdCall);

        // Resetting first discards any earlier pending request and stores the video state the
        // listener will use.
        initDisconnectCounterList(answerVideoState);

        Optional.ofNullable(activeCall).ifPresent(this::addCallModelToDisconnectCounter);
        Optional.ofNullable(holdCall).ifPresent(this::addCallModelToDisconnectCounter);

        Logger.info(TAG, "disconnectThenAnswer - call model size : " + mDisconnectCounterList.size());
    }

    private void initDisconnectCounterList(int answerVideoState) {
        mDisconnectCounterList.clear();
        mVideoStateForDisconnectThenAnswer = answerVideoState;
    }

    /**
     * The call is added to the list and the listener attached before disconnect() is issued, so a
     * callback that arrives right away is still counted. Conference children are tracked and
     * listened to but not disconnected here; each must report its own disconnect before the answer
     * fires.
     */
    private void addCallModelToDisconnectCounter(CallModel callModel) {
        mDisconnectCounterList.add(callModel);
        callModel.addCallDisconnectListener(mDisconnectCounterListener);
        if (callModel.isConferenceCall()) {
            addCallModelToDisconnectCounter(callModel.getChildrenCallModels());
        }
        callModel.disconnect();
    }

    /**
     * Adds each child without recursing into it and without calling disconnect on it.
     */
    private void addCallModelToDisconnectCounter(List<CallModel> callModels) {
        for (int i = 0; i < callModels.size(); i++) {
            mDisconnectCounterList.add(callModels.get(i));
            callModels.get(i).addCallDisconnectListener(mDisconnectCounterListener);
        }
    }

    /**
     * isRingingNotAnswered guards deferred answers from disconnect callbacks and dialog listeners,
     * which can fire after the ringing call was answered or ended.
     */
    private void answerRingingCall(CallModel ringingCallModel, int videoState) {
        Logger.dbg(TAG, "answerRingingCall: " + ringingCallModel);
        Optional.ofNullable(ringingCallModel)
                .filter(callModel -> callModel.getCallModelState().isRingingNotAnswered())
                .ifPresent(callModel -> answer(callModel, videoState));
    }

    @Override
    public void executeUpdateDialog() {
        // Hides the dialog only when a foreground call exists and is not ringing; with no
        // foreground call the current dialog state is kept.
        CallModel foregroundCall = mCallRepository.getCallFlow().getForegroundCallModel();
        if (foregroundCall != null && !isIncomingCall(foregroundCall)) {
            dismissWaitingCallDialog();
        }
    }

    @Override
    public void executeDismissWaitingCallDialog(ViewModelType waitingCallDialogViewModelType) {
        // Hides the dialog only if the caller names the type currently shown. Example: with
        // FULL_SCREEN current, a request for NOTIFICATION_SCREEN does nothing, so a screen that no
        // longer hosts the dialog cannot hide it.
        ViewModelType curWaitingCallDialogViewModelType = mWaitingCallDialogViewModelType.getValue();

        if (curWaitingCallDialogViewModelType != null
                && curWaitingCallDialogViewModelType.equals(waitingCallDialogViewModelType)) {
            dismissWaitingCallDialog();
        }
    }

    /**
     * Builds the options for an active call with no held call and waits for the active call to end
     * before the user chooses.
     */
    private void displayWaitingCallDialogWhenDoNotHaveHoldingCall(CallModel ringingCallModel,
                                       CallModel activeCallModel, int answerVideoState) {
        Logger.dbg(TAG, "displayWaitingCallDialogWhenDoNotHaveHoldingCall, " + activeCallModel);

        List<WaitingCallData> waitingCallDataList = new ArrayList<>();

        List<Maybe<WaitingCallData>> dialogDataMaybe
                = waitingCallDataForNoHoldingCall(ringingCallModel, activeCallModel, answerVideoState);

        // Detaches the previous dialog's listeners before the fields are overwritten; otherwise
        // the old adapters would stay attached and could no longer be reached.
        removeCallEventListenerForWaitingCallDialog();

        mWaitingCallActiveCallModelListener = new CallEventListenerAdapter() {
            @Override
            public void onStateChanged(CallModel callModel) {
                // The listener detaches itself on the first state change of any kind, so only that
                // first change is considered. Only a remote disconnect then answers the ringing
                // call and hides the dialog.
                callModel.removeCallEventListener(this);

                Logger.dbg(TAG, "displayWaitingCallDialogWhenDoNotHaveHoldingCall:onStateChanged, " + callModel);
                if (!isDisconnectedCallByRemote(callModel)) {
                    return;
                }

                answerRingingCall(getRingingCallModelToAnswer(), answerVideoState);
                dismissWaitingCallDialog();
            }
        };
        activeCallModel.addCallEventListener(mWaitingCallActiveCallModelListener);

        // concat subscribes to the Maybes one after another, so options keep their list order. An
        // empty Maybe, from a missing name or string, simply drops that option. The dialog is
        // shown only on completion; an error is only logged and no dialog is shown.
        Disposable disposable = Maybe.concat(dialogDataMaybe)
                .subscribe(
                        waitingCallDataList::add,
                        throwable -> Logger.error(TAG, "displayWaitingCallDialogWhenDoNotHaveHoldingCall: " + throwable),
                        () -> showWaitingCallDialog(waitingCallDataList)
                );
        mDisposables.add(disposable);
    }

    /**
     * The option order is hold, then merge, then end active, with end active always included.
     * Example: if the active call can hold and the ringing call can merge, the result is ANSWER,
     * ANSWER_WITH_MERGE, then HANGUP_ACTIVE_CALL_THEN_ANSWER.
     */
    private List<Maybe<WaitingCallData>> waitingCallDataForNoHoldingCall(CallModel ringingCallModel,
                                                                 CallModel activeCallModel, int answerVideoState) {
        Logger.info(TAG, "waitingCallDataForNoHoldingCall");
        List<Maybe<WaitingCallData>> dialogDataMaybe = new ArrayList<>();
        if (activeCallModel.canHoldWithAnswer()) {
            Logger.info(TAG, "waitingCallDataForNoHoldingCall - activeCall is available to put on hold");
            dialogDataMaybe
                    .add(buildAnswerWaitingCallDataMaybe(activeCallModel, answerVideoState));
        }
        if (ringingCallModel.getCallModelCapabilities().canMergeWaitingCall()) {
            Logger.info(TAG, "waitingCallDataForNoHoldingCall - canMergeWaitingCall =  true");
            dialogDataMaybe
                    .add(buildMergeWithActiveCallWaitingCallDataMaybe(activeCallModel, answerVideoState));
        }
        dialogDataMaybe
                .add(buildHangUpActiveCallWaitingCallDataMaybe(activeCallModel, answerVideoState));
        return dialogDataMaybe;
    }

    /**
     * Offers, in order, ending the active call, ending the held call, and ending both. A listener
     * on each call answers at once if that call is ended remotely.
     */
    private void displayWaitingCallDialogWhenHaveHoldingCall(CallModel activeCall,
                                       CallModel holdingCall, int answerVideoState) {
        Logger.dbg(TAG, "displayWaitingCallDialogWhenHaveHoldingCall, " + activeCall + ", " + holdingCall);

        List<WaitingCallData> waitingCallDataList = new ArrayList<>();

        List<Maybe<WaitingCallData>> dialogDataMaybe = new ArrayList<>();
        dialogDataMaybe.add(buildHangUpActiveCallWaitingCallDataMaybe(activeCall, answerVideoState));
        dialogDataMaybe.add(buildHangUpHoldingCallWaitingCallDataMaybe(holdingCall, answerVideoState));
        dialogDataMaybe.add(buildHangUpAllCallWaitingCallDataMaybe(answerVideoState));

        removeCallEventListenerForWaitingCallDialog();

        mWaitingCallActiveCallModelListener = new CallEventListenerAdapter() {
            @Override
            public void onStateChanged(CallModel callModel) {
                callModel.removeCallEventListener(this);
                Logger.dbg(TAG, "displayWaitingCallDialogWhenHaveHoldingCall:onStateChanged(Active), " + callModel);
                if (!isDisconnectedCallByRemote(callModel)) {
                    return;
                }

                answerRingingCall(getRingingCallModelToAnswer(), answerVideoState);
                dismissWaitingCallDialog();
            }
        };

        // Same rule as the active-call listener: it detaches on the first state change and answers
        // only on a remote disconnect.
        mWaitingCallHoldCallModelListener = new CallEventListenerAdapter() {
            @Override
            public void onStateChanged(CallModel callModel) {
                callModel.removeCallEventListener(this);

                Logger.dbg(TAG, "displayWaitingCallDialogWhenHaveHoldingCall:onStateChanged(Holding), " + callModel);
                if (!isDisconnectedCallByRemote(callModel)) {
                    return;
                }

                answerRingingCall(getRingingCallModelToAnswer(), answerVideoState);
                dismissWaitingCallDialog();
            }
        };

        activeCall.addCallEventListener(mWaitingCallActiveCallModelListener);
        // Both listeners are attached before the labels are built, so a remote hang-up during the
        // build is still handled.
        holdingCall.addCallEventListener(mWaitingCallHoldCallModelListener);

        Disposable disposable = Maybe.concat(dialogDataMaybe)
                .subscribe(
                        waitingCallDataList::add,
                        throwable -> Logger.error(TAG, "displayWaitingCallDialogWhenHaveHoldingCall: " + throwable),
                        () -> showWaitingCallDialog(waitingCallDataList)
                );
        mDisposables.add(disposable);
    }

    /**
     * The label names the active call through the holding format; if no name or string is
     * available the option is dropped.
     */
    private Maybe<WaitingCallData> buildAnswerWaitingCallDataMaybe(
            CallModel activeCallModel, int answerVideoState) {
        WaitingCallData waitingCallData = new WaitingCallData(WaitingCallTypeIds.ANSWER, answerVideoState);
        return getPrimaryName(activeCallModel)
                .flatMap(this::getHoldingLabel)
                .map(waitingCallData::setLabel);
    }

    private Maybe<WaitingCallData> buildMergeWithActiveCallWaitingCallDataMaybe(
            CallModel activeCallModel, int answerVideoState) {
        WaitingCallData waitingCallData =
                new WaitingCallData(WaitingCallTypeIds.ANSWER_WITH_MERGE, answerVideoState);
        return getPrimaryName(activeCallModel)
                .flatMap(this::getMergingLabel)
                .map(waitingCallData::setLabel);
    }

    /**
     * A null name or a missing format string gives an empty Maybe. The name is wrapped for
     * bidirectional text before being put into the format.
     */
    private Maybe<String> getMergingLabel(String name) {
        if (name == null) {
            return Maybe.empty();
        }

        return Optional.ofNullable(getString(R.string.waiting_call_dialog_Merging))
                .map(text -> String.format(text, getBidiFormatterUnicodeWrapString(name)))
                .map(this::convertToMaybe)
                .orElse(Maybe.empty());
    }

    /**
     * Names the active call with getPrimaryName, so a conference shows the active-call label with
     * its child count.
     */
    private Maybe<WaitingCallData> buildHangUpActiveCallWaitingCallDataMaybe(
            CallModel activeCallModel, int answerVideoState) {
        WaitingCallData waitingCallData =
                new WaitingCallData(WaitingCallTypeIds.HANGUP_ACTIVE_CALL_THEN_ANSWER, answerVideoState);

        return getPrimaryName(activeCallModel)
                .flatMap(this::getEndingLabel)
                .map(waitingCallData::setLabel);
    }

    /**
     * Uses getSecondaryName, so a held conference shows the held-call label instead of a caller
     * name.
     */
    private Maybe<WaitingCallData> buildHangUpHoldingCallWaitingCallDataMaybe(
            CallModel holdCallModel, int answerVideoState) {
        WaitingCallData waitingCallData =
                new WaitingCallData(WaitingCallTypeIds.HANGUP_HOLDING_CALL_THEN_ANSWER, answerVideoState);

        return getSecondaryName(holdCallModel)
                .flatMap(this::getEndingLabel)
                .map(waitingCallData::setLabel);
    }

    /**
     * The only option whose label needs no call name.
     */
    private Maybe<WaitingCallData> buildHangUpAllCallWaitingCallDataMaybe(int answerVideoState) {
        WaitingCallData waitingCallData =
                new WaitingCallData(WaitingCallTypeIds.HANGUP_ALL_CALL_THEN_ANSWER, answerVideoState);

        return getEndingAllLabel().map(waitingCallData::setLabel);
    }

    /**
     * A conference gives the active-call label plus its child count; any other call gives its
     * caller display name.
     */
    private Maybe<String> getPrimaryName(CallModel callModel) {
        return isConferenceCall(callModel)
                ? getActiveConferenceLabel(getChildrenCount(callModel))
                : getDisplayName(callModel);
    }

    /**
     * Same as getPrimaryName but with the held-call label for a conference.
     */
    private Maybe<String> getSecondaryName(CallModel callModel) {
        return isConferenceCall(callModel)
                ? getHoldingConferenceLabel(getChildrenCount(callModel))
                : getDisplayName(callModel);
    }

    /**
     * The option list is published before the type, so observers reacting to the type already see
     * the new options. The type depends on whether the full-screen activity is resumed.
     */
    private void showWaitingCallDialog(List<WaitingCallData> waitingCallDataList) {
        Logger.dbg(TAG, "showWaitingCallDialog");
        mLiveData.setValue(waitingCallDataList);

        ViewModelType dialogViewModelType = getCurrentDialogViewModelTypeIds();
        mWaitingCallDialogViewModelType.setValue(dialogViewModelType);
    }

    /**
     * Listeners are detached every time. The type becomes NO_SCREEN only when it is currently a
     * visible type; a null value stays null.
     */
    private void dismissWaitingCallDialog() {
        removeCallEventListenerForWaitingCallDialog();

        if ((mWaitingCallDialogViewModelType.getValue() != null
                && !mWaitingCallDialogViewModelType.getValue().isNoScreen())) {
            Logger.dbg(TAG, "dismissWaitingCallDialog");
            mWaitingCallDialogViewModelType.setValue(ViewModelType.NO_SCREEN);
        }
    }

    /**
     * Detaches from whichever calls are active or held right now. If the calls that carried the
     * listeners have since changed state, those listeners are not reached here.
     */
    private void removeCallEventListenerForWaitingCallDialog() {
        CallModel activeCallModel = getActiveCallModel();
        CallModel holdingCallModel = getHoldingCallModel();

        if (activeCallModel != null) {
            Optional.ofNullable(mWaitingCallActiveCallModelListener)
                    .ifPresent(activeCallModel::removeCallEventListener);
        }

        if (holdingCallModel != null) {
            Optional.ofNullable(mWaitingCallHoldCallModelListener)
                    .ifPresent(holdingCallModel::removeCallEventListener);
        }
    }

    /**
     * Appends the child count in parentheses. Example: three children give the label followed by
     * "(3)". A missing string gives an empty Maybe.
     */
    private Maybe<String> getActiveConferenceLabel(int conferenceCount) {
        return Optional.ofNullable(getString(R.string.waiting_call_dialog_active_call))
                .map(text -> text + "(" + getFormatNumber(conferenceCount) + ")")
                .map(this::convertToMaybe)
                .orElse(Maybe.empty());
    }

    private Maybe<String> getHoldingConferenceLabel(int conferenceCount) {
        return Optional.ofNullable(getString(R.string.waiting_call_dialog_held_call))
                .map(text -> text + "(" + getFormatNumber(conferenceCount) + ")")
                .map(this::convertToMaybe)
                .orElse(Maybe.empty());
    }

    /**
     * Formats with the default locale so the digits follow the user's locale.
     */
    private String getFormatNumber(int conferenceCount) {
        return String.format(Locale.getDefault(), "%d", conferenceCount);
    }

    /**
     * A null name or a missing format string gives an empty Maybe, which drops the hold option
     * from the dialog.
     */
    private Maybe<String> getHoldingLabel(String callerInfoDisplayName) {
        if (callerInfoDisplayName == null) {
            return Maybe.empty();
        }

        return Optional.ofNullable(getString(R.string.waiting_call_dialog_Holding))
                .map(text -> String.format(text, getBidiFormatterUnicodeWrapString(callerInfoDisplayName)))
                .map(this::convertToMaybe)
                .orElse(Maybe.empty());
    }

    /**
     * A null name gives an empty Maybe, so the end option for that call is left out.
     */
    private Maybe<String> getEndingLabel(String callerInfoDisplayName) {
        if (callerInfoDisplayName == null) {
            return Maybe.empty();
        }

        // U+2068: FIRST STRONG ISOLATE before the label, U+2069: POP DIRECTIONAL ISOLATE after it

        return Optional.ofNullable(getString(R.string.waiting_call_dialog_Ending))
                .map(text -> "\u2068" + String.format(text, getBidiFormatterUnicodeWrapString(callerInfoDisplayName)) + "\u2069")
                .map(this::convertToMaybe)
                .orElse(Maybe.empty());
    }

    /**
     * Empty when the string resource resolves to null, which leaves the end-all option out.
     */
    private Maybe<String> getEndingAllLabel() {
        return convertToMaybe(getString(R.string.waiting_call_end_all_calls));
    }

    protected String getString(int resId) {
        return mSystemRepository.getString(resId);
    }

    private String getBidiFormatterUnicodeWrapString(String input) {
        return mSystemRepository.getBidiFormatterUnicodeWrapString(input);
    }

    /**
     * The call must be non-null, since Optional.of throws on null. The label falls back from
     * display name to display number to raw number. A null caller info, or a null chosen value,
     * gives an empty Maybe.
     */
    private Maybe<String> getDisplayName(CallModel callModel) {
        return Optional.of(callModel)
                .map(mCallerInfoRepository::getCallerInfoModel)
                .map(callerInfoModel -> {
                    if (!TextUtils.isEmpty(callerInfoModel.getDisplayName())) {
                        return callerInfoModel.getDisplayName();
                    }
                    if (!TextUtils.isEmpty(callerInfoModel.getDisplayNumber())) {
                        return callerInfoModel.getDisplayNumber();
                    } else {
                        return callerInfoModel.getNumber();
                    }
                })
                .map(this::convertToMaybe)
                .orElse(Maybe.empty());
    }

    private boolean isIncomingOrActiveCall(CallModel callModel) {
        return isIncomingCall(callModel) || isActiveCall(callModel);
    }

    /**
     * Null-tolerant: a null call or null state counts as not incoming.
     */
    private boolean isIncomingCall(CallModel callModel) {
        return Optional.ofNullable(callModel)
                .map(CallModel::getCallModelState)
                .filter(CallModelState::isRinging)
                .isPresent();
    }

    /**
     * Treats ACTIVE_ON_HOLD as active, matching getActiveCallModel.
     */
    private boolean isActiveCall(CallModel callModel) {
        return Optional.ofNullable(callModel)
                .map(CallModel::getCallModelState)
                .filter(CallModelState::isActiveOrActiveOnHold)
                .isPresent();
    }

    CallModel getForegroundCallModel() {
        return mCallRepository.getCallFlow().getForegroundCallModel();
    }

    /**
     * Returns the first RINGING call in the call flow, which may differ from the foreground call
     * used by answerInternal.
     */
    private CallModel getRingingCallModelToAnswer() {
        return mCallRepository.getCallFlow().findFirstCallModelByCallModelState(CallModelState.RINGING);
    }

    /**
     * Either ACTIVE or ACTIVE_ON_HOLD qualifies; the first match is returned.
     */
    private CallModel getActiveCallModel() {
        return mCallRepository.getCallFlow()
                .findFirstCallModelByCallModelState(CallModelState.ACTIVE, CallModelState.ACTIVE_ON_HOLD);
    }

    private CallModel getHoldingCallModel() {
        return mCallRepository.getCallFlow().findFirstCallModelByCallModelState(CallModelState.HOLDING);
    }

    private boolean isConferenceCall(CallModel callModel) {
        return Optional.ofNullable(callModel)
                .map(CallModel::isConferenceCall)
                .orElse(false);
    }

    private int getChildrenCount(CallModel callModel) {
        return Optional.ofNullable(callModel)
                .map(CallModel::getChildrenCount)
                .orElse(0);
    }

    /**
     * True only for a disconnected call whose cause code is REMOTE. A local hang-up or any other
     * cause gives false, so the dialog listeners then return without answering.
     */
    private boolean isDisconnectedCallByRemote(CallModel callModel) {
        return Optional.ofNullable(callModel)
                .filter(this::isDisconnectedCall)
                .map(CallModel::getCallModelDetails)
                .map(CallModelDetails::getDisconnectCause)
                .map(DisconnectCause::getCode)
                .map(disconnectCode -> disconnectCode == DisconnectCause.REMOTE)
                .orElse(false);
    }

    private boolean isDisconnectedCall(CallModel callModel) {
        return Optional.ofNullable(callModel)
                .map(CallModel::getCallModelState)
                .map(CallModelState::isDisconnected)
                .orElse(false);
    }

    /**
     * Turns null into an empty Maybe, so a missing string or name drops an option instead of
     * failing the concat.
     */
    private Maybe<String> convertToMaybe(String input) {
        return Optional.ofNullable(input).map(Maybe::just).orElse(Maybe.empty());
    }

    private boolean hasCallWaitingEndOption() {
        return mCallWaitingEndOptionFeature.isEnabled();
    }

    private boolean hasCallWaitingHoldOption() {
        return mCallWaitingHoldOptionFeature.isEnabled();
    }

    /**
     * Uses the full-screen dialog only while its activity is resumed; otherwise, including when no
     * full-screen model exists, the notification screen is used.
     */
    private ViewModelType getCurrentDialogViewModelTypeIds() {
        FullScreenModel fullScreenModel = mScreenDataRepository.getFullScreenModel();
        if (fullScreenModel != null && fullScreenModel.isActivityResumed()) {
            return ViewModelType.FULL_SCREEN;
        } else {
            return ViewModelType.NOTIFICATION_SCREEN;
        }
    }

    /**
     * Classifies the answered call for the analytics event: standalone calls are split by RTT
     * state, and all others count as companion.
     */
    private String getSaLogValue(CallModel callModel) {
        if (CallModelUtils.isStandaloneConnection(callModel)) {
            if (CallModelUtils.isRttActive(callModel)) {
                return SA_LOG_EVENT_STANDALONE_RTT;
            } else {
                return SA_LOG_EVENT_STANDALONE_NORMAL;
            }
        } else {
            return SA_LOG_EVENT_COMPANION;
        }
    }
}
