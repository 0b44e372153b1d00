/*
 * Request bean for one counter on one comment, the comment-keyed twin of ArticleMetaCounterRequest
 * with the same meta_key, only_once, inc, cancel_action and value fields. Unset numbers read 0 and
 * unset flags false; the class stores values as given and applies no rule between inc and value.
 */
package com.samsung.android.sdk.ssf.social.io;

/**
 * 
 * This class holds the value of a meta counter of a comment.
 */
public class CommentMetaCounterRequest {

	protected String meta_key;
	protected boolean only_once;
	protected String comment_id;
	protected int inc;
	protected boolean cancel_action;
	protected int value;

	public String getCommentId() {
		return comment_id;
	}

	public int getInc() {
		return inc;
	}

	public String getMetaKey() {
		return meta_key;
	}

	public int getValue() {
		return value;
	}

	public boolean isCancelAction() {
		return cancel_action;
	}

	public boolean isOnlyOnce() {
		return only_once;
	}

	public void setCancelAction(final boolean cancelAction) {
		this.cancel_action = cancelAction;
	}

	public void setCommentId(final String commentId) {
		this.comment_id = commentId;
	}

	public void setInc(final int inc) {
		this.inc = inc;
	}

	public void setMetaKey(final String metaKey) {
		this.meta_key = metaKey;
	}

	public void setOnlyOnce(final boolean onlyOnce) {
		this.only_once = onlyOnce;
	}

	public void setValue(final int value) {
		this.value = value;
	}

}
