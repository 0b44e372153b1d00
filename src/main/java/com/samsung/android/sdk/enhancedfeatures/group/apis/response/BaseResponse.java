package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/**
 * Common base for the group responses: the request's id and the caller's user data, handed back.
 */
public class BaseResponse {
    protected int req_id;
    protected Object user_data;

    public int getReqId() {
        return req_id;
    }

    public Object getUserData() {
        return user_data;
    }

    public void setReqId(int reqId) {
        req_id = reqId;
    }

    public void setUserData(Object userData) {
        user_data = userData;
    }
}
