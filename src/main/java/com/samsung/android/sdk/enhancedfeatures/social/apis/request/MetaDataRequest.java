/*
 * Mutable key/value holder that CreateArticleRequest.Builder.setMetaData attaches to an article
 * request; both strings stay null until their setters run.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.request;

public class MetaDataRequest {

	/**
	 * META data has two properties, meta_key and value.
	 */
	private String meta_key;
	private String value;

	public String getMetaKey() {
		return meta_key;
	}

	public String getValue() {
		return value;
	}

	public void setMetaKey(String meta_key) {
		this.meta_key = meta_key;
	}

	/**
	 * No check is made, so null or empty strings are stored as given and later returned by
	 * getValue.
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
