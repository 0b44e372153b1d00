/*
 * Describes one meta counter attached to a comment: its key, integer value, only-once flag,
 * creation time and member list. Setters store values as given and getters return them. The one
 * exception is the flag, which is read back as a primitive boolean that treats an unset value as
 * false.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response.commentmetacounter;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.MemberInfo;

import java.util.List;

public class GetCommentMetaCounterResponse extends BaseResponse {

    /* Id of the comment */
    protected String comment_id;
    /* The date of the creation */
    protected long created_at;
    /* List of members of this counter */
    protected List<MemberInfo> member_list;
    /* Key of the meta counter */
    protected String meta_key;
    /* Only-once flag of the meta counter */
    protected Boolean only_once;
    /* Value of the meta counter */
    protected int value;

    public GetCommentMetaCounterResponse() {
        super();
    }

    public String getCommentId() {
        return comment_id;
    }

    /**
     * Boxes the primitive field, so the result is never null and is 0 before any set.
     */
    public Long getCreatedAt() {
        return created_at;
    }

    public List<MemberInfo> getMemberList() {
        return member_list;
    }

    public String getMetaKey() {
        return meta_key;
    }

    /**
     * Boolean.TRUE.equals yields false when only_once is null, so a flag that was never set reads
     * as false instead of throwing.
     */
    public boolean getOnlyOnce() {
        return Boolean.TRUE.equals(only_once);
    }

    public int getValue() {
        return value;
    }

    public void setCommentId(String comment_id) {
        this.comment_id = comment_id;
    }

    /**
     * The argument is unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public void setCreatedAt(Long created_at) {
        this.created_at = created_at;
    }

    public void setMemberList(List<MemberInfo> member_list) {
        this.member_list = member_list;
    }

    public void setMetaKey(String meta_key) {
        this.meta_key = meta_key;
    }

    public void setOnlyOnce(boolean onlyOnce) {
        only_once = onlyOnce;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
