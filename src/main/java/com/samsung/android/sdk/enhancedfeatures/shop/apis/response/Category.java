package com.samsung.android.sdk.enhancedfeatures.shop.apis.response;

/** A category of the shop, as handed to CategoryListListener. */
public class Category {
    public String categoryid;
}
