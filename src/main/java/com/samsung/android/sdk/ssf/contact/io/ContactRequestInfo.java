package com.samsung.android.sdk.ssf.contact.io;

/**
 * The Class ContactRequestInfo.
 */
public class ContactRequestInfo {
	
	/** The id. */
	protected String id;
	
	/** The phone Number. */ 
	protected String pn;
	
	/** The name. */
	protected String nm;
	
	/** The country calling code. */
	protected String cc;

	public String getId() {
		return id;
	}
	
	public String getName() {
		return nm;
	}
	
	public String getPhoneNumber() {
		return pn;
	}
	
	public String getCountryCallingCode() {
		return cc;
	}

	/**Constructor.
	 */
	public ContactRequestInfo() {
		// Every field starts as null.
		this(null, null);
	}
	
	/**Constructor.
	 * @param phoneNumber - Phone Number
	 * @param name - name
	 */
	public ContactRequestInfo(String phoneNumber, String name) {
		// id, cc and tp stay null.
		this(null, phoneNumber, name);
	}
	

	/**Constructor.
	 * @param id - Id
	 * @param phoneNumber - Phone Number
	 * @param name - name
	 */
	public ContactRequestInfo(String id, String phoneNumber, String name) {
		this.id = id;
		this.pn = phoneNumber;
		this.nm = name;
	}
	
	/** Constructor
	 * @param id - unique id of contact
	 * @param cc - country code
	 * @param pn - phone number of current contact
	 * @param nm - name to display of contact
	 */
	public ContactRequestInfo(String id, String cc, String pn, String nm) {
		// The argument order here is (id, cc, pn, nm), not (id, phoneNumber, name) as in the
		// three-argument constructor. A country code passed second lands in cc.
		this.id = id;
		this.pn = pn;
		this.nm = nm;
		this.cc = cc;
	}
	
	/**
	 * Constructor
	 * @param tp - Type
	 * @param nm - Display Name
	 * @param pn - Phone Number
	 * @param cc - Country Code
	 * @param id - Id
	 */
	public ContactRequestInfo(String id, String cc, String pn, String nm,String tp) {
		// Same order as the four-argument constructor, with the type added last.
		this.tp = tp;
		this.id = id;
		this.pn = pn;
		this.nm = nm;
		this.cc = cc;
	}

	/**
	 * Gets the type.
	 * @return the type
	 */
	public String getType() {
		return tp;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.nm = name;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.pn = phoneNumber;
	}
	
	public void setCountryCallingCode(String countryCode) {
		this.cc = countryCode;
	}
	
	/**
	 * Sets the type.
	 */
	public void setType(String type) {
		this.tp = type;
	}

	/** The type. */
	protected String tp;
}
