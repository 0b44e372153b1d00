/*
 * Registry for the single accept-call handler and the single reject-call handler, looked up
 * through BixbyActionHandlerDataSource. Each setter logs the new handler's identity and replaces
 * the earlier one. Getters return null until the matching setter has run, and passing null clears
 * a registration.
 */
package com.android.incallui.modelimpl.bixby2;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.bixby2.AcceptCallBixbyActionHandler;
import com.android.incallui.model.bixby2.BixbyActionHandlerDataSource;
import com.android.incallui.model.bixby2.RejectCallBixbyActionHandler;

public class BixbyActionHandlerRepository implements BixbyActionHandlerDataSource {

    private static final String TAG = "BixbyActionHandlerRepository";

    private AcceptCallBixbyActionHandler mAcceptCallBixbyActionHandler;
    private RejectCallBixbyActionHandler mRejectCallBixbyActionHandler;

    /** Returns an AcceptCallBixbyActionHandler to accept a call. */
    @Override
    public AcceptCallBixbyActionHandler getAcceptCallBixbyActionHandler() {
        return mAcceptCallBixbyActionHandler;
    }

    /** Registers an AcceptCallBixbyActionHandler to accept a call. */
    @Override
    public void setAcceptCallBixbyActionHandler(AcceptCallBixbyActionHandler handler) {
        Logger.dbg(TAG, "setAcceptCallBixbyActionHandler: " + Logger.hashCode(handler));
        mAcceptCallBixbyActionHandler = handler;
    }

    /** Returns a RejectCallBixbyActionHandler to reject a call. */
    @Override
    public RejectCallBixbyActionHandler getRejectCallBixbyActionHandler() {
        return mRejectCallBixbyActionHandler;
    }

    /** Registers a RejectCallBixbyActionHandler to reject a call. */
    @Override
    public void setRejectCallBixbyActionHandler(RejectCallBixbyActionHandler handler) {
        Logger.dbg(TAG, "setRejectCallBixbyActionHandler: " + Logger.hashCode(handler));
        mRejectCallBixbyActionHandler = handler;
    }
}
