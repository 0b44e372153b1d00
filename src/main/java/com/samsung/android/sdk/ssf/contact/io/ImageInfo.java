package com.samsung.android.sdk.ssf.contact.io;

/**
 * The Class ImageInfo.
 */
public class ImageInfo {
	
	/** The no. */
	protected int no;
	
	/** The img. */ 
	protected String img;
	
	/** The image timestamp. */
	protected long img_tt;
	
	/**
	 * no stays 0, img stays null and img_tt stays 0.
	 */
	public ImageInfo() {}
	
	public ImageInfo(int no, String img) {
		this.no = no;
		this.img = img;
	}
	
	/**
	 * Gets the id of the image in the list of multiple images bound to a contact
	 *
	 * @return the no
	 */
	public int getNo() {
		return no;
	}
	
	/**
	 * Sets the id of the image in the list
	 *
	 * @param no the new no
	 */
	public void setId(int no) {
		// setId writes the no field, which getNo reads; this class has no getId.
		this.no = no;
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
		// img_tt has no setter in this class, so it stays 0 unless it is assigned directly.
		return img_tt;
	}
	
	/**
	 * Sets the image.
	 *
	 * @param img the new image
	 */
	public void setImage(String img) {
		this.img=img;
	}
	
}
