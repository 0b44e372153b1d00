package com.samsung.android.sdk.enhancedfeatures.social.apis.request;

/**
 * A plain mutable holder, not built through a Builder. The fields stay null, false and 0 until
 * they are set.
 */
public class MetaCounterRequest {

	/**
	 * META counter: a meta key, a counter value and an "only_once" flag.
	 */

	private String meta_key;
	private boolean only_once;
	private int value;

	public String getMetaKey() {
		return meta_key;
	}

	public boolean getOnlyOnce() {
		return only_once;
	}

	public int getValue() {
		return value;
	}

	public void setMetaKey(String meta_key) {
		this.meta_key = meta_key;
	}

	public void setOnlyOnce(boolean only_once) {
		this.only_once = only_once;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
