/*
 * An SsfResult carrying ContactResponse entries in cts and a Long timestamp tt; the constructor
 * starts cts as an empty list, while tt stays null until set.
 */
package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;
import java.util.List;

public class ContactReadResponse  extends SsfResult {

	protected List<ContactResponse> cts;
	protected Long tt;

	public ContactReadResponse() {
		super();
		this.cts = new ArrayList<ContactResponse>();
	}
	
	public List<ContactResponse> getContactsList() {
		return cts;
	}
	
	public Long getTimeStamp() {
		return tt;
	}
}
