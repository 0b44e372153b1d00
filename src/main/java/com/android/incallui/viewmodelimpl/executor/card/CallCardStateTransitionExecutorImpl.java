/*
 * Derives three flags for the foreground call (conference UI, group call, multiparty) and
 * publishes them as one CallCardStateData. It recomputes on bringUp and again on each disconnect
 * reported by CallFlow, through a listener that setUp registers and tearDown removes. standBy
 * clears the value to null. When there is no foreground call, nothing is published and the last
 * value stays.
 */
package com.android.incallui.viewmodelimpl.executor.card;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallFlow;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.feature.vendor.OperatorConfig;
import com.android.incallui.viewmodel.data.CallCardStateData;
import com.android.incallui.viewmodel.executor.card.CallCardStateTransitionExecutor;

import java.util.Objects;
import java.util.Optional;

/**
 * CallCardStateTransition执行器。
 * 根据前台通话更新通话卡片的状态（会议、群组通话、多方通话）。
 */
public class CallCardStateTransitionExecutorImpl implements CallCardStateTransitionExecutor,
        CallFlow.OnDisconnectCallListener {

    private static final String TAG = "CallCardStateTransitionExecutorImpl";

    /**
     * 运营商配置
     */
    private final OperatorConfig.NetworkOperator mNetworkOperator;

    /**
     * Receives a new CallCardStateData object on each recomputation; observers compare it by the
     * data class's equality.
     */
    private MutableLiveData<CallCardStateData> mCallCardStateDataLiveData =
            new NonRedundantMutableLiveData<>();

    /**
     * Protected, like getTag, so a subclass can reuse the call flow and its own log tag.
     */
    protected CallFlow mCallFlow;

    public CallCardStateTransitionExecutorImpl(ModelsFactory modelsFactory) {
        mCallFlow = modelsFactory.provideCallRepository().getCallFlow();
        mNetworkOperator = modelsFactory.provideFeatureRepository()
                .getVendorConfiguration().getNetworkOperator();
    }

    @Override
    public void setUp() {
        mCallFlow.addOnDisconnectCallListener(this);
    }

    @Override
    public void bringUp() {
        executeChangeCallCardStateTransition();
    }

    @Override
    public void standBy() {
        mCallCardStateDataLiveData.setValue(null);
    }

    @Override
    public void tearDown() {
        mCallFlow.removeOnDisconnectCallListener(this);
    }

    @Override
    public void onDisconnect(CallModel callModel) {
        executeChangeCallCardStateTransition();
    }

    @Override
    public LiveData<CallCardStateData> getCallCardStateDataLiveData() {
        return mCallCardStateDataLiveData;
    }

    @Override
    public void executeChangeCallCardStateTransition() {
        // An absent foreground call skips the update entirely rather than publishing null.
        Optional.ofNullable(mCallFlow.getForegroundCallModel())
                .ifPresent(callModel -> changeSessionStateTransition(callModel));
    }

    private void changeSessionStateTransition(CallModel callModel) {
        updateCallCardStateData(getCallCardStateData(callModel));
    }

    private boolean isMultipartyState(CallModel callModel) {
        // Both the given call and the secondary call that CallFlow pairs with it must be in call;
        // a missing secondary call counts as not in call through isInCall.
        return (isInCall(callModel))
                && (isInCall(mCallFlow.findSecondaryCallModel(callModel)));
    }

    private boolean isInCall(CallModel callModel) {
        // A null call or a null state maps to false instead of throwing.
        return Optional.ofNullable(callModel)
                .map(CallModel::getCallModelState)
                .map(CallModelState::isInCall)
                .orElse(false);
    }

    private void updateCallCardStateData(CallCardStateData callCardStateData) {
        // Only the log depends on the change check; setValue runs every time.
        if (!Objects.equals(callCardStateData, mCallCardStateDataLiveData.getValue())) {
            Logger.info(getTag(), "updateCallCardStateData, " + callCardStateData.toString());
        }
        mCallCardStateDataLiveData.setValue(callCardStateData);
    }

    private CallCardStateData getCallCardStateData(CallModel callModel) {
        return new CallCardStateData()
                .setConference(needToShowConferenceUi(callModel))
                .setGroupCall(isGroupCall(callModel))
                .setMultiparty(isMultipartyState(callModel));
    }

    private boolean needToShowConferenceUi(CallModel callModel) {
        // All four conditions must hold. For example, an active, non-downgraded conference that is
        // not a group call gives true. The same call while disconnecting, or flagged as a group
        // call, gives false, and group calls are reported through the separate group flag.
        return callModel.isConferenceCall() && !callModel.isDowngradedConferenceCall()
                && !callModel.getCallModelExtras().isGroupCall()
                && !callModel.getCallModelState().isDisconnectingOrDisconnected();
    }

    private boolean isGroupCall(CallModel callModel) {
        return callModel.getCallModelExtras().isGroupCall();
    }

    protected String getTag() {
        return TAG;
    }
}
