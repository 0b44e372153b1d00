/*
 * String key and value pair, embedded once in ArticleInfoRequest and CommentInfoRequest; both
 * fields stay null until set.
 */
package com.samsung.android.sdk.ssf.social.io;

public class MetaData {
	protected String meta_key;
	protected String value;

	public String getMetaKey() {
		return meta_key;
	}

	public String getValue() {
		return value;
	}

	public void setMetaKey(final String metaKey) {
		this.meta_key = metaKey;
	}

	public void setValue(final String value) {
		this.value = value;
	}

}
