/*
 * Counter entry with a key, an integer value and an only_once flag, embedded once in
 * ArticleInfoRequest and CommentInfoRequest; an unset value reads 0 and only_once reads false.
 */
package com.samsung.android.sdk.ssf.social.io;

public class MetaCounter {
	protected String meta_key;
	protected boolean only_once;
	protected int value;

	public String getMetaKey() {
		return meta_key;
	}

	public int getValue() {
		return value;
	}

	public boolean isOnlyOnce() {
		return only_once;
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
