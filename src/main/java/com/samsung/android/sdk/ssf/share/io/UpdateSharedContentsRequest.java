/*
 * Carries the inputs of one update-shared-contents call: recipient numbers and content items in
 * public fields, plus a Body, contents token, time zone, client, request id, timeout and listener
 * held in private fields with plain getters and setters. Nothing here checks or sends anything.
 * Each getter returns exactly what its setter stored, which is null, or 0 for the request id,
 * until that setter is called.
 */
package com.samsung.android.sdk.ssf.share.io;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;

import java.util.ArrayList;
import java.util.List;

public class UpdateSharedContentsRequest {
    private String mTimeZone;
    private Body mBody;
    private String mContentsToken;
    private SsfClient mSsfClient;
    private int mReqId;
    private ConnectTimeout mTimeout;
    private SsfListener mCallback;
    public List<PhoneNumber> to_list;
    /**
     * Starts as an empty list, so the no-argument constructor never leaves it null, while to_list
     * does stay null until assigned.
     */
    public ArrayList<ContentForUpdate> contents = new ArrayList<ContentForUpdate>();

    public UpdateSharedContentsRequest() {
    }

    /**
     * Stores the caller's list references as given, replacing the default empty contents list; a
     * null argument leaves that field null.
     */
    public UpdateSharedContentsRequest(List<PhoneNumber> to_list, ArrayList<ContentForUpdate> contents) {
        this.to_list = to_list;
        this.contents = contents;
    }

    public Body getBody() {
        return mBody;
    }

    public SsfListener getCallback() {
        return mCallback;
    }

    public String getContentsToken() {
        return mContentsToken;
    }

    public int getReqId() {
        return mReqId;
    }

    public SsfClient getSsfClient() {
        return mSsfClient;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public ConnectTimeout getTimeout() {
        return mTimeout;
    }

    public void setBody(Body body) {
        this.mBody = body;
    }

    public void setCallback(SsfListener callback) {
        this.mCallback = callback;
    }

    public void setContentsToken(String mContentsToken) {
        this.mContentsToken = mContentsToken;
    }

    public void setReqId(int reqId) {
        this.mReqId = reqId;
    }

    public void setSsfClient(SsfClient client) {
        this.mSsfClient = client;
    }

    public void setTimeZone(String mTimeZone) {
        this.mTimeZone = mTimeZone;
    }

    public void setTimeout(ConnectTimeout mTimeout) {
        this.mTimeout = mTimeout;
    }

    /**
     * Holds the ContentForShare items, a different element type from the outer contents list, plus
     * the share-code flag.
     */
    public static class Body {
        private ArrayList<ContentForShare> contents;
        private boolean create_share_code;

        public Body(ArrayList<ContentForShare> contents) {
            this.contents = contents;
            // The share-code flag starts false, so a share code is only requested after an
            // explicit setCreate_share_code(true).
            this.create_share_code = false;
        }

        public void setCreate_share_code(boolean create_share_code) {
            this.create_share_code = create_share_code;
        }
    }
}
