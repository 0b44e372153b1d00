/*
 * Repository for external calls. It builds ExternalCallFlowImpl flows and exposes only the
 * external entries of the inherited call model list.
 */
package com.android.incallui.modelimpl.call;

import com.android.incallui.model.call.CallModel;

import java.util.List;
import java.util.stream.Collectors;

public class ExternalCallRepository extends CallRepository {
    private static final String TAG = "ExternalCallRepository";

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public CallFlowImpl createCallFlow() {
        return new ExternalCallFlowImpl(this);
    }

    @Override
    public List<CallModel> getCallModels() {
        // Filters at read time into a new list on each call. Calls that stop being external drop
        // out of later results.
        return mCallModelList.stream().filter(
                CallModel::isExternalCall).collect(Collectors.toList());
    }
}
