package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.SsfResult;

/**
 * This class holds the response after setting some data on an existing
 * comment.
 * 
 */
public class CommentMetaDataResponse extends SsfResult {
	protected String comment_id;
	/**
	 * Boxed Long, so getCreatedTime() may return null. This type has no updated time, unlike
	 * CommentInfoResponse.
	 */
	protected Long created_at;
	protected String meta_key;
	protected String value;

	public String getCommentId() {
		return comment_id;
	}

	/**
	 * 
	 * @return The time at which the comment data was created.
	 */
	public Long getCreatedTime() {
		return created_at;
	}

	public String getMetaKey() {
		return meta_key;
	}

	public String getValue() {
		return value;
	}

	public void setCommentId(final String commentId) {
		this.comment_id = commentId;
	}

	public void setCreatedTime(final Long createdTime) {
		this.created_at = createdTime;
	}

	public void setMetaKey(final String metaKey) {
		this.meta_key = metaKey;
	}

	public void setValue(final String value) {
		this.value = value;
	}

}
