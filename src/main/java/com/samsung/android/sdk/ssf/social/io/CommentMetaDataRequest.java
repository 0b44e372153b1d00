/*
 * Request bean pairing one string meta_key and value with the comment_id it targets, the
 * comment-keyed twin of ArticleMetaDataRequest; values are stored unchecked.
 */
package com.samsung.android.sdk.ssf.social.io;

/**
 * 
 * This class holds the comment data.
 */
public class CommentMetaDataRequest {
	protected String meta_key;
	protected String value;
	protected String comment_id;

	public String getCommentId() {
		return comment_id;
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

	public void setMetaKey(final String metaKey) {
		this.meta_key = metaKey;
	}

	public void setValue(final String value) {
		this.value = value;
	}
}
