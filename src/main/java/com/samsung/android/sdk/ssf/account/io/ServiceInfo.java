/*
 * Carries a service id, a status and an optional app id on top of CommonInfo; the two-argument
 * constructor leaves appid null until setAppid runs, and toString prints all three.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

public class ServiceInfo extends CommonInfo {
	private String appid;
	private int sid;
	private int status;

	/**
	 * Both ints start at 0 and appid starts at null.
	 */
	public ServiceInfo() {
	}

	public ServiceInfo(int sid, int status) {
		this.sid = sid;
		this.status = status;
	}

	public String getAppid() {
		return appid;
	}

	public int getServiceId() {
		return sid;
	}

	public int getStatus() {
		return status;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setServiceId(int sid) {
		this.sid = sid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ServiceInfo [appid=").append(appid).append(", sid=")
				.append(sid).append(", status=").append(status).append("]");
		return builder.toString();
	}

}
