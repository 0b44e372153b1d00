package com.android.incallui.model.call;

import android.telecom.Call;

/**
 * Single entry point that turns a Telecom Call into the model used here.
 */
public interface CallModelFactory {
    /**
     * Create a {@link CallModel} that wraps the Telecom {@link Call}.
     */
    CallModel createCallModel(Call telecomCall);
}
