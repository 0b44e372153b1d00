package com.samsung.android.sdk.ssf.share.io;

/** The items (by URL id) to share out of a folder. */
public class CreateFolderShareItemsRequest {
    public String[] url_ids;
}
