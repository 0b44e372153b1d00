/*
 * Result for one counter on one comment, extending SsfResult with the same shape as
 * ArticleMetaCounterResponse but keyed by comment_id; CommentInfoResponse holds a list of these.
 */
package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.List;

public class CommentMetaCounterResponse extends SsfResult {
	protected String comment_id;
	protected Long created_at;
	/**
	 * The getter hands back the same list object the setter stored, null until set; each
	 * MemberDetails has its own primitive value and update time.
	 */
	protected List<MemberDetails> member_list;
	protected String meta_key;
	protected boolean only_once;
	/**
	 * Boxed timestamps stay null when absent, while value and only_once, being primitives, read 0
	 * and false.
	 */
	protected Long updated_at;
	protected int value;

	public String getCommentId() {
		return comment_id;
	}

	public Long getCreatedTime() {
		return created_at;
	}

	public List<MemberDetails> getMemberList() {
		return member_list;
	}

	public String getMetaKey() {
		return meta_key;
	}

	public Long getUpdatedTime() {
		return updated_at;
	}

	public int getValue() {
		return value;
	}

	public boolean isOnlyOnce() {
		return only_once;
	}

	public void setCommentId(final String commentId) {
		this.comment_id = commentId;
	}

	public void setCreatedTime(final Long createdTime) {
		this.created_at = createdTime;
	}

	public void setMemberList(final List<MemberDetails> memberList) {
		this.member_list = memberList;
	}

	public void setMetaKey(final String metaKey) {
		this.meta_key = metaKey;
	}

	public void setOnlyOnce(final boolean onlyOnce) {
		this.only_once = onlyOnce;
	}

	public void setUpdatedTime(final Long updatedTime) {
		this.updated_at = updatedTime;
	}

	public void setValue(final int value) {
		this.value = value;
	}

}
