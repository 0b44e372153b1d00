package com.samsung.android.sdk.enhancedfeatures.shop.internal.constant;

/** The content_type of a row of contents_list. */
public enum ItemType {
    Unknown(0),
    Sticker(1);

    private final int value;

    ItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
