package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

/**
 * The no-argument constructor leaves every reference field null and imageNo at 0.
 */
public class DownloadImageResponse {

	protected String rawId;
	protected int imageNo;
	protected String imageUrl;
	protected String imageLocalFilePath;
	protected String status;
	protected byte[] imageContent;
	protected String nm;

	public DownloadImageResponse() {

	}

	/**
	 * Status and name are not set here and stay null until setStatus and setName run.
	 */
	public DownloadImageResponse(final String rawId, final int imageNo, final String imageUrl, final String imageLocalFilePath, final byte[] imageContent) {
		this.rawId = rawId;
		this.imageNo = imageNo;
		this.imageUrl = imageUrl;
		this.imageLocalFilePath = imageLocalFilePath;
		// The array is stored as given, without copying, so the caller and this object share one
		// buffer.
		this.imageContent = imageContent;

	}

	/**
	 * @return the imageContent
	 */
	public byte[] getImageContent() {
		// Returns the stored array itself, so changes made by the caller show through later reads.
		return imageContent;
	}

	/**
	 * @return the imageLocalFilePath
	 */
	public String getImageLocalFilePath() {
		return imageLocalFilePath;
	}

	/**
	 * @return the imageNo
	 */
	public int getImageNo() {
		return imageNo;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		// Backed by the field nm.
		return nm;
	}

	/**
	 * @return the rawid
	 */
	public String getRawId() {
		return rawId;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param imageContent
	 *            the imageContent to set
	 */
	public void setImageContent(final byte[] imageContent) {
		this.imageContent = imageContent;
	}

	/**
	 * @param imageLocalFilePath
	 *            the imageLocalFilePath to set
	 */
	public void setImageLocalFilePath(final String imageLocalFilePath) {
		this.imageLocalFilePath = imageLocalFilePath;
	}

	/**
	 * @param imageNo
	 *            the imageNo to set
	 */
	public void setImageNo(final int imageNo) {
		this.imageNo = imageNo;
	}

	/**
	 * @param imageUrl
	 *            the imageUrl to set
	 */
	public void setImageUrl(final String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(final String name) {
		this.nm = name;
	}

	/**
	 * @param rawid
	 *            the rawid to set
	 */
	public void setRawId(final String rawid) {
		this.rawId = rawid;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(final String status) {
		this.status = status;
	}

}
