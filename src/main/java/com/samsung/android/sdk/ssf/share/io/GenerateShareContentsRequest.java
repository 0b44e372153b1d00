/*
 * Collects everything one share-contents call needs: the request body, token, push settings, time
 * zone, timeout, client, callback, an id and caller data. It is a mutable holder with no
 * validation. Each field stays null, false or 0 until its setter runs, and the getters return
 * exactly what was stored.
 */
package com.samsung.android.sdk.ssf.share.io;

import android.os.Bundle;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;

/**
 * ===========================================<br>
 * Share Model ===========================================<br>
 * Request Model<br>
 * ===========================================<br>
 * This model class is used at Request Generation Time
 */
public class GenerateShareContentsRequest
{

    /**
     * The contents token and the body are separate fields; setting one does not fill in the other.
     */
    private String                  mContentsToken;
    private String                  mGcmType;
    private SsfListener             mCallback;
    /**
     * mSendPush and mSilencePush are independent flags, both false by default, and nothing here
     * stops both from being set.
     */
    private boolean                 mSendPush;
    private boolean                 mSilencePush;
    /**
     * Stays 0 when setReqId is never called.
     */
    private int                     mReqId;
    private SsfClient               mSsfClient;
    private String                  mTimeZone;
    private ShareContentsRequest    mBody;
    /**
     * Accepts any object and is only stored and returned.
     */
    private Object                  mTag;
    private Bundle                  mUserData;
    private ConnectTimeout mTimeout;

    public ShareContentsRequest getBody()
    {
        return mBody;
    }

    public SsfListener getCallback()
    {
        return mCallback;
    }

    public String getContentsToken()
    {
        return mContentsToken;
    }

    public String getGcmType()
    {
        return mGcmType;
    }

    public int getReqId()
    {
        return mReqId;
    }

    public SsfClient getSsfClient()
    {
        return mSsfClient;
    }

    public Object getTag()
    {
        return mTag;
    }

    public String getTimeZone()
    {
        return mTimeZone;
    }

    public ConnectTimeout getTimeout()
    {
        return mTimeout;
    }

    public Bundle getUserData()
    {
        return mUserData;
    }

    public boolean isSendPush()
    {
        return mSendPush;
    }

    public boolean isSilencePush()
    {
        return mSilencePush;
    }

    public void setBody(ShareContentsRequest body)
    {
        this.mBody = body;
    }

    public void setCallback(SsfListener callback)
    {
        this.mCallback = callback;
    }

    public void setContentsToken(String contentsToken)
    {
        this.mContentsToken = contentsToken;
    }

    public void setGcmType(String gcmType)
    {
        this.mGcmType = gcmType;
    }

    public void setReqId(int reqId)
    {
        this.mReqId = reqId;
    }

    public void setSendPush(boolean sendPush)
    {
        this.mSendPush = sendPush;
    }

    public void setSilencePush(boolean silencePush)
    {
        this.mSilencePush = silencePush;
    }

    public void setSsfClient(SsfClient ssfClient)
    {
        this.mSsfClient = ssfClient;
    }

    public void setTag(Object tag)
    {
        this.mTag = tag;
    }

    public void setTimeZone(String timeZone)
    {
        this.mTimeZone = timeZone;
    }

    public void setTimeout(ConnectTimeout timeout)
    {
        this.mTimeout = timeout;
    }

    public void setUserData(Bundle userData)
    {
        // The Bundle reference is stored, not copied, so later changes the caller makes to it are
        // visible through getUserData.
        this.mUserData = userData;
    }

}
