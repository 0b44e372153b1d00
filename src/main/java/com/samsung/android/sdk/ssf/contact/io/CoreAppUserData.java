/*
 * Holds a device id, an optional type, and a service id and status pair; the shorter constructors
 * chain into the four-argument one, filling the parts they omit.
 */
package com.samsung.android.sdk.ssf.contact.io;

public class CoreAppUserData {
	protected String type;
	protected String duid;
	protected int serviceID;
	protected int serviceStatus;

	public CoreAppUserData(String duid, int serviceID, int serviceStatus) {
		// Type is left null when only service values are given.
		this(duid, null, serviceID, serviceStatus);
	}

	public CoreAppUserData(String duid, String type){
		// Both service values default to 0 when only the type is given.
		this(duid, type, 0, 0);
	}

	public CoreAppUserData(String duid, String type, int serviceID, int serviceStatus) {
		this.duid = duid;
		this.type = type;
		this.serviceID = serviceID;
		this.serviceStatus = serviceStatus;
	}

	public String getType() {
		return type;
	}

	public String getDuid() {
		return duid;
	}

	public int getServiceID() {
		return serviceID;
	}

	public int getServiceStatus() {
		return serviceStatus;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDuid(String duid) {
		this.duid = duid;
	}

	public void setServiceID(int serviceID) {
		this.serviceID = serviceID;
	}

	public void setServiceStatus(int serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

}
