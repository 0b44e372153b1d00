/*
 * Immutable pair naming one sticker by its package id and its sticker id; both are set once in the
 * constructor and never change.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.apis.response;

/** One sticker of an installed package. */
public class StickerInfo {
    private final String packageId;
    private final String stickerId;

    public StickerInfo(String packageId, String stickerId) {
        this.packageId = packageId;
        this.stickerId = stickerId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getStickerId() {
        return stickerId;
    }
}
