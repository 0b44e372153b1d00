/*
 * Public-field record of one updated content item: type, size, name, thumbnails, updater and
 * attributes.
 */
package com.samsung.android.sdk.ssf.share.io;

public class UpdatedContent {
    public String content_type;
    public long size;
    public String name;
    public String original;
    public String big_thumbnaill;
    public String thumbnail;
    public long update_type;
    public String updater_msisdn;
    public int extra_attribute;
}
