/*
 * Merges four listener roles, data-source change, audio state, can-add-call and call state, so one
 * object can receive all of those events. On top of that it finds calls by state, picks a
 * foreground and a background call, and keeps its own registries of disconnect, audio-state,
 * can-add-call and flow-event listeners. Flow-event listeners are registered with an int priority.
 */
package com.android.incallui.model.call;

import java.util.List;

public interface CallFlow extends CallDataSource.CallDataSourceChangeListener, CallDataSource.CallAudioStateListener, CallDataSource.CanAddCallChangeListener, CallModel.CallStateChangeListener {
    int PRIORITY_RESERVED_0 = 0;
    int PRIORITY_RESERVED_1 = 1;
    /**
     * These are values for the priority argument of addCallFlowEventListener: 0 and 1 are named as
     * reserved, and 1000 is named as not reserved.
     */
    int PRIORITY_NOT_RESERVED = 1000;

    /**
     * Takes one state to match, plus a call model passed alongside it.
     */
    List<CallModel> findCallModels(CallModelState stateToFind, CallModel consultedCallModel);

    /**
     * Takes any number of states through varargs and returns a single call model.
     */
    CallModel findFirstCallModelByCallModelState(CallModelState... callModelStates);

    CallModel findSecondaryCallModel(CallModel callModel);

    void addOnDisconnectCallListener(OnDisconnectCallListener listener);

    void removeOnDisconnectCallListener(OnDisconnectCallListener listener);

    void addCallAudioStateListener(CallDataSource.CallAudioStateListener callAudioStateListener);

    void removeCallAudioStateListener(CallDataSource.CallAudioStateListener callAudioStateListener);

    void addCanAddCallChangeListener(CallDataSource.CanAddCallChangeListener listener);

    void removeCanAddCallChangeListener(CallDataSource.CanAddCallChangeListener listener);

    void addCallFlowEventListener(CallFlowEventListener listener, int priority);

    void removeCallFlowEventListener(CallFlowEventListener listener);

    void clear();

    CallModel getBackgroundCallModel();

    CallModel getForegroundCallModel();

    boolean isEmptyCallModel();

    /**
     * Every callback has an empty default body, so a listener overrides only the events it needs.
     */
    public interface CallFlowEventListener {
        default void onCallFlowConnected() {};

        default void onForegroundCallChanged(CallModel newForegroundCallModel) {};

        default void onBackgroundCallChanged(CallModel newBackgroundCallModel) {}

        default void onCallFlowDisconnected() {};
    }

    public interface OnDisconnectCallListener {
        default void onDisconnect(CallModel call) {}
    }
}
