package com.samsung.android.sdk.enhancedfeatures.shop.apis.response;

import java.util.ArrayList;

/** A category of the shop, as handed to CategoryListListener. */
public class Category {
    public String categoryid;
    public ArrayList<ItemTitle> title;
}
