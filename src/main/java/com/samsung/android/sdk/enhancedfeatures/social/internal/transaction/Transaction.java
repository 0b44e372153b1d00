package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;

/**
 * Base of the social transactions: each one is made for one request, takes its values in its own
 * start(EnhancedSocial, ...) and sends the request in start().
 */
public abstract class Transaction {
    protected Context mContext;
    protected String mAppId;
    protected int mReqId;
    protected Object mUserData;
    protected SocialListener mListener;

    public Transaction(Context context) {
        mContext = context;
    }

    public abstract void start();
}
