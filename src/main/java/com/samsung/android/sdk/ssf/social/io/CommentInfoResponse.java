package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.List;

/**
 * This class holds the response to a comment information request.
 */
public class CommentInfoResponse extends SsfResult {
	protected String comment_id;
	/**
	 * Children are held as CommentId entries, not as full CommentInfoResponse objects.
	 */
	protected List<CommentId> children_list;
	/**
	 * created_at and updated_at are boxed. Unboxing a null value throws NullPointerException.
	 */
	protected Long created_at;
	protected String owner_id;
	protected String comment;
	protected String parent_id;
	protected String article_id;
	protected Long updated_at;
	protected int permission_set_id;
	/**
	 * Boxed here although CommentInfoRequest uses a primitive boolean, so a response may carry
	 * null.
	 */
	protected Boolean push_notification;
	protected List<CommentMetaCounterResponse> comment_meta_counter_list;

	public String getArticleId() {
		return article_id;
	}

	/**
	 * Returns the stored list reference, possibly null.
	 */
	public List<CommentId> getChildrenList() {
		return children_list;
	}

	/**
	 * The getter and its setter, setComment_meta_counter_list, use different names. Both read and
	 * write comment_meta_counter_list.
	 */
	public List<CommentMetaCounterResponse> getCommenMetaCounterList() {
		return comment_meta_counter_list;
	}

	/**
	 * 
	 * @return The comment text.
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * 
	 * @return The comment id, which identifies the comment.
	 */
	public String getCommentId() {
		return comment_id;
	}

	/**
	 * 
	 * @return The time at which the comment was created.
	 */
	public Long getCreatedTime() {
		return created_at;
	}

	public String getOwnerId() {
		return owner_id;
	}

	/**
	 * 
	 * @return The parent id of the comment.
	 */
	public String getParentId() {
		return parent_id;
	}

	/**
	 * 
	 * @return The permission set id of the comment.
	 */
	public int getPermissionSetId() {
		return permission_set_id;
	}

	/**
	 * 
	 * @return The push notification status of the comment.
	 */
	public Boolean getPushNotification() {
		return push_notification;
	}

	/**
	 * 
	 * @return The time at which the comment was updated.
	 */
	public Long getUpdatedTime() {
		return updated_at;
	}

	public void setArticleId(final String articleId) {
		this.article_id = articleId;
	}

	public void setChildrenList(final List<CommentId> childrenList) {
		this.children_list = childrenList;
	}

	public void setComment(final String comment) {
		this.comment = comment;
	}

	public void setCommentId(final String commentId) {
		this.comment_id = commentId;
	}

	public void setComment_meta_counter_list(
			final List<CommentMetaCounterResponse> commentMetaCounterList) {
		this.comment_meta_counter_list = commentMetaCounterList;
	}

	public void setCreatedTime(final Long createdTime) {
		this.created_at = createdTime;
	}

	public void setOwnerId(final String ownerId) {
		this.owner_id = ownerId;
	}

	public void setParentId(final String parentId) {
		this.parent_id = parentId;
	}

	public void setPermissionSetId(final int permissionSetId) {
		this.permission_set_id = permissionSetId;
	}

	public void setPushNotification(final Boolean pushNotification) {
		this.push_notification = pushNotification;
	}

	public void setUpdatedTime(final Long updatedTime) {
		this.updated_at = updatedTime;
	}

}
