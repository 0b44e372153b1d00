/*
 * One member entry with an id, an update time and an int value; GetArticleMetaCounterResponse
 * keeps a list of these.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response;

public class MemberInfo {
    protected String member_id;
    /**
     * Boxed, so it is null until set, while value is a primitive int that reads 0.
     */
    protected Long updated_at;
    protected int value;

    public String getMemberId() {
        return member_id;
    }

    public Long getUpdatedAt() {
        return updated_at;
    }

    public int getValue() {
        return value;
    }

    public void setMemberId(String memberId) {
        this.member_id = memberId;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updated_at = updatedAt;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
