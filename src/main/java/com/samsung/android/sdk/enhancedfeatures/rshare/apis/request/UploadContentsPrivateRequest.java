/*
 * Upload request variant whose builder creates the instance with share type 0 and leaves the rest
 * of building to BasicUploadRequest.Builder.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

public final class UploadContentsPrivateRequest extends BasicUploadRequest {

    public static class Builder extends BasicUploadRequest.Builder {
        public UploadContentsPrivateRequest build() {
            this.mRequest = new UploadContentsPrivateRequest();
            this.mRequest.setShareType(0);
            return (UploadContentsPrivateRequest) super.build();
        }
    }
}
