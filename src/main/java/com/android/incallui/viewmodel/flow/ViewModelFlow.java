/*
 * Declares a flow lifecycle of setUp, optional standBy and tearDown that also receives call events
 * and disconnect callbacks. standBy and notifyViewModelMask default to doing nothing.
 */
package com.android.incallui.viewmodel.flow;

import com.android.incallui.model.call.CallFlow;
import com.android.incallui.model.call.CallModel;

public interface ViewModelFlow extends CallModel.CallEventListener, CallFlow.OnDisconnectCallListener {

    void setUp();

    default void standBy() {}

    void tearDown();

    default void notifyViewModelMask(int mask) {}
}
