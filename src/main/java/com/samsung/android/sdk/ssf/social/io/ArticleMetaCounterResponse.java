/*
 * Result for one counter on one article, extending SsfResult with the counter's key, value,
 * only_once flag, timestamps and a list of MemberDetails entries. Values are stored as given;
 * nothing checks value against the member list.
 */
package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.List;

public class ArticleMetaCounterResponse extends SsfResult {
	protected String article_id;
	protected Long created_at;
	/**
	 * Each MemberDetails holds a member id, its own value and an update time; the getter returns
	 * the same list object the setter stored, or null if never set.
	 */
	protected List<MemberDetails> member_list;
	protected String meta_key;
	/**
	 * Primitive, so it reads false when absent, while the boxed timestamps stay null.
	 */
	protected boolean only_once;
	protected Long updated_at;
	protected int value;

	public String getArticleId() {
		return article_id;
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

	public void setArticleId(final String articleId) {
		this.article_id = articleId;
	}

	public void setCreatedTime(final Long createdTime) {
		this.created_at = createdTime;
	}

	public void setMemberList(final List<MemberDetails> membersList) {
		this.member_list = membersList;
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
