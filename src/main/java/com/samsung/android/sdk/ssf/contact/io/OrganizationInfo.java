package com.samsung.android.sdk.ssf.contact.io;

/**
 * Organization information
 * 
 */
public class OrganizationInfo {
	/**
	 * The constructor and accessors map company onto com, position onto pst and department onto
	 * depart.
	 */
	protected String com;
	protected String pst;
	protected String depart;

	public OrganizationInfo() {

	}

	/**
	 * Values are stored as given, null included; nothing is trimmed or checked.
	 */
	public OrganizationInfo(String company, String position, String department) {
		this.com = company;
		this.pst = position;
		this.depart = department;
	}

	/**
	 * Gets company name
	 * 
	 * @return company name
	 */
	public String getCompany() {
		return this.com;
	}

	/**
	 * Gets department
	 * 
	 * @return department
	 */
	public String getDepartment() {
		return this.depart;
	}

	/**
	 * Gets position
	 * 
	 * @return position
	 */
	public String getPosition() {
		return this.pst;
	}

	/**
	 * Sets company
	 * 
	 * @param company
	 *            company name
	 */
	public void setCompany(String company) {
		this.com = company;
	}

	/**
	 * Sets department
	 * 
	 * @param department
	 *            department name
	 */
	public void setDepartment(String department) {
		this.depart = department;
	}

	/**
	 * Sets position
	 * 
	 * @param position
	 *            position value
	 */
	public void setPosition(String position) {
		this.pst = position;
	}
}
