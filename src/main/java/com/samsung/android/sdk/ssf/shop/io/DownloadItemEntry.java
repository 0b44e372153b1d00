package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.SsfResult;

/** The shop's reply to a download request: the item with its content URL. */
public class DownloadItemEntry extends SsfResult {
    public ItemList item;
}
