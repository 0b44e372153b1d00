package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor sets nothing: references stay null, and the int fields sids, type and privacy
 * stay 0 until set. Every list getter returns the stored reference itself, never a copy, and may
 * return null.
 */
public class ProfileDetails {
	protected String nm;
	protected String cc;
	/**
	 * img holds a single image string, apart from the imgs list of ImageDetails.
	 */
	protected String img;
	protected String url;
	protected String id;
	/**
	 * ty is a String read through getTy. It is separate from the int type read through getType,
	 * and the two are not kept in step.
	 */
	protected String ty;
	/**
	 * sids holds a single service id, apart from the appServiceId list. Setting one does not
	 * change the other.
	 */
	protected int sids;
	protected String status;
	protected String msisdn;
	protected String deviceId;
	protected String duid;
	protected int type;
	protected String pn;
	protected List<AppSerivceIDDetails> appServiceId;
	protected List<EmailDetails> mail;
	protected List<AddressDetails> adrs;
	protected List<EventDetails> evnt;
	protected OrganizationDetails org;
	protected ArrayList<ImageDetails> imgs;
	protected String presence;
	protected String old;
	/**
	 * privacy is a plain int, not a PrivacyConstants value. Left unset it stays 0, which
	 * PrivacyConstants.fromInt maps to PRIVACY_PUBLIC. Values outside 0 to 4 would make fromInt
	 * throw.
	 */
	protected int privacy;

	public ProfileDetails() {

	}

	/**
	 * @return the addressDetail
	 */
	public List<AddressDetails> getAddressList() {
		return adrs;
	}

	/**
	 * @return the appId
	 */
	public List<AppSerivceIDDetails> getAppServiceIdList() {
		return appServiceId;
	}

	/**
	 * @return the cc
	 */
	public String getCountryCode() {
		return cc;
	}

	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Backed by the field duid, which is separate from deviceId.
	 */
	public String getDeviceUniqueId() {
		return duid;
	}

	/**
	 * @return the eventDetail
	 */
	public List<EventDetails> getEventList() {
		return evnt;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return img;
	}

	/**
	 * @return the image list
	 */
	public ArrayList<ImageDetails> getImageList() {
		return imgs;
	}

	/**
	 * @return the mailDeatil
	 */
	public List<EmailDetails> getMailList() {
		return mail;
	}

	/**
	 * @return the msisdn
	 */
	public String getMsisdn() {
		return msisdn;
	}

	/**
	 * @return the nm
	 */
	public String getName() {
		return nm;
	}

	/**
	 * @return the old value
	 */
	public String getOld() {
		return old;
	}

	/**
	 * @return the orgDetail
	 */
	public OrganizationDetails getOrganization() {
		return org;
	}

	/**
	 * @return the pn
	 */
	public String getPhoneNumber() {
		return pn;
	}

	/**
	 * @return the presence
	 */
	public String getPresence() {
		return presence;
	}

	/**
	 * @return the privacy
	 */
	public int getPrivacy() {
		return privacy;
	}

	/**
	 * @return the sids
	 */
	public int getServiceId() {
		return sids;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the ty
	 */
	public String getTy() {
		return ty;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * @param addressDetail
	 *            the addressDetail to set
	 */
	public void setAddressList(final List<AddressDetails> addressDetail) {
		adrs = addressDetail;
	}

	/**
	 * @param appId
	 *            the appId to set
	 */
	public void setAppServiceIdList(final List<AppSerivceIDDetails> appId) {
		appServiceId = appId;
	}

	/**
	 * @param cc
	 *            the cc to set
	 */
	public void setCountryCode(final String cc) {
		this.cc = cc;
	}

	public void setDeviceId(final String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceUniqueId(final String duid) {
		this.duid = duid;
	}

	/**
	 * @param eventDetail
	 *            the eventDetail to set
	 */
	public void setEventList(final List<EventDetails> eventDetail) {
		evnt = eventDetail;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * @param img
	 *            the img to set
	 */
	public void setImage(final String img) {
		this.img = img;
	}

	/**
	 * @param image
	 *            the image list to set
	 */
	public void setImageList(final ArrayList<ImageDetails> image) {
		imgs = image;
	}

	/**
	 * @param mailDeatil
	 *            the mailDeatil to set
	 */
	public void setMailList(final List<EmailDetails> mailDeatil) {
		this.mail = mailDeatil;
	}

	/**
	 * @param msisdn
	 *            the msisdn to set
	 */
	public void setMsisdn(final String msisdn) {
		this.msisdn = msisdn;
	}

	/**
	 * @param nm
	 *            the nm to set
	 */
	public void setName(final String nm) {
		this.nm = nm;
	}

	/**
	 * @param old
	 *            the old value to set
	 */
	public void setOld(final String old) {
		this.old = old;
	}

	/**
	 * @param orgDetail
	 *            the orgDetail to set
	 */
	public void setOrganization(final OrganizationDetails orgDetail) {
		org = orgDetail;
	}

	/**
	 * @param pn
	 *            the pn to set
	 */
	public void setPhoneNumber(final String pn) {
		this.pn = pn;
	}

	/**
	 * @param presence
	 *            the presence to set
	 */
	public void setPresence(final String presence) {
		this.presence = presence;
	}

	/**
	 * @param privacy
	 *            the privacy to set
	 */
	public void setPrivacy(final int privacy) {
		this.privacy = privacy;
	}

	/**
	 * @param sids
	 *            the sids to set
	 */
	public void setServiceId(final int sids) {
		this.sids = sids;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(final String status) {
		this.status = status;
	}

	/**
	 * @param ty
	 *            the ty to set
	 */
	public void setTy(final String ty) {
		this.ty = ty;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

}
