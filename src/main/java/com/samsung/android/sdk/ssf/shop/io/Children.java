package com.samsung.android.sdk.ssf.shop.io;

/** One sticker of a package. */
public class Children {
    public long itemid;
}
