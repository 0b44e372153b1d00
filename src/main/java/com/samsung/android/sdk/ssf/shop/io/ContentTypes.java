package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;

/** The content types the shop offers (e.g. "sticker"). */
public class ContentTypes extends SsfResult {
    public ArrayList<String> contents;
}
