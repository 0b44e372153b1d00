package com.samsung.android.sdk.enhancedfeatures.social.apis.response.comment;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.CommentInfo;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.commentmetacounter.GetCommentMetaCounterResponse;

import java.util.List;

/**
 * One comment with its replies and meta counters. Unlike the create and update responses,
 * created_at and permission_set_id are primitives, so they read 0 rather than null when never set.
 */
public class GetCommentResponse extends BaseResponse {

    /*
     * id of the article the comment belongs to
     */
    protected String article_id;
    /*
     * The replies of this comment
     */
    protected List<CommentInfo> children_list;
    /*
     * The comment
     */
    protected String comment;
    /*
     * comments Id
     */
    protected String comment_id;
    /*
     * The meta counters of the comment
     */
    protected List<GetCommentMetaCounterResponse> comment_meta_counter_list;
    /*
     * The date of creation
     */
    protected long created_at;
    /*
     * User Id of the owner
     */
    protected String owner_id;
    /*
     * parent comment Id
     */
    protected String parent_id;
    /*
     * The permission of this comment
     */
    protected int permission_set_id;
    /* This parameter indicates whether push notification is required for this comment */
    protected Boolean push_notification;

    public GetCommentResponse() {
        super();
    }

    public String getArticleId() {
        return article_id;
    }

    /**
     * Returns the stored list itself, not a copy. It is null until set, and changes made by the
     * caller show through.
     */
    public List<CommentInfo> getChildrenList() {
        return children_list;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentId() {
        return comment_id;
    }

    public List<GetCommentMetaCounterResponse> getCommentMetaCounterList() {
        return comment_meta_counter_list;
    }

    /**
     * Boxes the primitive field, so this never returns null; an unset creation date comes back as
     * 0.
     */
    public Long getCreatedAt() {
        return created_at;
    }

    public String getOwnerId() {
        return owner_id;
    }

    public String getParentId() {
        return parent_id;
    }

    public int getPermissionSetId() {
        return permission_set_id;
    }

    /*
     * This method return pushNotification value of comment.
     */
    public Boolean getPushNotification() {
        return push_notification;
    }

    public void setArticleId(String article_id) {
        this.article_id = article_id;
    }

    public void setChildrenList(List<CommentInfo> children_list) {
        this.children_list = children_list;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommentId(String comment_id) {
        this.comment_id = comment_id;
    }

    public void setCommentMetaCounterList(List<GetCommentMetaCounterResponse> comment_meta_counter_list) {
        this.comment_meta_counter_list = comment_meta_counter_list;
    }

    /**
     * The argument is unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public void setCreatedAt(Long created_at) {
        this.created_at = created_at;
    }

    public void setOwnerId(String owner_id) {
        this.owner_id = owner_id;
    }

    public void setParentId(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setPermissionSetId(int permission_set_id) {
        this.permission_set_id = permission_set_id;
    }

    /*
     * This method set pushNotification value of comment.
     */
    public void setPushNotification(Boolean push_notification) {
        this.push_notification = push_notification;
    }

}
