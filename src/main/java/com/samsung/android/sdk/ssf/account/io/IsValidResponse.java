/*
 * Holder of a status code and description, a device type, arrays of service and child conditions,
 * and two package entries, pkg and esu_pkg.
 */
package com.samsung.android.sdk.ssf.account.io;

import java.util.Arrays;

public class IsValidResponse {

	private PackageInfo esu_pkg;

	public PackageInfo getEsuPkg() {
		return esu_pkg;
	}

	/**
	 * Fields are declared in two places in this class. st_desc, device_type_value, pkg and esu_pkg
	 * have only getters.
	 */
	private int st;
	private String st_desc;

	public IsValidResponse() {
	}
	
	public PackageInfo getPkg() {
		return pkg;
	}

	public int getSt() {
		return st;
	}

	public String getStatusDescription() {
		return st_desc;
	}

	public String getDeviceTypeValue() {
		return device_type_value;
	}

	public ServiceCondition[] getSvc() {
		return svc;
	}

	public ChildCondition[] getChild() {
		return child;
	}

	public void setSt(int pstatus) {
		st = pstatus;
	}

	public void setSvc(ServiceCondition[] svc) {
		this.svc = svc;
	}

	public void setChild(ChildCondition[] child) {
		this.child = child;
	}

	private ChildCondition[] child;
	private ServiceCondition[] svc;
	private String device_type_value;
	private PackageInfo pkg;
	
	
	@Override
	public String toString() {
		return "IsValidResponse [status=" + st + ", status description=" + st_desc + ", device type="
				+ device_type_value + ", serviceCondition=" + Arrays.toString(svc) + ", child= "
				+ Arrays.toString(child) + "]";
	}
}
