/*
 * A shop category: its id and its titles, one per language.
 */
package com.samsung.android.sdk.ssf.shop.io;

import java.util.ArrayList;

public class Category {
    public String categoryid;
    public ArrayList<ItemTitle> title;
}
