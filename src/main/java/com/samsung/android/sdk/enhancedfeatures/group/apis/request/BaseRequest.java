/*
 * Holds the two fields every group request shares: a request number and an arbitrary user data
 * object. Its self-typed Builder is extended by the subclass builders.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class BaseRequest {
    private int req_id;
    private Object user_Data;

    protected BaseRequest(Builder<?> builder) {
        this.req_id = builder.req_id;
        this.user_Data = builder.user_Data;
    }

    public int getReqId() {
        return this.req_id;
    }

    public Object getUserData() {
        return this.user_Data;
    }

    public static class Builder<T extends Builder<?>> {
        private int req_id;
        private Object user_Data;

        public BaseRequest build() {
            return new BaseRequest(this);
        }

        /**
         * The cast to T is unchecked. It holds when a subclass declares Builder extends
         * BaseRequest.Builder<Builder>, so setReqId and setUserData then return that subclass
         * builder for chaining.
         */
        public T setReqId(int req_id) {
            this.req_id = req_id;
            return (T) this;
        }

        public T setUserData(Object user_Data) {
            this.user_Data = user_Data;
            return (T) this;
        }
    }
}
