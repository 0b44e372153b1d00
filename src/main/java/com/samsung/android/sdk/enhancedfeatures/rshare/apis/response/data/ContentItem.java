/*
 * Mutable holder for one file in a share, set and read field by field with no validation; every
 * field starts at 0 or null.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data;

/** One file of a share: its URLs, type, name, size and how it changed. */
public class ContentItem {
    private String original;
    private String contentType;
    /**
     * Raw int attribute; this class defines no values or ranges for it.
     */
    private int extraAttr;
    private String name;
    private long size;
    private String thumbnail;
    private String bigThumbnail;
    /**
     * Kept as a long here, while ContentInfo in the request package keeps its updateType as an
     * int.
     */
    private long updateType;

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getExtraAttr() {
        return extraAttr;
    }

    public void setExtraAttr(int extraAttr) {
        this.extraAttr = extraAttr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getBigThumbnail() {
        return bigThumbnail;
    }

    /**
     * The only setter for bigThumbnail; note the lower-case b in its name when calling it.
     */
    public void setbigThumbnail(String bigThumbnail) {
        this.bigThumbnail = bigThumbnail;
    }

    public long getUpdateType() {
        return updateType;
    }

    public void setUpdateType(long updateType) {
        this.updateType = updateType;
    }
}
