package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

/**
 * All four values are set by the only constructor. There is no no-argument form.
 */
public class ProfilePushInfo {

	protected Long timeStamp;
	protected String appData;
	protected String sessionInfo;
	protected int pushType;
	
	public ProfilePushInfo(final int pushType, final String sessionInfo, final String appData, final Long timeStamp) {
		this.pushType = pushType; 
		this.sessionInfo = sessionInfo;
		this.appData = appData;
		this.timeStamp = timeStamp;
	}

	
	
	/**
	 * @return the appData
	 */
	public String getAppData() {
		return appData;
	}

	/**
	 * @return the sessionInfo
	 */
	public String getSessionInfo() {
		return sessionInfo;
	}

	/**
	 * @return the timeStamp
	 */
	public long getTimeStamp() {
		// Unboxes the Long field, so a null timestamp passed to the constructor throws
		// NullPointerException here.
		return timeStamp;
	}
	
	/**
	 * @return the pushType
	 */
	public int getpushType() {
		return pushType;
	}
	
	/**
	 * @param appData
	 *            the appData to set
	 */
	public void setAppData(final String appData) {
		this.appData = appData;
	}

	/**
	 * @param sessionInfo
	 *            the sessionInfo to set
	 */
	public void setSessionInfo(final String sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	/**
	 * @param timeStamp
	 *            the timeStamp to set
	 */
	public void setTimeStamp(final long timeStamp) {
		// The primitive argument is boxed, so once set through this method the field is never
		// null.
		this.timeStamp = timeStamp;
	}

	/**
	 * @param pushType
	 *            the pushType to set
	 */
	public void setpushType(final int pushType) {
		this.pushType = pushType;
	}
	
	
}
