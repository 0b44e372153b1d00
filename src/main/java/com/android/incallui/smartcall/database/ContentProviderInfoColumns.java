/*
 * Column names describing the source provider, placed after the caller columns in the projection.
 */
package com.android.incallui.smartcall.database;

public class ContentProviderInfoColumns {
    public static final String ID = "contentProviderId";
    public static final String NAME = "contentProviderName";
    public static final String IMAGE_URL = "contentProviderImageUrl";
    public static final String URL = "contentProviderUrl";
}
