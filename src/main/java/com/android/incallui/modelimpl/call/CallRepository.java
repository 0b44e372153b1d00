/*
 * Holds the list of live call models and tells one CallFlowImpl, created in the constructor, about
 * calls being added or removed, audio-state changes and whether a call can be added. Controllers
 * for the call service and audio are stored as given and handed out on request. Removing a call
 * clears the model, drops it from the list and only then notifies the listener. Teardown clears
 * every call this way before clearing the flow.
 */
package com.android.incallui.modelimpl.call;

import android.telecom.CallAudioState;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallFlow;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.LogStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class CallRepository implements CallDataSource {
    private static final String TAG = "CallRepository";

    private CallDataSourceChangeListener mCallDataSourceChangeListener;
    private CallAudioStateListener mCallAudioStateListener;
    private CanAddCallChangeListener mCanAddCallChangeListener;

    private CallServiceController mCallServiceController;
    private CallAudioController mCallAudioController;

    /**
     * Copy-on-write, so lookups and the stream filters below can run while calls are added or
     * removed.
     */
    List<CallModel> mCallModelList = new CopyOnWriteArrayList<>();
    CallFlowImpl mCallFlow;

    /**
     * The flow is registered as all three listeners. createCallFlow is called during construction,
     * so an override runs before any subclass fields are initialised.
     */
    public CallRepository() {
        Logger.info(getTag(), "CallUIPerf: CallFlow: CallRepository:created, hashCode: " + Logger.hashCode(this));

        mCallFlow = createCallFlow();
        setCallDataSourceChangeListener(mCallFlow);
        setCallAudioStateListener(mCallFlow);
        setCanAddCallChangeListener(mCallFlow);
    }

    public CallFlowImpl createCallFlow() {
        return new CallFlowImpl(this);
    }

    @Override
    public void setCallDataSourceChangeListener(CallDataSourceChangeListener listener) {
        mCallDataSourceChangeListener = listener;
    }

    @Override
    public void setCallAudioStateListener(CallAudioStateListener listener) {
        mCallAudioStateListener = listener;
    }

    @Override
    public void setCanAddCallChangeListener(CanAddCallChangeListener listener) {
        mCanAddCallChangeListener = listener;
    }

    @Override
    public void insertCallServiceController(CallServiceController controller) {
        mCallServiceController = controller;
    }

    @Override
    public void insertCallAudioController(CallAudioController controller) {
        mCallAudioController = controller;
    }

    /**
     * No duplicate check. The listener, if set, learns of the call only after it is in the list,
     * so getCallModel already finds it.
     */
    @Override
    public void insertCallModel(CallModel callModel) {
        mCallModelList.add(callModel);
        Optional.ofNullable(mCallDataSourceChangeListener).ifPresent(l -> l.onCallAdded(callModel));
    }

    /**
     * Clearing comes before removal and notification, so listeners receive a model that has
     * already been cleared.
     */
    @Override
    public void deleteCallModel(CallModel callModel) {
        Logger.info(getTag(), "CallFlow: deleteCallModel, " + LogStringUtils.callModelBasicToString(callModel));
        callModel.clear();
        mCallModelList.remove(callModel);
        Optional.ofNullable(mCallDataSourceChangeListener).ifPresent(l -> l.onCallRemoved(callModel));
    }

    @Override
    public void updateCallAudioState(CallAudioState callAudioState) {
        Optional.ofNullable(mCallAudioStateListener).ifPresent(l -> l.onCallAudioStateChanged(callAudioState));
    }

    @Override
    public void updateCanAddCall(boolean canAddCall) {
        Optional.ofNullable(mCanAddCallChangeListener).ifPresent(l -> l.onCanAddCallChanged(canAddCall));
    }

    @Override
    public void clearOnDisconnect() {
        // Iterate over a copy since each clear removes its entry from the list
        List<CallModel> copyList = new ArrayList<>(mCallModelList);
        for (CallModel entry : copyList) {
            clearOnDisconnect(entry);
        }
        copyList.clear();
    }

    /**
     * The model's own clearOnDisconnect runs first, then deleteCallModel clears and removes it.
     */
    @Override
    public void clearOnDisconnect(CallModel callModel) {
        Logger.d(getTag(), "CallUIPerf: CallFlow: clearOnDisconnect, " +
                LogStringUtils.callModelBasicToString(callModel), this);
        callModel.clearOnDisconnect();
        deleteCallModel(callModel);
    }

    /**
     * Every call is cleared and removed, each notifying the flow, before the flow itself is
     * cleared.
     */
    @Override
    public void tearDown() {
        clearOnDisconnect();
        mCallFlow.clear();
        Logger.info(getTag(), "CallUIPerf: CallFlow: tearDown, " + Logger.hashCode(this));
    }

    @Override
    public CallFlow getCallFlow() {
        return mCallFlow;
    }

    @Override
    public CallServiceController getCallServiceController() {
        return mCallServiceController;
    }

    @Override
    public CallAudioController getCallAudioController() {
        return mCallAudioController;
    }

    /**
     * Returns the first model with a matching id, or null if none is held.
     */
    @Override
    public CallModel getCallModel(int callModelId) {
        return mCallModelList.stream()
                .filter(entry -> entry.getId() == callModelId)
                .findFirst()
                .orElse(null);
    }

    /**
     * Builds a new list on each call and leaves out external calls, so getCallModel can return a
     * model that this list omits.
     */
    @Override
    public List<CallModel> getCallModels() {
        return mCallModelList.stream()
                .filter(call -> !call.isExternalCall())
                .collect(Collectors.toList());
    }

    protected String getTag() {
        return TAG;
    }
}
