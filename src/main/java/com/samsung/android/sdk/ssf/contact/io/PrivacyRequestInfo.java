package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;
import java.util.List;

/**
 * Privacy request information
 * 
 */
public class PrivacyRequestInfo {
	protected String lvl; // level
	/**
	 * Starts as an empty list, but both constructors overwrite it with the argument.
	 */
	protected List<ContactRequestInfo> cts = new ArrayList<ContactRequestInfo>(); // contact

	/**
	 * Constructor
	 * 
	 * @param level
	 *            Privacy level
	 */
	public PrivacyRequestInfo(String level) {
		// Passing null replaces the empty list, so cts is null after this constructor.
		this(level, null);
	}

	/**
	 * Constructor
	 * 
	 * @param level
	 *            Privacy level
	 * @param contact
	 *            Contact information
	 */
	public PrivacyRequestInfo(String level, ArrayList<ContactRequestInfo> contact) {
		this.lvl = level;
		// The list is kept by reference, not copied, and null is kept as is.
		this.cts = contact;
	}

	/**
	 * Gets Privacy level
	 * 
	 * @return Privacy level
	 */
	public String getLevel() {
		return lvl;
	}

	/**
	 * Sets contact Info
	 * 
	 * @param contact
	 *            Contact Information
	 */
	public void setContacts(ArrayList<ContactRequestInfo> contact) {
		this.cts = contact;
	}

	/**
	 * Sets Privacy level
	 * 
	 * @param level
	 *            Privacy level
	 */
	public void setLevel(String level) {
		this.lvl = level;
	}

	@Override
	public String toString() {
		// A null cts prints as "null".
		return "PrivacyRequestInfo [lvl=" + lvl + ", cts=" + cts + "]";
	}
}
