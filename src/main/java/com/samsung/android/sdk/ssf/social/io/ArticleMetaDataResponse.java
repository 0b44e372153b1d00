/*
 * Result for one string metadata entry on an article, extending SsfResult with the article id,
 * key, value and creation time. created_at is a boxed Long, so getCreatedTime returns null rather
 * than 0 when no time was set.
 */
package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class ArticleMetaDataResponse extends SsfResult {
	protected String article_id;
	protected Long created_at;
	protected String meta_key;
	protected String value;

	public String getArticleId() {
		return article_id;
	}

	public Long getCreatedTime() {
		return created_at;
	}

	public String getMetaKey() {
		return meta_key;
	}

	public String getValue() {
		return value;
	}

	public void setArticleId(final String articleId) {
		this.article_id = articleId;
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
