/*
 * Extends the base error response with share-specific context: the request token and share ID, the
 * content and public tokens, share code, group ID, directory, downloaded details, data Bundles and
 * an array of nested errors of the same type. Every extra field is a plain value set through a
 * setter and read through a getter. The three-argument constructor fills the base error code and
 * message together with the detail text.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.internal.common.BaseErrorResponse;

import java.util.HashMap;

public class EnhancedShareErrorResponse extends BaseErrorResponse {

    private long requestToken;
    private long shareId;
    /**
     * Nested errors of this same type, so one response can carry the errors of several parts of
     * one failure.
     */
    private EnhancedShareErrorResponse[] errorDetails;
    private Bundle data;
    /**
     * Starts as "" so getErrorDetail returns a non-null value unless null is stored through the
     * setter or the constructor.
     */
    private String errorDetail = "";

    private String contentToken;
    private String publicToken;
    private String shareCode;
    private String groupId;

    private String directory;
    /**
     * Null until setDownloadedDetails is called; the setter keeps the given map reference.
     */
    private HashMap<String, String> downloadedDetails;
    private Bundle userData;

    public EnhancedShareErrorResponse () {
        super ();
    }

    /**
     * Implicitly runs the base no-argument constructor first, then stores the code, message and
     * detail. Passing a null detail replaces the "" default.
     */
    public EnhancedShareErrorResponse (int aErrorCode, String aErrorMsg, String aErrorDetail) {
        setErrorCode (aErrorCode);
        setErrorMessage (aErrorMsg);
        setErrorDetail (aErrorDetail);
    }

    public String getContentToken() {
        return contentToken;
    }

    public Bundle getData() {
        return data;
    }

    public String getDirectory () {
        return directory;
    }

    public HashMap<String, String> getDownloadedDetails () {
        return downloadedDetails;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public EnhancedShareErrorResponse[] getErrorDetails() {
        return errorDetails;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getPublicToken() {
        return publicToken;
    }

    public long getRequestToken() {
        return requestToken;
    }

    public String getShareCode() {
        return shareCode;
    }

    public long getShareId() {
        return shareId;
    }

    public Bundle getUserData() {
        return userData;
    }

    public void setContentToken(String contentToken) {
        this.contentToken = contentToken;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    public void setDirectory (String directory) {
        this.directory = directory;
    }

    public void setDownloadedDetails (HashMap<String, String> downloadedDetails) {
        this.downloadedDetails = downloadedDetails;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    /**
     * Keeps the given array reference, so later changes to its elements are visible through
     * getErrorDetails.
     */
    public void setErrorDetails(EnhancedShareErrorResponse[] errorDetails) {
        this.errorDetails = errorDetails;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setPublicToken(String publicToken) {
        this.publicToken = publicToken;
    }

    public void setRequestToken(long requestToken) {
        this.requestToken = requestToken;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public void setShareId(long shareId) {
        this.shareId = shareId;
    }

    public void setUserData(Bundle userData) {
        this.userData = userData;
    }
}
