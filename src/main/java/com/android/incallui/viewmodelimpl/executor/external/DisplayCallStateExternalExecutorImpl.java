/*
 * Supplies call card state labels for external calls by reading the external call repository and
 * replacing the parent's outgoing, hold and active labels with fixed remote-call strings. The
 * passed call model is ignored in every label override, so each state maps to one string no matter
 * which call it is.
 */
package com.android.incallui.viewmodelimpl.executor.external;

import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.viewmodelimpl.R;
import com.android.incallui.viewmodelimpl.executor.card.DisplayCallStateExecutorImpl;

/**
 * DisplayCallStateExternalExecutorImpl
 */
public class DisplayCallStateExternalExecutorImpl extends
        DisplayCallStateExecutorImpl {
    private static final String TAG = "DisplayCallStateExternalExecutorImpl";

    public DisplayCallStateExternalExecutorImpl(ModelsFactory modelsFactory) {
        super(modelsFactory);

        // Reassigned after super(...) so the inherited state display reads external calls.
        mCallRepository = modelsFactory.provideExternalCallRepository();
    }

    @Override
    protected String getOutgoingStateLabel(CallModel callModel) {
        // The callModel argument is unused; every outgoing external call shows the same dialing
        // label.
        return getString(R.string.remote_call_dialing);
    }

    @Override
    protected String getHoldStateLabel(CallModel callModel) {
        return getString(R.string.remote_call_hold);
    }

    @Override
    protected String getActiveStateLabel(CallModel callModel) {
        return getString(R.string.remote_call);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
