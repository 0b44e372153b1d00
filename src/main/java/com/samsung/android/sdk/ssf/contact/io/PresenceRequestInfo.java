package com.samsung.android.sdk.ssf.contact.io;

/**
 * Presence request information
 * 
 */
public class PresenceRequestInfo {
	/**
	 * There are no getters; the fields are read only by code in this package or by subclasses.
	 */
	protected String prsc; // presence
	protected String status; // status
	
	/**
	 * Constructor
	 */
	public PresenceRequestInfo() {
		prsc = null;
		status = null;
	}
	
	/**
	 * Constructor
	 * @param prsc	Presence
	 */
	public PresenceRequestInfo(String prsc) {
		// status stays null, as with the no-argument constructor.
		this.prsc = prsc;
	}

	/**
	 * @param presence	Presence
	 */
	public void setPresence(String presence) {
		this.prsc = presence;
	}
	
	/**
	 * @param status	Status message
	 */
	public void setStatus(String status) {
		this.status = status;
	}
}
