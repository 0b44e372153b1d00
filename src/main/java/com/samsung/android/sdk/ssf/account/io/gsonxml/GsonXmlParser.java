package com.samsung.android.sdk.ssf.account.io.gsonxml;

import com.google.gson.Gson;

/** Makes the GsonXml that the store requests use. */
public class GsonXmlParser {
    public static GsonXml createGson() {
        return createGson(false);
    }

    /** sameNameList: every element with children is read as a list item. */
    public static GsonXml createGson(boolean sameNameList) {
        return new GsonXml(new Gson(), sameNameList);
    }
}
