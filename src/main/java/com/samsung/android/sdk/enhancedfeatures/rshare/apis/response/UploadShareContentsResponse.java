/*
 * Mutable holder for the result of an upload-and-share, filled through setters and read through
 * getters with no checks or conversion. Fields keep Java defaults (0 or null) until a setter runs,
 * and the arrays, list and Bundle are kept by reference, not copied.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareItem;

import java.util.List;

/** The result of an upload-and-share: the shared items and how and to whom they were shared. */
public class UploadShareContentsResponse {
    /**
     * Public and without accessors, unlike every other field here, so it is read and written
     * directly; it stays 0 until assigned.
     */
    public long expiry;
    /**
     * status and shareType are raw ints; this class defines no constants or ranges for them.
     */
    private int status;
    private long requestToken;
    private long shareId;
    private int shareType;
    private String shareCode;
    private String shareToken;
    private String sharedBy;
    /**
     * Holds the same array object that was passed in, so a caller that changes that array
     * afterwards also changes what getSharedTo returns.
     */
    private String[] sharedTo;
    private String[] nonPushableList;
    private String sharedDirectory;
    private String webUrl;
    private List<ShareItem> items;
    /**
     * Extra values as a Bundle; null unless setData was called.
     */
    private Bundle data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(long requestToken) {
        this.requestToken = requestToken;
    }

    public long getShareId() {
        return shareId;
    }

    public void setShareId(long shareId) {
        this.shareId = shareId;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getShareToken() {
        return shareToken;
    }

    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }

    public String[] getSharedTo() {
        return sharedTo;
    }

    public void setSharedTo(String[] sharedTo) {
        this.sharedTo = sharedTo;
    }

    public String[] getNonPushableList() {
        return nonPushableList;
    }

    public void setNonPushableList(String[] nonPushableList) {
        this.nonPushableList = nonPushableList;
    }

    public String getSharedDirectory() {
        return sharedDirectory;
    }

    public void setSharedDirectory(String sharedDirectory) {
        this.sharedDirectory = sharedDirectory;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public List<ShareItem> getItems() {
        return items;
    }

    /**
     * Stores the caller's list itself; a null list stays null, and getItems then returns null.
     */
    public void setItems(List<ShareItem> items) {
        this.items = items;
    }

    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
    }
}
