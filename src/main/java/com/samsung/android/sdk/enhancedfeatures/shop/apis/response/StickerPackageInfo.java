/*
 * Describes a sticker package in one of two shapes, chosen by constructor: the package id with its
 * sticker list, or a list row with numeric id, install time and update flag. Fields that the
 * chosen constructor skips keep Java defaults (null, 0, false), so getStickers returns null for a
 * list row. title and expiryTime are public and set by neither constructor.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.apis.response;

import java.util.ArrayList;

/** A sticker package: with its stickers, or as a row of the package list. */
public class StickerPackageInfo {
    public String title;
    public long expiryTime;
    private int id;
    private String packageId;
    private long installTime;
    private boolean updateAvailable;
    private ArrayList<StickerInfo> stickers;

    public StickerPackageInfo(String packageId, ArrayList<StickerInfo> stickers) {
        this.packageId = packageId;
        this.stickers = stickers;
    }

    public StickerPackageInfo(int id, String packageId, long installTime, boolean updateAvailable) {
        this.id = id;
        this.packageId = packageId;
        this.installTime = installTime;
        this.updateAvailable = updateAvailable;
    }

    public int getId() {
        return id;
    }

    public String getPackageId() {
        return packageId;
    }

    public long getInstallTime() {
        return installTime;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public ArrayList<StickerInfo> getStickers() {
        return stickers;
    }
}
