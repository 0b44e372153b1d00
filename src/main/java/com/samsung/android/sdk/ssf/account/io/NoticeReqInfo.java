/*
 * Request payload of app ID, package version, language and country code, set only in the
 * constructor and read through getters.
 */
package com.samsung.android.sdk.ssf.account.io;

public class NoticeReqInfo {
	private String appid;
	private String pv;
	private String lang;
	private String country;

	public NoticeReqInfo(String aId, String packageVersion, String language, String countyCode) {
		this.appid = aId;
		this.pv = packageVersion;
		this.lang = language;
		this.country = countyCode;
	}

	public String getAppid() {
		return appid;
	}

	public String getCountry() {
		return country;
	}

	public String getLang() {
		return lang;
	}

	public String getPv() {
		return pv;
	}
}
