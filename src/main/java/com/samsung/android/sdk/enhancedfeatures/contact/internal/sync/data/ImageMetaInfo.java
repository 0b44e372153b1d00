package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data;

/**
 * Image meta info: raw id, profile type number and image url.
 *
 */
public class ImageMetaInfo {
	protected String id;
	protected int no;
	protected String img;

	/**
	 * Values are stored without checks; the download transaction sends id as the raw id, no as the
	 * profile type and image as the download url.
	 */
	public ImageMetaInfo(String id, int no, String image) {
		super();
		this.id = id;
		this.no = no;
		this.img = image;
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
	 * @return the no
	 */
	public int getNo() {
		return no;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(String image) {
		this.img = image;
	}

	/**
	 * @param no
	 *            the no to set
	 */
	public void setNo(int no) {
		this.no = no;
	}
}
