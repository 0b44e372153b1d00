/*
 * Mutable request bean naming one counter on one article by article_id and meta_key, with integer
 * inc and value fields and only_once and cancel_action flags. Every field is primitive or String,
 * so unset numbers read 0 and unset flags read false; the class applies no rule between inc and
 * value.
 */
package com.samsung.android.sdk.ssf.social.io;

public class ArticleMetaCounterRequest {
	protected String meta_key;
	protected boolean only_once;
	protected String article_id;
	protected int inc;
	protected boolean cancel_action;
	protected int value;

	public String getArticleId() {
		return article_id;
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

	public void setArticleId(final String articleId) {
		this.article_id = articleId;
	}

	public void setCancelAction(final boolean cancelAction) {
		this.cancel_action = cancelAction;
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
