package com.samsung.android.sdk.ssf.contact.io;

/**
 * The Class AddressInfo.
 */
public class AddressInfo
{
	
	/** The TYPE. */
	protected String TYPE;
	
	/** The STREET. */
	protected String STREET; 
	
	/** The POBOX. */
	protected String POBOX; 
	
	/** The CITY. */
	protected String CITY;
	
	/** The REGION. */
	protected String REGION;
	
	/** The POSTCODE. */
	protected String POSTCODE; 
	
	/** The COUNTRY. */
	protected String COUNTRY;
	
	/** The d1. */
	protected String d1;
	
	/** The d6. */
	protected String d6;
	/**
	 * Gets the d1.
	 *
	 * @return the d1
	 */
	public String getD1() {
		// d1 and d6 are stored and returned exactly as given; nothing in this class reads them.
		return d1;
	}
	
	/**
	 * Sets the d1.
	 *
	 * @param d1 the new d1
	 */
	public void setD1(String d1) {
		this.d1 = d1;
	}
	
	/**
	 * Gets the d6.
	 *
	 * @return the d6
	 */
	public String getD6() {
		return d6;
	}
	
	/**
	 * Sets the d6.
	 *
	 * @param d6 the new d6
	 */
	public void setD6(String d6) {
		this.d6 = d6;
	}

	/** The LABEL. */
	protected String LABEL;
	
	/**
	 * Instantiates a new address info.
	 *
	 * @param type the type
	 */
	public AddressInfo (String type)
	{
		// TYPE is set only here and has no setter, so an address keeps the type it was built with.
		// All other fields start as null.
		this.TYPE = type;
	}
	
	/**
	 * Gets the city.
	 *
	 * @return the city
	 */
	public String getCity() {
		return CITY;
	}
	
	/**
	 * Gets the country.
	 *
	 * @return the country
	 */
	public String getCountry() {
		return COUNTRY;
	}
	
	/**
	 * Gets the label.
	 *
	 * @return the label
	 */
	public String getLabel() {
		return LABEL;
	}
	
	/**
	 * Gets the po box.
	 *
	 * @return the po box
	 */
	public String getPoBox() {
		return POBOX;
	}
	
	/**
	 * Gets the post code.
	 *
	 * @return the post code
	 */
	public String getPostCode() {
		return POSTCODE;
	}
	
	/**
	 * Gets the region.
	 *
	 * @return the region
	 */
	public String getRegion() {
		return REGION;
	}
	
	/**
	 * Gets the street.
	 *
	 * @return the street
	 */
	public String getStreet() {
		return STREET;
	}
	
	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public String getType() {
		return TYPE;
	}
	
	
	/**
	 * Sets the country.
	 *
	 * @param country the new country
	 */
	public void setCountry(String country) {
		this.COUNTRY = country;
	}
	
	/**
	 * Sets the label.
	 *
	 * @param label the new label
	 */
	public void setLabel(String label) {
		this.LABEL = label;
	}
	
	/**
	 * Sets the pobox.
	 *
	 * @param pobox the new pobox
	 */
	public void setPobox(String pobox) {
		// setPobox and setPostcode write POBOX and POSTCODE, which getPoBox and getPostCode read
		// back.
		this.POBOX = pobox;
	}
	
	/**
	 * Sets the postcode.
	 *
	 * @param postcode the new postcode
	 */
	public void setPostcode(String postcode) {
		this.POSTCODE = postcode;
	}
	
	/**
	 * Sets the region.
	 *
	 * @param region the new region
	 */
	public void setRegion(String region) {
		this.REGION = region;
	}
	
	/**
	 * Sets the street.
	 *
	 * @param street the new street
	 */
	public void setStreet(String street) {
		this.STREET = street;
	}
	
	/**
	 * Setcity.
	 *
	 * @param city the city
	 */
	public void setcity(String city) {
		// setcity, with a lower-case c, is the setter that pairs with getCity.
		this.CITY = city;
	}
	
}
