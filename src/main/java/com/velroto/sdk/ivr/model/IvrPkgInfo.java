package com.velroto.sdk.ivr.model;

public class IvrPkgInfo {

	private int version;

	private String updateUrl;

	private String updateUrlSign;

	private String incUpdateUrl;
	
	private String incUpdateUrlSign;
	
	private int sVersion;
	
	private String sign;

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @param updateUrl
	 *            the updateUrl to set
	 */
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	/**
	 * @return the updateUrl
	 */
	public String getUpdateUrl() {
		return updateUrl;
	}

	/**
	 * @param updateUrlSign
	 *            the updateUrlSign to set
	 */
	public void setUpdateUrlSign(String updateUrlSign) {
		this.updateUrlSign = updateUrlSign;
	}

	/**
	 * @return the updateUrlSign
	 */
	public String getUpdateUrlSign() {
		return updateUrlSign;
	}

	/**
	 * @param incUpdateUrl
	 *            the incUpdateUrl to set
	 */
	public void setIncUpdateUrl(String incUpdateUrl) {
		this.incUpdateUrl = incUpdateUrl;
	}

	/**
	 * @return the incUpdateUrl
	 */
	public String getIncUpdateUrl() {
		return incUpdateUrl;
	}

	/**
	 * @param incUpdateUrlSign
	 *            the incUpdateUrlSign to set
	 */
	public void setIncUpdateUrlSign(String incUpdateUrlSign) {
		this.incUpdateUrlSign = incUpdateUrlSign;
	}

	/**
	 * @return the incUpdateUrlSign
	 */
	public String getIncUpdateUrlSign() {
		return incUpdateUrlSign;
	}

	@Override
	public String toString() {
		return "IvrPkgInfo [version=" + version + ", updateUrl=" + updateUrl + ", updateUrlSign=" + updateUrlSign
				+ ", incUpdateUrl=" + incUpdateUrl + ", incUpdateUrlSign=" + incUpdateUrlSign + ", s_version="
				+ sVersion + ", sign =" + sign + "]";
	}
}
