/*
 * Holds one postal address as separate string fields; only the type is given at construction, so
 * every other field stays null until its setter runs.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

public class AddressDetails {
	protected String POBOX;
	protected String STREET;
	protected String POSTCODE;
	protected String CITY;
	protected String REGION;
	protected String COUNTRY;
	protected String TYPE;
	protected String LABEL;
	/**
	 * Data1 and Data6 are passed through unchanged; nothing here derives them from the named
	 * address fields or checks them against those fields.
	 */
	protected String Data1;
	protected String Data6;

	public AddressDetails(String type) {
		TYPE = type;
	}

	public String getCity() {
		return CITY;
	}

	public String getCountry() {
		return COUNTRY;
	}

	public String getData1() {
		return Data1;
	}

	public String getData6() {
		return Data6;
	}

	public String getLabel() {
		return LABEL;
	}

	public String getPoBox() {
		return POBOX;
	}

	public String getPostCode() {
		return POSTCODE;
	}

	public String getRegion() {
		return REGION;
	}

	public String getStreet() {
		return STREET;
	}

	public String getType() {

		return TYPE;
	}

	public void setCity(String city) {
		CITY = city;
	}

	public void setCountry(String country) {
		COUNTRY = country;
	}

	public void setData1(String data1) {
		this.Data1 = data1;
	}

	public void setData6(String data6) {
		this.Data6 = data6;
	}

	public void setLabel(String label) {
		LABEL = label;
	}

	/**
	 * The setter is spelled setPobox while the getter is getPoBox; both write and read POBOX.
	 */
	public void setPobox(String pobox) {
		POBOX = pobox;
	}

	public void setPostCode(String postCode) {
		this.POSTCODE = postCode;
	}

	public void setRegion(String region) {
		REGION = region;
	}

	public void setStreet(String street) {
		STREET = street;
	}

	public void setType(String type) {
		TYPE = type;
	}

}
