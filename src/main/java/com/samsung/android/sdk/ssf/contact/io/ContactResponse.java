package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ContactResponse.
 */
public class ContactResponse extends SsfResult {
	
	/** The id. */
	protected String id;
	
	/** The msisdn. */
	protected String msisdn;
	
	/** The nm. */
	protected String nm;
	
	/** The pn. */ 
	protected String pn;
	
	/** The image. */ 
	protected String img;
	
	/** The image Timestamp. */
	protected long img_tt;
	
	/** The old. */ 
	protected String old;
	
	/** The status. */ 
	protected String status;
	
	/** The status timestamp. */
	protected long status_tt;
	
	/** The sids. */
	protected int sids;
	
	/** The prsc. */
	protected String prsc;
	
	/** The []mails. */
	protected List<EmailInfo> mail;
	
	/** The []adrs. */
	protected List<AddressInfo> adrs;
	
	/** The device_idx. */
	protected String device_idx;
	
	/** The device_id. */
	protected String deviceId;
	
	/** The duid. */
	protected String duid;
	
	/** The evnt. */
	protected List<EventInfo> evnt;	
	
	/** The org. */
	protected OrganizationInfo org;	
	
	/** The cc. */
	protected String cc;
	
	/** The url. */
	protected String url;
	
	/** The ty. */
	protected String ty;
	
	/** The type. */
	protected int type;
	
	/** The privacy. */
	protected int privacy;
	
	/** The app_list. */
	protected List<AppListInfo> app_list;
	
	/** List of images */
	protected ArrayList <ImageInfo> imgs;
	
	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Gets the msisdn.
	 *
	 * @return the msisdn
	 */
	public String getMsisdn() {
		return msisdn;
	}
	
	/**
	 * Gets the nm.
	 *
	 * @return the nm
	 */
	public String getName() {
		return nm;
	}
	
	/**
	 * Gets the pn.
	 *
	 * @return the pn
	 */
	public String getPhoneNumber() {
		return pn;
	}
	
	/**
	 * Gets the image.
	 *
	 * @return the image
	 */
	public String getImage() {
		return img;
	}
	
	/**
	 * Gets the image timestamp.
	 *
	 * @return the current image timestamp
	 */
	public long getImageTimestamp() {
		// Primitive long, so this reads 0 when no image timestamp was set. The list responses use
		// a nullable Long instead. img_tt and status_tt have no setters.
		return img_tt;
	}
	
	/**
	 * Gets the old.
	 *
	 * @return the old
	 */
	public String getOld() {
		return old;
	}
	
	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	
	/**
	 * Gets the status timestamp.
	 *
	 * @return the current status timestamp
	 */
	public long getStatusTimestamp() {
		return status_tt;
	}
	
	/**
	 * Gets the sids.
	 *
	 * @return the sids
	 */
	public int getServiceId() {
		// getServiceId and setServiceId read and write the sids field.
		return sids;
	}
	
	/**
	 * Gets the prsc.
	 *
	 * @return the prsc
	 */
	public String getPrsc() {
		return prsc;
	}
	
	/**
	 * Gets the mails.
	 *
	 * @return the mails
	 */
	public List<EmailInfo> getMails() {
		// Every list getter returns the stored list itself, so a caller's changes show up here.
		// Each list is null until it is set, because none is created in this class.
		return mail;
	}
	/**
	 * Gets the addresses.
	 *
	 * @return the addresses
	 */
	public List<AddressInfo>getAddresses() {
		return adrs;
	}
	/**
	 * Gets the device_idx.
	 *
	 * @return the device_idx
	 */
	public String getDevice_idx() {
		return device_idx;
	}
	
	/**
	 * Gets the device id.
	 *
	 * @return the device id
	 */
	public String getDeviceId() {
		return deviceId;
	}
	
	/**
	 * Gets the deviceuniqueId .
	 *
	 * @return the deviceuniqueId
	 */
	public String getDeviceuniqueId() {
		// duid is kept separately from deviceId and device_idx; each has its own getter and
		// setter.
		return duid;
	}
	
	/**
	 * Gets the events.
	 *
	 * @return the evnt
	 */
	public List<EventInfo> getEvents() {
		return evnt;
	}	
	
	/**
	 * Gets the organization details
	 * @return the organization
	 */
	public OrganizationInfo getOrganization() {
		return org;
	}
	
	/**
	 * Gets the country code
	 * @return the country code
	 */
	public String getCountryCode() {
		// pn and cc have no setters. They can change only through direct field access from
		// this package or a subclass.
		return cc ;
	}

	/**
	 * Gets the url
	 *
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}	
	
	/**
	 * ty (String) and type (int) are separate fields, so getTy and getType return different
	 * values.
	 */
	public String getTy() {
		return ty;
	}
	
	public int getType() {
		return type;
	}
	public int getPrivacy() {
		return privacy;
	}
	
	public List<AppListInfo> getAppList() {
		return app_list;
	}
	
	/**
	 * Declared as ArrayList, while the other collections in this class are declared as List.
	 */
	public ArrayList<ImageInfo> getImgs() {
		return imgs;
	}
	
	/**
	 * Sets the sids.
	 *
	 * @param sids the new service id
	 */
	public void setServiceId(int sids) {
		this.sids = sids;
	}
	
	/**
	 * Sets the organization details
	 * @param org the organization
	 */
	public void setOrganization(OrganizationInfo org) {
		this.org=org;
	}
	
	public void setPrivacy(int privacy) {
		this.privacy=privacy;
	}
	
	public void setTy(String ty) {
		this.ty=ty;
	}
	public void setUrl(String url) {
		this.url=url;
	}
	public void setType(int type) {
		this.type=type;
	}
	public void setMails(List<EmailInfo> mail) {
		// The list is stored as passed, not copied.
		this.mail=mail;
	}
	/**
	 * setAddreses, with one s, is the setter for adrs; getAddresses reads it.
	 */
	public void setAddreses(List<AddressInfo> adrs) {
		this.adrs=adrs;
	}
	
	public void setEvents(List<EventInfo> evnt) {
		this.evnt=evnt;
	}
	
	public void setId(String id) {
		this.id=id;
	}
	
	public void setMsisdn(String msisdn) {
		this.msisdn=msisdn;
	}
	
	public void setName(String nm) {
		this.nm=nm;
	}
	
	public void setImage(String img) {
		this.img=img;
	}
	
	public void setOld(String old) {
		this.old=old;
	}
	
	public void setStatus(String status) {
		this.status=status;
	}
	
	public void setPrsc(String prsc) {
		this.prsc=prsc;
	}
	
	public void setDevice_idx(String device_idx) {
		this.device_idx=device_idx;
	}
	
	public void setDeviceuniqueId(String duid) {
		this.duid=duid;
	}
	
	public void setAppList(List<AppListInfo> app_list) {
		this.app_list = app_list;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId=deviceId;
	}
	
	public void setImgs(ArrayList<ImageInfo> imgs) {
		this.imgs=imgs;
	}
	
}
