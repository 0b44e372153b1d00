/*
 * Holds an article's id, name and creation time as a plain mutable bean with no checks;
 * ArticlesInfoResponse carries a list of these.
 */
package com.samsung.android.sdk.ssf.social.io;

public class ArticleDetails {
	protected String article_id;
	/**
	 * Primitive, so a time that was never set reads 0 rather than null.
	 */
	protected long created_at;
	protected String name;

	public String getArticleId() {
		return article_id;
	}

	public long getCreatedTime() {
		return created_at;
	}

	public String getName() {
		return name;
	}

	public void setArticleId(String articleId) {
		this.article_id = articleId;
	}

	public void setCreatedTime(long createdTime) {
		this.created_at = createdTime;
	}

	public void setName(String name) {
		this.name = name;
	}

}
