/*
 * Pairs an app id string with an int service id, which stays 0 until setServiceId is called.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

public class AppSerivceIDDetails {
	private String appId;
	private int serviceId;

	public String getAppid() {
		return appId;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

}
