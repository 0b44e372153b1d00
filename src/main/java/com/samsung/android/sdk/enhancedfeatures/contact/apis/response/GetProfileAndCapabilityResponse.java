package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import java.util.List;

/**
 * Every field is null until set. The image bytes and the app list are kept by reference, not
 * copied.
 */
public class GetProfileAndCapabilityResponse {

	protected byte[] imageContent;
	
	protected String nm;
	protected List<AppSerivceIDDetails> appList;

	protected String status;

	/**
	 * May be null when no list was set. An empty list is not supplied by default.
	 */
	public List<AppSerivceIDDetails> getAppList() {
		return appList;
	}

	public byte[] getImageContent() {
		return imageContent;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return nm;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	public void setAppList(List<AppSerivceIDDetails> appList) {
		this.appList = appList;
	}

	/**
	 * @param imageContent
	 *            the imageContent to set
	 */
	public void setImageContent(final byte[] imageContent) {
		this.imageContent = imageContent;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(final String name) {
		this.nm = name;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(final String status) {
		this.status = status;
	}

}
