package com.samsung.android.sdk.ssf.shop.io;

import java.util.ArrayList;

/** One item of the shop's list: a sticker package or a file, as the server's JSON gives it. */
public class ItemList {
    public long itemid;
    public ArrayList<ItemTitle> title;
    public String panelurl;
    public String contenturl;
    public long expirytime;
    public long version;
    public int count;
    public long filesize;
    public ArrayList<Children> children;
}
