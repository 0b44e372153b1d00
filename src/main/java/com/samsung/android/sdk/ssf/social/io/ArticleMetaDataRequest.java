/*
 * Request bean pairing one string meta_key and value with the article_id it targets; unlike
 * ArticleMetaCounterRequest the value is a String, and nothing is validated.
 */
package com.samsung.android.sdk.ssf.social.io;

public class ArticleMetaDataRequest {
	protected String meta_key;
	protected String value;
	protected String article_id;

	public String getArticleId() {
		return article_id;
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

	public void setMetaKey(final String metaKey) {
		this.meta_key = metaKey;
	}

	public void setValue(final String value) {
		this.value = value;
	}
}
