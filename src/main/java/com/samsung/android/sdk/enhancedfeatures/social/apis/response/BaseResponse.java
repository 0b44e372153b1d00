/*
 * Carries a request id and an arbitrary caller object; ErrorResponse and the article response
 * classes extend it to inherit both.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response;

public class BaseResponse {
    protected int req_id;
    /**
     * Held by reference as a plain Object, so readers must cast it back themselves.
     */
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
