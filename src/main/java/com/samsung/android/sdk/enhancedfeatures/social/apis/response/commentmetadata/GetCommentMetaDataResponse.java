/*
 * Holds one key/value meta data entry of a comment, with a string value, the comment id and the
 * creation time, all set and read through plain accessors.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response.commentmetadata;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;

public class GetCommentMetaDataResponse extends BaseResponse {

    /* Id of the comment */
    protected String comment_id;
    /* The date of the creation */
    protected long created_at;
    /* Key of the meta data */
    protected String meta_key;
    /* Value of the meta data */
    protected String value;

    public GetCommentMetaDataResponse() {
        super();
    }

    public String getCommentId() {
        return comment_id;
    }

    /**
     * The primitive field is boxed on return, so this gives 0 rather than null when never set.
     */
    public Long getCreatedAt() {
        return created_at;
    }

    public String getMetaKey() {
        return meta_key;
    }

    public String getValue() {
        return value;
    }

    public void setCommentId(String comment_id) {
        this.comment_id = comment_id;
    }

    /**
     * Unboxing the argument means a null here throws NullPointerException.
     */
    public void setCreatedAt(Long created_at) {
        this.created_at = created_at;
    }

    public void setMetaKey(String meta_key) {
        this.meta_key = meta_key;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
