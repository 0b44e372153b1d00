/*
 * Collects ImageMetaInfo entries in a list that is created on the first add. getImageList returns
 * null before any add or set, and it casts to ArrayList, so a list passed to setImageList must be
 * an ArrayList.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data;

import java.util.ArrayList;
import java.util.List;

public class ImageMetaList {
	protected List<ImageMetaInfo> imglist;

	public void addImageMeta(ImageMetaInfo imgData) {
		if (imglist == null) {
			imglist = new ArrayList<ImageMetaInfo>();
		}
		imglist.add(imgData);
	}

	public ArrayList<ImageMetaInfo> getImageList() {
		return (ArrayList<ImageMetaInfo>) imglist;
	}

	public void setImageList(List<ImageMetaInfo> imageList) {
		this.imglist = imageList;
	}
}
