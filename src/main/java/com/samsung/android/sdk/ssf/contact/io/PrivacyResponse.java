package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.SsfResult;

/**
 * Privacy response information
 * 
 */
public class PrivacyResponse extends SsfResult {
	/**
	 * The level is kept as a string; Privacy.fromString turns it into a Privacy, falling back to
	 * PRIVACY_LIMITED_PUBLIC.
	 */
	protected String lvl;

	/**
	 * Gets Privacy level
	 * 
	 * @return Privacy level
	 */
	public String getLevel() {
		return lvl;
	}

	/**
	 * Sets Privacy level
	 * 
	 * @param lvl
	 *            Privacy level
	 */
	public void setLevel(String lvl) {
		this.lvl = lvl;
	}

	@Override
	public String toString() {
		return "PrivacyResponse [lvl=" + lvl + "]";
	}
}
