package com.samsung.android.sdk.ssf.social.io;

/** One reply in a comment's children_list: its comment id. */
public class CommentId {
	protected String comment_id;

	public String getCommentId() {
		return comment_id;
	}

}
