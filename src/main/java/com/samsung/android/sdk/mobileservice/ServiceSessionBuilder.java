/*
 * Gathers service names into a set, so a name added twice is kept once, then build hands the
 * context, the names and the connect callback to a new MobileServiceSession. addService returns
 * the builder for chaining, and each build call makes a new session.
 */
package com.samsung.android.sdk.mobileservice;

import android.content.Context;

import java.util.HashSet;

/** Collects the service names a MobileServiceSession binds ("AuthService", ...) and builds it. */
public class ServiceSessionBuilder {
    private final Context mContext;
    private final ServiceSession.ConnectCallback mCallback;
    private final HashSet<String> mServiceNames = new HashSet<String>();

    public ServiceSessionBuilder(Context context, ServiceSession.ConnectCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public ServiceSessionBuilder addService(String serviceName) {
        mServiceNames.add(serviceName);
        return this;
    }

    public ServiceSession build() {
        return new MobileServiceSession(mContext, mServiceNames, mCallback);
    }
}
