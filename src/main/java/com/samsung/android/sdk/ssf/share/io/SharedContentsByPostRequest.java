/*
 * Collects the inputs for one post of shared-contents changes: a Body listing recipient phone
 * numbers, the contents token, push flags, time zone, timeout, client, callback and request id. It
 * also carries the public contents list of ContentForUpdate entries. Like the other request
 * holders it performs no validation, and fields stay null, false or 0 until set.
 */
package com.samsung.android.sdk.ssf.share.io;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;

import java.util.ArrayList;
import java.util.List;

/**
* Request Model<br>
*/
public class SharedContentsByPostRequest
{

    private String                      mContentsToken;
    private String                      mGcmType;
    private SsfListener                 mCallback;
    /**
     * mSendPush and mSilencePush are separate flags, both false unless set.
     */
    private boolean                     mSendPush;
    private boolean                     mSilencePush;
    /**
     * Stays 0 when setReqId is never called.
     */
    private int                         mReqId;
    private SsfClient                   mSsfClient;
    private String                      mTimeZone;
    /**
     * The Body and the contents list are kept separately: recipients go through setBody, while
     * content changes are added to contents directly.
     */
    private Body                        mBody;
    private ConnectTimeout mTimeout;

    public Body getBody()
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

    public String getTimeZone()
    {
        return mTimeZone;
    }

    public ConnectTimeout getTimeout()
    {
        return mTimeout;
    }

    public boolean isSendPush()
    {
        return mSendPush;
    }

    public boolean isSilencePush()
    {
        return mSilencePush;
    }

    public void setBody(Body body)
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

    public void setTimeZone(String timeZone)
    {
        this.mTimeZone = timeZone;
    }

    public void setTimeout(ConnectTimeout timeout)
    {
        this.mTimeout = timeout;
    }

    /*============== BODY ====================*/
    public static class Body
    {
        
        /**
         * Each entry carries its own country code and number, plus an update type or index
         * depending on which constructor built it.
         */
        private List<PhoneNumber> to_list;
        
        public Body (List<PhoneNumber> toList)
        {
           // The list reference is stored as given, not copied, and may be null.
           this.to_list = toList;
        }
        
        public List<PhoneNumber> getTo_list()
        {
            return to_list;
        }
        
        public void setTo_list(List<PhoneNumber> to_list)
        {
            this.to_list = to_list;
        }
        
    }
    /*==============BODY ENDS HERE====================*/
    
    public ArrayList<ContentForUpdate> contents = new ArrayList<ContentForUpdate>();
   
}
