/*
 * Bundles a contents token, one or more content items and a request id. The Builder accumulates
 * items one at a time, and build() refuses to produce a request without a token or without items,
 * copying the builder's item list by reference.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;

public final class UpdateShareCodeRequest {
    private ArrayList<ContentItem> mContents = null;
    private String mContentsToken = null;
    private int mReqId = 0;

    public static class Builder {
        private final String TAG = (UpdateShareCodeRequest.class.getSimpleName() + "." + Builder.class.getSimpleName());
        private ArrayList<ContentItem> mContents = null;
        private String mContentsToken = null;
        private int mReqId = 0;

        /**
         * Creates the list on first use; null items are accepted and still count toward the
         * non-empty check in build().
         */
        public Builder addContent(ContentItem content) {
            if (this.mContents == null) {
                this.mContents = new ArrayList();
            }
            this.mContents.add(content);
            return this;
        }

        /**
         * Only null fails the token check, so an empty token string passes; the item check runs
         * after the token has been logged. Example: setContentToken("") plus one addContent builds
         * successfully, while a valid token with no addContent call throws "contents size is
         * zero".
         */
        public UpdateShareCodeRequest build() {
            UpdateShareCodeRequest request = new UpdateShareCodeRequest();
            if (this.mContentsToken == null) {
                throw new IllegalArgumentException("cannon build request, contentsToken is not null or empty");
            }
            request.mContentsToken = this.mContentsToken;
            RLog.i("contentToken is" + this.mContentsToken, this.TAG);
            if (this.mContents == null || this.mContents.size() == 0) {
                throw new IllegalArgumentException("cannon build request, contents size is zero");
            }
            request.mContents = this.mContents;
            request.mReqId = this.mReqId;
            return request;
        }

        public Builder setContentToken(String contentsToken) {
            this.mContentsToken = contentsToken;
            return this;
        }

        /**
         * Defaults to 0 when not set.
         */
        public Builder setReqId(int reqId) {
            this.mReqId = reqId;
            return this;
        }
    }

    public ArrayList<ContentItem> getContents() {
        return this.mContents;
    }

    public String getContentsToken() {
        return this.mContentsToken;
    }

    public int getReqId() {
        return this.mReqId;
    }
}
