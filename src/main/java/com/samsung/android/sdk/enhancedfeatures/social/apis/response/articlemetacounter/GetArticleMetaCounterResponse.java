/*
 * One counter attached to an article under a meta key: an int value, an only-once flag, a creation
 * time and the members listed against it, plus the BaseResponse fields. GetArticleResponse keeps a
 * list of these.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetacounter;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.MemberInfo;

import java.util.List;

public class GetArticleMetaCounterResponse extends BaseResponse {
    protected String article_id;
    /**
     * Primitive long behind a Long getter and setter, so getCreatedAt never returns null and
     * setCreatedAt(null) throws NullPointerException when the argument is unboxed.
     */
    protected long created_at;
    protected List<MemberInfo> member_list;
    protected String meta_key;
    protected Boolean only_once;
    protected int value;

    public String getArticleId() {
        return article_id;
    }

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
     * only_once is a Boolean, but this returns boolean: before setOnlyOnce it reads false.
     */
    public boolean getOnlyOnce() {
        return Boolean.TRUE.equals(only_once);
    }

    public int getValue() {
        return value;
    }

    public void setArticleId(String article_id) {
        this.article_id = article_id;
    }

    public void setCreatedAt(Long created_at) {
        this.created_at = created_at;
    }

    public void setMemberList(List<MemberInfo> member_list) {
        this.member_list = member_list;
    }

    public void setMetaKey(String meta_key) {
        this.meta_key = meta_key;
    }

    public void setOnlyOnce(boolean only_once) {
        // The primitive argument is boxed on assignment, so once this has been called only_once is
        // never null again.
        this.only_once = only_once;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
