/*
 * Works out a short call-state label for the foreground call and publishes it through a LiveData.
 * bringUp and executeDisplayCallState read the foreground call from the call repository and branch
 * on its state. The state picks a label method, and each label method gets its text from the
 * system repository by string resource id. standBy sets the label to null. The active and hold
 * label methods return null here, so subclasses can override them, and the tag, to supply their
 * own values.
 */
package com.android.incallui.viewmodelimpl.executor.card;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.call.EndingCallState;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.executor.card.DisplayCallStateExecutor;
import com.android.incallui.viewmodelimpl.R;

import java.util.Objects;
import java.util.Optional;

public class DisplayCallStateExecutorImpl implements DisplayCallStateExecutor {

    private static final String TAG = "DisplayCallStateExecutor";
    /**
     * Holds the label last published. It also carries the label from one run to the next, because
     * the branch for an ending call without an ending screen reuses this value.
     */
    private final MutableLiveData<String> mCallStateLabelLiveData = new NonRedundantMutableLiveData<>();
    protected CallDataSource mCallRepository;
    protected SystemDataSource mSystemRepository;

    public DisplayCallStateExecutorImpl(ModelsFactory factory) {
        mCallRepository = factory.provideCallRepository();
        mSystemRepository = factory.provideSystemRepository();
    }

    @Override
    public void bringUp() {
        executeDisplayCallState();
    }

    @Override
    public void standBy() {
        Logger.dbg(getTag(), "standBy");
        mCallStateLabelLiveData.setValue(null);
    }

    @Override
    public LiveData<String> getCallStateLabelLiveData() {
        return mCallStateLabelLiveData;
    }

    @Override
    public void executeDisplayCallState() {
        CallModel foregroundCallModel =
                CallRepositoryUtils.getForegroundCallModel(mCallRepository);
        // With no foreground call the previous label is left as it is; only standBy resets it to
        // null.
        if (foregroundCallModel == null) {
            Logger.dbg(getTag(), "foregroundCallModel is null");
            return;
        }
        String stateLabel = null;
        CallModelState callModelState = foregroundCallModel.getCallModelState();

        Logger.dbg(getTag(), "displayCallStateLabel - state : " + callModelState);
        // Checks run in this order and the first match picks the label. A state that matches none
        // of them falls to the ending-call branch.
        if (callModelState.isRinging()) {
            stateLabel = getRingingStateLabel(foregroundCallModel);
        } else if (callModelState.isOutgoing()) {
            stateLabel =  getOutgoingStateLabel(foregroundCallModel);
        } else if (callModelState.isActiveOrActiveOnHold()) {
            stateLabel = getActiveStateLabel(foregroundCallModel);
        } else if (callModelState.isHolding()) {
            stateLabel = getHoldStateLabel(foregroundCallModel);
        } else {
            EndingCallState endingCallState =
                    CallModelUtils.findEndingCallState(foregroundCallModel);
            // When the ending call shows no ending screen, the label already shown is kept instead
            // of switching to the call-ended text.
            if (endingCallState.isNoEndingScreen()) {
                Logger.info(getTag(), "displayCallStateLabel - " + endingCallState);
                stateLabel = mCallStateLabelLiveData.getValue();
            } else if (callModelState.isDisconnectingOrDisconnected()) {
                // If neither ending case applies, stateLabel stays null and the label is cleared.
                stateLabel = getDisconnectingOrDisconnectedStateLabel();
            }
        }

        // Only the log depends on a change; setValue below runs on every call.
        if (!Objects.equals(stateLabel, mCallStateLabelLiveData.getValue())) {
            Logger.dbg(getTag(), "setCallStateLabel: " + stateLabel);
        }

        mCallStateLabelLiveData.setValue(stateLabel);
    }

    protected String getOutgoingStateLabel(CallModel callModel) {
        if (isRttAvailable(callModel)) {
            return getString(R.string.rtt_outgoing_call);
        }
        return getString(R.string.card_title_dialing);
    }
    protected String getRingingStateLabel(CallModel callModel) {
        if (isRttAvailable(callModel)) {
            return getString(R.string.rtt_incoming_call);
        }
        return getString(R.string.card_title_incoming_call);
    }
    protected String getActiveStateLabel(CallModel callModel) {
        // Null here means an active call gets no label unless a subclass overrides this method.
        return null;
    };

    protected String getHoldStateLabel(CallModel callModel) {
        return null;
    }

    private String getDisconnectingOrDisconnectedStateLabel() {
        return getString(R.string.card_title_call_ended);
    }

    private boolean isRttAvailable(@Nullable CallModel callModel) {
        // A null call model counts as no RTT.
        return Optional.ofNullable(callModel)
                .map(call -> {
                    return call.isRttActive();
                })
                .orElse(false);
    }

    protected String getTag() {
        return TAG;
    }

    protected String getString(int stringId) {
        return mSystemRepository.getString(stringId);
    }
}
