/*
 * Roaming auto-dial call model whose getRadNumber returns the call's plain number from getNumber
 * instead of the parent's value.
 */
package com.android.incallui.modelimpl.call;

import android.telecom.Call;

import com.android.incallui.model.call.ModelFeatureDelegate;

class CallModelForLGURoamingAutoDialImpl extends CallModelForRoamingAutoDialImpl {

    CallModelForLGURoamingAutoDialImpl(Call call,
            final ModelFeatureDelegate modelFeatureDelegate) {
        super(call, modelFeatureDelegate);
    }

    @Override
    public String getRadNumber() {
        return getNumber();
    }
}
