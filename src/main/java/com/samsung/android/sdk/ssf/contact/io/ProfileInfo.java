package com.samsung.android.sdk.ssf.contact.io;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * User profile information
 * 
 */
public class ProfileInfo {
	protected String nm;
	protected String img; // user image url
	protected String status; // status message
	protected OrganizationInfo org; // organization
	/**
	 * The lists start null and are created on the first add, so their getters return null until
	 * something is added or set.
	 */
	protected List<AddressInfo> adrs;
	protected List<EmailInfo> mail;
	protected List<EventInfo> evnt;
	/**
	 * Raw image bytes, kept apart from img; setImage and getImage use this field, while
	 * setImageUrl and getImageUrl use img.
	 */
	protected byte[] imageByte;

	/**
	 * Adds Address information
	 * 
	 * @param adrs
	 *            Address information
	 */
	public void addAddress(AddressInfo adrs) {
		if (this.adrs == null) {
			this.adrs = new ArrayList<AddressInfo>();
		}
		this.adrs.add(adrs);
	}

	/**
	 * Adds Email list
	 * 
	 * @param mail
	 *            Email information
	 */
	public void addEmail(EmailInfo mail) {
		if (this.mail == null) {
			this.mail = new ArrayList<EmailInfo>();
		}
		this.mail.add(mail);
	}

	/**
	 * Adds Event list
	 * 
	 * @param evnt
	 *            Event information
	 */
	public void addEvent(EventInfo evnt) {
		if (this.evnt == null) {
			this.evnt = new ArrayList<EventInfo>();
		}
		this.evnt.add(evnt);
	}

	/**
	 * Gets Address information
	 * 
	 * @return Address list
	 */
	public List<AddressInfo> getAddress() {
		return this.adrs;
	}

	/**
	 * Gets Email information
	 * 
	 * @return Email List
	 */
	public List<EmailInfo> getEmail() {
		return this.mail;
	}

	/**
	 * Gets Event information
	 * 
	 * @return Event List
	 */
	public List<EventInfo> getEvent() {
		return this.evnt;
	}

	/**
	 * Gets the display photo URI when the image field holds a photo id
	 * 
	 * @return photo URI, or null
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public Uri getImagUri() {
		Long photoid = 0l;
		Uri uri = null;
		// A null or empty img gives a null URI.
		if (TextUtils.isEmpty(img) == false) {
			{
				try {
					// A non-numeric img prints a stack trace and leaves photoid at 0, so the
					// result is null.
					photoid = Long.valueOf(img);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Only a positive id builds a URI: img "12" gives DisplayPhoto.CONTENT_URI with
				// /12 appended, while "0" or "-5" gives null.
				if (photoid > 0) {
					uri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, Long.valueOf(photoid));
				}
			}
		}
		return uri;
	}

	/**
	 * get Profile image
	 * 
	 * @return Image byte buffer
	 * @hide
	 */
	public byte[] getImage() {
		// Returns the stored array by reference, or null if setImage was never called.
		return imageByte;
	}

	/**
	 * Gets user image URL
	 * 
	 * @return user image URL
	 */
	public String getImageUrl() {
		return this.img;
	}

	/**
	 * Gets user name
	 * 
	 * @return user name
	 */
	public String getName() {
		return nm;
	}

	/**
	 * Gets Organization
	 * 
	 * @return Organization information
	 */
	public OrganizationInfo getOrganization() {
		return this.org;
	}

	/**
	 * Gets status message
	 * 
	 * @return status message
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Sets all Info
	 * 
	 * @param hasEmail
	 *            Email information
	 * @param hasAddress
	 *            Address information
	 * @param hasEvent
	 *            Event information
	 * @param hasOrganization
	 *            Organization
	 * @param hasName
	 *            user name
	 * @param hasImage
	 *            user image
	 */
	public void initMultiField(boolean hasEmail, boolean hasAddress, boolean hasEvent, boolean hasOrganization,
			boolean hasName, boolean hasImage) {
		// Only fields that are still null and whose flag is true are filled; existing values are
		// never replaced, so after this a flagged field is empty rather than null.
		if (mail == null && hasEmail) {
			mail = new ArrayList<EmailInfo>();
		}
		if (adrs == null && hasAddress) {
			adrs = new ArrayList<AddressInfo>();
		}
		if (evnt == null && hasEvent) {
			evnt = new ArrayList<EventInfo>();
		}
		if (org == null && hasOrganization) {
			// The organization gets empty strings, not nulls, for company, position and
			// department.
			org = new OrganizationInfo("", "", "");
		}
		if (nm == null && hasName) {
			nm = "";
		}
		if (img == null && hasImage) {
			// An empty img makes getImagUri return null.
			img = "";
		}
	}

	/**
	 * Sets Address information
	 * 
	 * @param address
	 *            Address information
	 */
	public void setAddress(List<AddressInfo> address) {
		this.adrs = address;
	}

	/**
	 * Sets Email information
	 * 
	 * @param email
	 *            Email information
	 */
	public void setEmail(List<EmailInfo> email) {
		this.mail = email;
	}

	/**
	 * Sets Event information
	 * 
	 * @param event
	 *            Event information
	 */
	public void setEvent(List<EventInfo> event) {
		this.evnt = event;
	}

	public void setImage(byte[] img) {
		imageByte = img;

	}

	/**
	 * Sets user image URL
	 * 
	 * @param imageUrl
	 *            image URL
	 */
	public void setImageUrl(String imageUrl) {
		this.img = imageUrl;
	}

	/**
	 * Sets user name
	 * 
	 * @param name
	 *            user name
	 */
	public void setName(String name) {
		this.nm = name;
	}

	/**
	 * Sets Organization
	 * 
	 * @param organization
	 */
	public void setOrganization(OrganizationInfo organization) {
		this.org = organization;
	}

	/**
	 * Sets status messge
	 * 
	 * @param status
	 *            Status message
	 */
	public void setStatus(String status) {
		this.status = status;
	}
}
