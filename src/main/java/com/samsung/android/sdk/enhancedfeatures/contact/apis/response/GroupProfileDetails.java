/*
 * Holds a list of ProfileDetails together with a Long timestamp.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import java.util.ArrayList;
import java.util.List;

public class GroupProfileDetails {
	protected List<ProfileDetails> cts;

	/**
	 * The list starts empty rather than null, so getContactList returns a usable list until setCts
	 * replaces it.
	 */
	public GroupProfileDetails() {
		cts = new ArrayList<ProfileDetails>();
	}

	/**
	 * Boxed Long that stays null until setTt.
	 */
	protected Long tt;

	public List<ProfileDetails> getContactList() {
		return cts;
	}

	public Long getTimeStamp() {
		return tt;
	}

	public void setCts(List<ProfileDetails> cts) {
		this.cts = cts;
	}

	public void setTt(Long tt) {
		this.tt = tt;
	}

}
