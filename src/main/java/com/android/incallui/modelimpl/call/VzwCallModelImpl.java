/*
 * Call model variant for IMS calls where hasVideoState() is false: it uses
 * isConferenceDuringAliveCall as the conference check and never reports a single conference call.
 * All other calls keep the base CallModelImpl behavior.
 */
package com.android.incallui.modelimpl.call;

import android.telecom.Call;

import com.android.incallui.model.call.CallTechnologyType;
import com.android.incallui.model.call.ModelFeatureDelegate;

class VzwCallModelImpl extends CallModelImpl {

    VzwCallModelImpl(Call call, ModelFeatureDelegate modelFeatureDelegate) {
        super(call, modelFeatureDelegate);
    }

    @Override
    public boolean isConferenceCall() {
        if (getCallTechnologyType() == CallTechnologyType.IMS && !hasVideoState()) {
            return super.isConferenceDuringAliveCall();
        } else {
            return super.isConferenceCall();
        }
    }

    @Override
    public boolean isSingleConferenceCall() {
        if (getCallTechnologyType() == CallTechnologyType.IMS && !hasVideoState()) {
            return false;
        } else {
            return super.isSingleConferenceCall();
        }
    }
}
