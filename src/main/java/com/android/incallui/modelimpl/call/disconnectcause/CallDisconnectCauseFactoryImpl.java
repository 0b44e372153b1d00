/*
 * Turns telecom disconnect causes into model objects. Every cause is wrapped in
 * CallDisconnectCauseDefault, whatever UX classification the factory holds.
 */
package com.android.incallui.modelimpl.call.disconnectcause;

import android.telecom.DisconnectCause;

import com.android.incallui.model.call.disconnectcause.CallDisconnectCause;
import com.android.incallui.model.call.disconnectcause.CallDisconnectCauseFactory;
import com.android.incallui.model.feature.ui.UxClassificationDelta;

public class CallDisconnectCauseFactoryImpl implements
        CallDisconnectCauseFactory {

    private final UxClassificationDelta mUxClassificationDelta;

    public CallDisconnectCauseFactoryImpl(UxClassificationDelta uxClassificationDelta) {
        this.mUxClassificationDelta = uxClassificationDelta;
    }

    @Override
    public CallDisconnectCause from(DisconnectCause disconnectCause) {
        // Builds a new wrapper on each call without caching, so two calls with the same cause give
        // two distinct objects.
        return new CallDisconnectCauseDefault(disconnectCause);
    }
}
