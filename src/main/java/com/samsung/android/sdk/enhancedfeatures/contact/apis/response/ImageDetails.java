package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

/**
 * The no-argument constructor leaves the number at 0 and the image null.
 */
public class ImageDetails {

	protected int no;
	protected String img;

	public ImageDetails() {}

	public ImageDetails(final int no, final String img) {
		this.no = no;
		this.img = img;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return img;
	}

	/**
	 * @return the number
	 */
	public int getNumber() {
		return no;
	}

	/**
	 * @param no
	 *            the number to set
	 */
	public void setId(final int no) {
		this.no = no;
	}

	/**
	 * @param img
	 *            the image to set
	 */
	public void setImage(final String img) {
		this.img = img;
	}

}
