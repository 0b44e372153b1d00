/*
 * Holds one event as strings; the constructor takes the type and date, while the label, Data14 and
 * Data15 stay null until their setters run.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

public class EventDetails {
	protected String TYPE;
	protected String DATE;
	protected String LABEL;
	protected String Data15;
	protected String Data14;

	/**
	 * The date is stored as the given text; no parsing or format check happens here.
	 */
	public EventDetails(String type, String date) {
		TYPE = type;
		DATE = date;
	}

	public String getData14() {
		return Data14;
	}

	public String getData15() {
		return Data15;
	}

	public String getDate() {
		return DATE;
	}

	public String getLabel() {
		return LABEL;
	}

	public String getType() {

		return TYPE;
	}

	public void setData14(String data14) {
		Data14 = data14;
	}

	public void setData15(String data15) {
		Data15 = data15;
	}

	public void setDate(String date) {
		DATE = date;
	}

	public void setLabel(String label) {
		LABEL = label;
	}

	public void setType(String type) {
		TYPE = type;
	}

}
