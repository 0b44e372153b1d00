package com.samsung.android.sdk.ssf.shop.io;

/** An item's or category's title in one language. */
public class ItemTitle {
    public String lang;
    public String value;
}
