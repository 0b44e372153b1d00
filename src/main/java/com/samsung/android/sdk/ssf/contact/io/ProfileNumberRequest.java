package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;

/**
 * Profile request information using phone number
 * 
 */
public class ProfileNumberRequest {
	protected String msisdn;
	/**
	 * Stored and returned by reference; null until setDuidList is called.
	 */
	protected ArrayList<String> duidList;

	public ArrayList<String> getDuidList() {
		return duidList;
	}

	/**
	 * Gets phone number
	 * 
	 * @return Phone number
	 */
	public String getMsisdn() {
		return msisdn;
	}

	public void setDuidList(ArrayList<String> duidList) {
		this.duidList = duidList;
	}

	/**
	 * Sets phone number
	 * 
	 * @param msisdn
	 *            Phone number
	 */
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
}
