/*
 * Call flow for external calls. It inherits all behaviour from CallFlowImpl except audio-state,
 * can-add-call and children changes, which it ignores through empty overrides.
 */
package com.android.incallui.modelimpl.call;

import android.telecom.CallAudioState;

import com.android.incallui.model.call.CallModel;

import java.util.List;

public class ExternalCallFlowImpl extends CallFlowImpl {
    private static final String TAG = "ExternalCallFlowImpl";

    @Override
    protected String getTag() {
        return TAG;
    }

    ExternalCallFlowImpl(CallRepository callRepository) {
        super(callRepository);
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState callAudioState) {

    }

    @Override
    public void onCanAddCallChanged(boolean canAddCall) {

    }

    @Override
    public void onChildrenChanged(CallModel callModel, List<Integer> newChildrenCallIds) {

    }
}
