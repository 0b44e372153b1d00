/*
 * Publishes a CallSessionData summary of a call through LiveData. Five per-call events rebuild the
 * summary, and it is set only when it differs from the stored value. While a call is disconnected
 * with no ending screen, the last published data is kept. The new state id is mapped with the
 * previous one as input.
 */
package com.android.incallui.viewmodelimpl.flow.call;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.data.builder.CallSessionDataBuilder;
import com.android.incallui.viewmodel.flow.call.CallSessionFlow;
import com.android.incallui.viewmodel.ids.CallStateIds;
import com.android.incallui.viewmodel.ids.CallTypeIds;

import java.util.Objects;
import java.util.Optional;

public class CallSessionFlowImpl implements CallSessionFlow {
    private final String TAG;
    private final MutableLiveData<CallSessionData> mCallSessionLiveData =
            new NonRedundantMutableLiveData<>();

    /**
     * The flag only chooses the log tag. Whether the session is external is read from the call
     * itself.
     */
    public CallSessionFlowImpl(boolean isExternalCall) {
        TAG = isExternalCall ? "ExternalCallSessionFlow" : "CallSessionFlow";
    }

    @Override
    public void onCallEventListenerConnected(CallModel call) {
        checkAndUpdate(call);
    }

    @Override
    public void onStateChanged(CallModel call) {
        checkAndUpdate(call);
    }

    @Override
    public void onCallModelDetailsChanged(CallModel call) {
        checkAndUpdate(call);
    }

    @Override
    public void onCallModelExtrasChanged(CallModel call) {
        checkAndUpdate(call);
    }

    @Override
    public void onVideoProfileStateChanged(CallModel call) {
        checkAndUpdate(call);
    }

    @Override
    public void setUp() {
        Logger.d(TAG, "setUp");
    }

    @Override
    public void tearDown() {
        Logger.d(TAG, "tearDown");
    }

    @Override
    public LiveData<CallSessionData> getCallSessionLiveData() {
        return mCallSessionLiveData;
    }

    /**
     * Builds fresh data and calls setValue only on a change, so observers see one update per
     * distinct summary.
     */
    private void checkAndUpdate(CallModel call) {
        final CallSessionData data = makeCallSessionData(call);
        // The call session data is equal, skip.
        if (Objects.equals(data, mCallSessionLiveData.getValue())) {
            return;
        }
        Logger.info(TAG, "checkAndUpdate, " + data);
        mCallSessionLiveData.setValue(data);
    }

    /**
     * For a normal call, the id, mapped state, type and external flag are taken from the call.
     */
    private CallSessionData makeCallSessionData(CallModel call) {
        // If the call is disconnected and has no ending screen, keep the current call session
        // values.
        if (CallModelUtils.getCallModelState(call).isDisconnected()
                && CallModelUtils.findEndingCallState(call).isNoEndingScreen()) {
            final CallSessionData data = mCallSessionLiveData.getValue();
            // If nothing has been published yet, a default-built value is returned instead of
            // null.
            return data == null ? new CallSessionDataBuilder().build(): data;
        }

        return new CallSessionDataBuilder()
                .setId(call.getStringId())
                .setCallStateId(findCallStateIds(call))
                .setCallTypeId(findCallTypeIds(call))
                .setExternalState(call.isExternalCall())
                .build();
    }

    /**
     * The previously published state id feeds the mapping; it is UNKNOWN before the first publish.
     */
    private CallStateIds findCallStateIds(CallModel call) {
        final CallStateIds previousIds = Optional.ofNullable(mCallSessionLiveData.getValue())
                .map(CallSessionData::getCallStateIds)
                .orElse(CallStateIds.UNKNOWN);
        return CallStateIds.mapToCallStateIds(call.getCallModelState(), previousIds);
    }

    private CallTypeIds findCallTypeIds(CallModel call) {
        // Returns VOICE whatever the call is.
        return CallTypeIds.VOICE;
    }
}
