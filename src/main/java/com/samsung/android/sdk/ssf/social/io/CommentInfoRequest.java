/*
 * Mutable bean for one comment on an article, holding the article_id, parent_id, text, permission
 * set, notification flag and one MetaData and one MetaCounter entry, all stored as given with no
 * checks.
 */
package com.samsung.android.sdk.ssf.social.io;

/**
 * 
 * This class holds the sample request of the comment information. Using this,
 * requester can set the comment value along with other parameters of a comment
 * on an article.
 */
public class CommentInfoRequest {

	/**
	 * Plain reference with no default, so it stays null unless set.
	 */
	protected String parent_id;
	protected String article_id;
	protected String comment;
	protected int permission_set_id;
	/**
	 * Primitive boolean here, unlike the boxed, null-initialized flag in ArticleInfoRequest, so an
	 * unset value reads false and cannot express that no choice was given.
	 */
	protected boolean push_notification;
	/**
	 * meta_data and meta_counter hold a single entry each and are null until set; they are the
	 * same MetaData and MetaCounter types that ArticleInfoRequest uses.
	 */
	protected MetaData meta_data;
	protected MetaCounter meta_counter;

	public String getArticleId() {
		return article_id;
	}

	public String getComment() {
		return comment;
	}

	public MetaCounter getMetaCounter() {
		return meta_counter;
	}

	public MetaData getMetaData() {
		return meta_data;
	}

	public String getParentId() {
		return parent_id;
	}

	public int getPermissionSetId() {
		return permission_set_id;
	}

	public boolean getPushNotification() {
		return push_notification;
	}

	public void setArticleId(final String articleId) {
		this.article_id = articleId;
	}

	public void setComment(final String comment) {
		this.comment = comment;
	}

	public void setMetaCounter(final MetaCounter metaCounter) {
		this.meta_counter = metaCounter;
	}

	public void setMetaData(final MetaData metaData) {
		this.meta_data = metaData;
	}

	public void setParentId(final String parentId) {
		this.parent_id = parentId;
	}

	public void setPermissionSetId(final int permissionSetId) {
		this.permission_set_id = permissionSetId;
	}

	public void setPushNotification(final boolean pushNotification) {
		this.push_notification = pushNotification;
	}
}
