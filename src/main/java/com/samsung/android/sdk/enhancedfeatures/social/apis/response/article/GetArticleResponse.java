/*
 * One article's full record: the owning app, group and owner ids, name and description, comment
 * count, permission set id, push flag, an sid value, creation time and a list of per-key meta
 * counters. It extends BaseResponse, so it also carries the request id and caller data. Each field
 * has a plain getter and setter, and the counter list is stored and returned as the same
 * reference, not as a copy.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response.article;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetacounter.GetArticleMetaCounterResponse;

import java.util.List;

public class GetArticleResponse extends BaseResponse {
    protected String app_id;
    protected String article_id;
    /**
     * Each entry is a GetArticleMetaCounterResponse, so every counter also carries its own
     * inherited request id and caller data.
     */
    protected List<GetArticleMetaCounterResponse> article_meta_counter_list;
    protected int comment_count;
    /**
     * Primitive long, so it reads 0 before setCreatedAt is called and can never be null.
     */
    protected long created_at;
    protected String description;
    protected String group_id;
    protected String name;
    protected String owner_id;
    protected int permission_set_id;
    /**
     * A boxed Boolean, unlike the int and long fields here, so it is null when it has never been
     * set.
     */
    protected Boolean push_notification;
    protected int sid;

    public String getAppId() {
        return app_id;
    }

    public String getArticleId() {
        return article_id;
    }

    public List<GetArticleMetaCounterResponse> getArticleMetaCounterList() {
        return article_meta_counter_list;
    }

    public int getCommentCount() {
        return comment_count;
    }

    /**
     * Boxes the primitive, so the Long returned is never null; an unset time comes back as 0.
     */
    public Long getCreatedAt() {
        return created_at;
    }

    public String getDescription() {
        return description;
    }

    public String getGroupId() {
        return group_id;
    }

    public String getName() {
        return name;
    }

    public String getOwnerId() {
        return owner_id;
    }

    public int getPermissionSetId() {
        return permission_set_id;
    }

    public Boolean getPushNotification() {
        return push_notification;
    }

    public int getSid() {
        return sid;
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }

    public void setArticleId(String article_id) {
        this.article_id = article_id;
    }

    public void setArticleMetaCounterList(
            List<GetArticleMetaCounterResponse> article_meta_counter_list) {
        this.article_meta_counter_list = article_meta_counter_list;
    }

    public void setCommentCount(int comment_count) {
        this.comment_count = comment_count;
    }

    /**
     * The Long is unboxed into the primitive field, so passing null throws NullPointerException.
     */
    public void setCreatedAt(Long created_at) {
        this.created_at = created_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroupId(String group_id) {
        this.group_id = group_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerId(String owner_id) {
        this.owner_id = owner_id;
    }

    public void setPermissionSetId(int permission_set_id) {
        this.permission_set_id = permission_set_id;
    }

    public void setPushNotification(Boolean push_notification) {
        this.push_notification = push_notification;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

}
