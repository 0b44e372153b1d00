package com.samsung.android.sdk.ssf.contact.io;

/**
 * The Class EventInfo.
 */
public class EventInfo
{

	/** The TYPE. */
	protected String TYPE;

	/** The LABEL. */
	protected String LABEL;

	/** The DATE. */
	protected String DATE;

	/** The d14. */
	protected String d14;

	/** The d15. */
	protected String d15;

	/**
	 * Gets the d14.
	 *
	 * @return the d14
	 */
	public String getD14() {
		// d14 and d15 are stored and returned exactly as given; nothing in this class reads them.
		return d14;
	}

	/**
	 * Sets the d14.
	 *
	 * @param d14 the new d14
	 */
	public void setD14(String d14) {
		this.d14 = d14;
	}

	/**
	 * Gets the d15.
	 *
	 * @return the d15
	 */
	public String getD15() {
		return d15;
	}

	/**
	 * Sets the d15.
	 *
	 * @param d15 the new d15
	 */
	public void setD15(String d15) {
		this.d15 = d15;
	}

	/**
	 * Instantiates a new event info.
	 *
	 * @param type the type
	 * @param date the date
	 */
	public EventInfo(String type, String date) {
		// Type and date can be set only here because they have no setters. Label, d14 and d15 can
		// change later.
		this.TYPE = type;
		this.DATE = date;
	}

	/**
	 * Gets the date.
	 *
	 * @return the date
	 */
	public String getDate() {
		return DATE;
	}

	/**
	 * Gets the label.
	 *
	 * @return the label
	 */
	public String getLabel() {
		return LABEL;
	}

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public String getType() {
		return TYPE;
	}

	/**
	 * Sets the label.
	 *
	 * @param label
	 *            the new label
	 */
	public void setLabel(String label) {
		this.LABEL = label;
	}

}
