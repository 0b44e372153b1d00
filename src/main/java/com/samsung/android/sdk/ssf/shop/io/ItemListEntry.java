package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;

/** The shop's reply to a list search. */
public class ItemListEntry extends SsfResult {
    public ArrayList<ItemList> items;
}
