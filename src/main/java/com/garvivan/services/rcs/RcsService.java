package com.garvivan.services.rcs;

import android.content.Context;
import android.os.IInterface;

/**
 * Base of the RCS service APIs: each binds one interface of the device's IMS service
 * (com.sec.imsservice) and reports the binding to its listener.
 */
public abstract class RcsService {

    protected Context ctx;

    protected RcsServiceListener listener;

    protected IInterface api;

    public RcsService(Context ctx, RcsServiceListener listener) {
        this.ctx = ctx;
        this.listener = listener;
    }

    public abstract void connect();

    public abstract void disconnect();

    protected void setService(IInterface api) {
        this.api = api;
    }
}
