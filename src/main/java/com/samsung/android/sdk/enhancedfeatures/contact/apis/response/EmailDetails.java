/*
 * Holds one email address with its type and label as strings; with no constructor declared, all
 * three start null until set.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

public class EmailDetails {
	protected String ADDRESS;
	protected String TYPE;
	protected String LABEL;

	public String getAddress() {
		return ADDRESS;
	}

	public String getLabel() {
		return LABEL;
	}

	public String getType() {
		return TYPE;
	}

	public void setAddress(final String address) {
		ADDRESS = address;
	}

	public void setLabel(final String label) {
		LABEL = label;
	}

	public void setType(final String type) {
		TYPE = type;
	}

}
