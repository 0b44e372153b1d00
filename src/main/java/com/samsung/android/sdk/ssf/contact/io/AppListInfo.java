/*
 * Pairs an app_id string with an integer svc_id; the accessors use camel-case names while the
 * fields keep snake_case names.
 */
package com.samsung.android.sdk.ssf.contact.io;

public class AppListInfo {
	
	private String app_id;
	private int svc_id;
	
	public  AppListInfo() {}
	
	public String getAppId() {
		return app_id;
	}
	
    public int getSvcId() {
    	return svc_id;
	}
	
	public void setAppId(String app_id) {
		this.app_id = app_id;
	}
	
	public void setSvcId(int svc_id) {
		this.svc_id = svc_id;
	}
	
}
