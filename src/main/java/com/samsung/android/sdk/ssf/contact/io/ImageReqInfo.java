/*
 * Holds an image string paired with a number in a plain mutable object, with no checks on either
 * value.
 */
package com.samsung.android.sdk.ssf.contact.io;

public class ImageReqInfo {
	protected int no;
	protected String img;

	public ImageReqInfo() {

	}

	public ImageReqInfo(int no, String img) {
		this.no = no;
		this.img = img;
	}

	public String getImage() {
		return img;
	}

	public int getNum() {
		return no;
	}

	public void setImage(String img) {
		this.img = img;
	}

	public void setNum(int no) {
		this.no = no;
	}
}
