/*
 * SsfResult subclass carrying the access and refresh tokens, a String device unique ID, server URL
 * entries, service entries and a package entry. Because it extends SsfResult, it fits as the T of
 * TokenResponseListener, which sets its result code and HTTP status on success.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.Arrays;

public class JoinResponse extends SsfResult{

	private ServiceInfo[] services;
	
	
	public String getAccessToken() {
		return access_token;
	}

	public String getDeviceUniqueId() {
		return duid;
	}

	public PackageInfo getPkg() {
		return pkg;
	}

	public String getRefreshToken() {
		return refresh_token;
	}

	public ServerInfo[] getServerUrls() {
		return urls;
	}

	public ServiceInfo[] getServicesInfo() {
		return services;
	}

	public void setAccessToken(String access_token) {
		this.access_token = access_token;
	}

	public void setDeviceUniqueId(String duid) {
		this.duid = duid;
	}

	public void setPkg(PackageInfo pkg) {
		this.pkg = pkg;
	}

	public void setRefreshToken(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public void setServerUrls(ServerInfo[] urls) {
		this.urls = urls;
	}

	public void setServices(ServiceInfo[] services) {
		this.services = services;
	}

	@Override
	public String toString() {
		return "JoinResponse [duid=" + duid + ", refresh_token=" + refresh_token + ", urls="
				+ Arrays.toString(urls) + ", access_token=" + access_token + ", services="
				+ Arrays.toString(services) + "], " + pkg;
	}

	/**
	 * These fields are declared after the methods that use them.
	 */
	private String access_token;
	private String duid;
	private PackageInfo pkg;
	private String refresh_token;
	private ServerInfo[] urls;
}
