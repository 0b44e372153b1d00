/*
 * Eight public int fields, set by the constructor and freely changeable afterwards. No value is
 * checked, so zero or negative sizes are kept as given.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.apis;

/** Pixel sizes of a sticker's content, panel, thumbnail and preview images. */
public class Dimensions {
    public int contentWidth;
    public int contentHeight;
    public int panelWidth;
    public int panelHeight;
    public int thumbnailWidth;
    public int thumbnailHeight;
    public int previewWidth;
    public int previewHeight;

    /**
     * Arguments go width then height for content, panel, thumbnail and preview, in that order.
     */
    public Dimensions(int contentWidth, int contentHeight, int panelWidth, int panelHeight,
            int thumbnailWidth, int thumbnailHeight, int previewWidth, int previewHeight) {
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }
}
