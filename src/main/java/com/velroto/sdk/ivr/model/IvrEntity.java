package com.velroto.sdk.ivr.model;

import java.util.List;

public class IvrEntity {

	private int status;
	
	private String number;
	
	private String version;
	
	private List<IvrMenu> ivrList;

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @param number the number to set
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * @param ivrList the ivrList to set
	 */
	public void setIvrList(List<IvrMenu> ivrList) {
		this.ivrList = ivrList;
	}

	/**
	 * @return the ivrList
	 */
	public List<IvrMenu> getIvrList() {
		return ivrList;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "IvrEntity [status=" + status + ", number=" + number + ", version=" + version + ", ivrList=" + ivrList
				+ "]";
	}
}
