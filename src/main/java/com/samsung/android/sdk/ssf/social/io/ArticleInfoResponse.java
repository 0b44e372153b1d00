/*
 * Result object describing one article, extending SsfResult with the article's ids, owner, text
 * fields, permission set, notification flag, comment count, timestamps and a list of per-key
 * counter results. It only stores and returns values; nothing here computes or checks them.
 */
package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.List;

public class ArticleInfoResponse extends SsfResult {
	protected String app_id;
	protected String article_id;
	/**
	 * Each element is an ArticleMetaCounterResponse, itself an SsfResult; the getter returns the
	 * very list object passed to the setter, so changes made through either reference are seen by
	 * both.
	 */
	protected List<ArticleMetaCounterResponse> article_meta_counter_list;
	/**
	 * Primitive, so it reads 0 if never set; nothing checks it against any list of comments.
	 */
	protected int comment_count;
	/**
	 * Timestamps are boxed Long, so unlike the primitive created_at in ArticleDetails they stay
	 * null when absent instead of reading 0.
	 */
	protected Long created_at;
	protected String description;
	protected String group_id;
	protected String name;
	protected String owner_id;
	protected int permission_set_id;
	protected Boolean push_notification;
	protected int sid;
	protected Long updated_at;

	public String getAppId() {
		return app_id;
	}

	public String getArticleId() {
		return article_id;
	}

	public List<ArticleMetaCounterResponse> getArticleMetaCounterList() {
		return article_meta_counter_list;
	}

	public int getCommentCount() {
		return comment_count;
	}

	/**
	 * Accessor names differ from field names (created_at, updated_at), so code working with field
	 * names and code calling these methods see different names for the same value.
	 */
	public Long getCreatedTime() {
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

	public Long getUpdatedTime() {
		return updated_at;
	}

	public void setAppId(final String appId) {
		this.app_id = appId;
	}

	public void setArticleId(final String articleId) {
		this.article_id = articleId;
	}

	public void setArticleMetaCounterList(
			final List<ArticleMetaCounterResponse> list) {
		this.article_meta_counter_list = list;
	}

	public void setCommentCount(final int commentCount) {
		this.comment_count = commentCount;
	}

	public void setCreatedTime(final Long createdTime) {
		this.created_at = createdTime;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setGroupId(final String groupId) {
		this.group_id = groupId;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setOwnerId(final String ownerId) {
		this.owner_id = ownerId;
	}

	public void setPermissionSetId(final int permissionSetId) {
		this.permission_set_id = permissionSetId;
	}

	public void setPushNotification(final Boolean pushNotification) {
		this.push_notification = pushNotification;
	}

	public void setSid(final int sid) {
		this.sid = sid;
	}

	public void setUpdatedTime(final Long updatedTime) {
		this.updated_at = updatedTime;
	}

}
