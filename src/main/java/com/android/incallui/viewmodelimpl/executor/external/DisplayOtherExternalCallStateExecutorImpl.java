/*
 * Publishes a label describing the foreground external call's state through a LiveData. bringUp
 * and executeDisplayOtherExternalCallState both recompute it from the external call repository: a
 * foreground external call goes to processExternalCall, which maps its state to a remote-call or
 * remote-hold string. Any other case posts null to clear the label.
 */
package com.android.incallui.viewmodelimpl.executor.external;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallFlow;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.executor.external.DisplayOtherExternalCallStateExecutor;
import com.android.incallui.viewmodelimpl.R;

/**
 * DisplayOtherExternalCallStateExecutorImpl
 */
public class DisplayOtherExternalCallStateExecutorImpl implements
        DisplayOtherExternalCallStateExecutor, CallFlow.OnDisconnectCallListener {
    private static final String TAG = "DisplayOtherExternalCallStateExecutor";

    private final CallDataSource mExternalCallRepository;
    private final SystemDataSource mSystemRepository;
    /**
     * Holds the current label; null means no label should be shown.
     */
    private final MutableLiveData<String> mOtherExternalCallStateLabelLiveData =
            new NonRedundantMutableLiveData<>();

    public DisplayOtherExternalCallStateExecutorImpl(
            ModelsFactory modelsFactory) {
        mExternalCallRepository = modelsFactory.provideExternalCallRepository();
        mSystemRepository = modelsFactory.provideSystemRepository();
    }

    @Override
    public void bringUp() {
        // Computes an initial label so observers get a value as soon as the executor is brought
        // up.
        executeDisplayOtherExternalCallState();
    }

    @Override
    public LiveData<String> getOtherExternalCallStateLiveData() {
        return mOtherExternalCallStateLabelLiveData;
    }

    @Override
    public void executeDisplayOtherExternalCallState() {
        if (CallModelUtils.isExternalCall(
                CallRepositoryUtils.getForegroundCallModel(mExternalCallRepository))) {
            Logger.dbg(TAG, "executeDisplayOtherExternalCallState: isExternalCall");
            processExternalCall();
        } else {
            // Clears any label left over from an earlier external call once the foreground call is
            // no longer external.
            mOtherExternalCallStateLabelLiveData.setValue(null);
        }
    }

    /**
     * Reads the foreground model again instead of receiving it, so the state reflects the
     * repository at the moment of the call.
     */
    private void processExternalCall() {
        final CallModelState state = CallModelUtils.getCallModelState(
                CallRepositoryUtils.getForegroundCallModel(mExternalCallRepository));
        Logger.info(TAG, "displayCallStateLabel - state : " + state);

        // The active check runs before the holding check, so a state that satisfies
        // isActiveOrActiveOnHold gets the plain remote-call label even if isHolding would also
        // match.
        if (state.isActiveOrActiveOnHold()) {
            mOtherExternalCallStateLabelLiveData.setValue(
                    mSystemRepository.getString(R.string.remote_call));
        } else if (state.isHolding()) {
            mOtherExternalCallStateLabelLiveData.setValue(
                    mSystemRepository.getString(R.string.remote_call_hold));
        } else {
            // States that are neither active nor holding, such as dialing or disconnecting, clear
            // the label.
            mOtherExternalCallStateLabelLiveData.setValue(null);
        }
    }
}
