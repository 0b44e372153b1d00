package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GroupListener;

/**
 * Base for the group transactions: the caller's listener, and the app id, user id and optional id
 * that a transaction takes from its EnhancedGroup before start() sends the request.
 */
public abstract class Transaction {
    protected static final String TAG = Transaction.class.getSimpleName();
    protected Context mContext;
    protected GroupListener mListener;
    protected String mAppId;
    protected String mId;
    protected String mOptionalId;

    public Transaction(Context context) {
        mContext = context;
    }

    public abstract void start();
}
