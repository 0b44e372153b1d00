package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;

/**
 * This class consists of share code regeneration request data details.
 */
public final class ReGenerateShareCodeRequest {

    /**
     * Null when addContent was never called on the builder.
     */
    private ArrayList<ContentItem> mContents = null;
    private String mContentsToken = null;
    private int mReqId = 0;

    /**
     * Returns the content item list.
     *
     * @return content item list.
     */
    public ArrayList<ContentItem> getContents() {
        return mContents;
    }

    /**
     * Returns the contents token.
     *
     * @return contents token
     */
    public String getContentsToken() {
        return mContentsToken;
    }

    /**
     * Returns the request id.
     */
    public int getReqId() {
        return mReqId;
    }

    /**
     * Builds your ReGenerateShareCodeRequest object.
     */
    public static class Builder {
        /**
         * Used as the log tag for the token message in build.
         */
        private final String TAG = ReGenerateShareCodeRequest.class.getSimpleName()
                + "." + Builder.class.getSimpleName();
        private ArrayList<ContentItem> mContents = null;
        private String mContentsToken = null;
        private int mReqId = 0;

        /**
         * Adds the content uri which has content details
         *
         * @param item content item (file uri)
         */
        public Builder addContent(ContentItem item) {
            if (mContents == null) {
                mContents = new ArrayList<ContentItem>();
            }
            mContents.add(item);
            return this;
        }

        public ReGenerateShareCodeRequest build() {

            ReGenerateShareCodeRequest request = new ReGenerateShareCodeRequest();

            // Only null is rejected; an empty token is accepted.
            if (mContentsToken == null) {
                throw new java.lang.IllegalArgumentException
                        ("cannon build request, contentsToken is not null or empty");
            } else {
                request.mContentsToken = mContentsToken;
                // The token is written to the info log on every successful build.
                RLog.i("contentToken is" + mContentsToken, TAG);
            }

            // Passed by reference, so adding content to the builder after build changes this
            // request too.
            request.mContents = mContents;
            // 0 when setReqId was never called.
            request.mReqId = mReqId;
            return request;
        }

        /**
         * Sets the content token.
         *
         * @param token index element of contentSetInfo object.
         */
        public Builder setContentToken(String token) {
            mContentsToken = token;
            return this;
        }

        /**
         * Sets the value of request id
         */
        public Builder setReqId(int reqId) {
            mReqId = reqId;
            return this;
        }


    }


}
