/*
 * Holds the company, position and department strings of one organization entry.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

public class OrganizationDetails {
	protected String com;
	protected String pst;
	protected String depart;

	public OrganizationDetails() {

	}

	/**
	 * Arguments go in the order company, position, department; since all are strings, swapping the
	 * last two compiles but mixes up the getters.
	 */
	public OrganizationDetails(String company, String pst, String depart) {
		this.com = company;
		this.pst = pst;
		this.depart = depart;
	}

	public String getCompany() {
		return com;
	}

	public String getDepartment() {
		return depart;
	}

	public String getPosition() {
		return pst;
	}

	public void setCompany(String company) {
		this.com = company;
	}

	public void setDepartment(String depart) {
		this.depart = depart;
	}

	public void setPosition(String pst) {
		this.pst = pst;
	}

}
