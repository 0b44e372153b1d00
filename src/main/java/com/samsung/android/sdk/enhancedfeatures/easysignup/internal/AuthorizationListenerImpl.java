/*
 * Recovers failed network requests after token errors. It parses the error body, decides whether
 * the failure is a token error, refreshes the needed token, and writes the new token into the old
 * request, which it returns; otherwise it returns null. Folder-scoped requests refresh a per-group
 * folder token and read it back from the group table. All other requests refresh the account
 * access or refresh token, stored by the SIM's IMSI. Two static locks make folder refreshes and
 * account refreshes run one at a time across all instances, and a stored last-refresh time skips
 * account refreshes made within ten minutes of the last one.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.LoginTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetFolderTokenUrlTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.ssf.account.AuthorizationListener;
import com.samsung.android.sdk.ssf.account.io.ErrorResponse;
import com.samsung.android.sdk.ssf.common.model.CommonRequest;
import com.samsung.android.sdk.ssf.common.model.FileRequest;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class AuthorizationListenerImpl implements AuthorizationListener {
    private static final String TAG = "AuthorizationListenerImpl";
    /**
     * Static so that threads failing at the same moment on any instance share one lock; each
     * waiting thread runs after the previous one has refreshed and stored its token.
     */
    private final static Object SYNC_ACCESS_TOKEN = new Object();
    private final static Object SYNC_FOLDER_TOKEN = new Object();

    /**
     * A missing name gives null, and a non-String value under that name throws ClassCastException
     * from the cast.
     */
    private String getDetailsFromHeader(Map headers, String name) {

        return (String) headers.get(name);
    }

    /**
     * Returns the value of the first "?"- or "&"-separated pair whose name matches the given name, ignoring
     * case, or null. Example: "a=1&uid=7" with "uid" gives "7".
     */
    private String getDetailsFromURL(String url, String name) {
        // Splitting on both separators leaves the part before "?" as the first element, so it only
        // matches if it happens to look like name=value.
        String[] params = url.split("[?&]");
        String id = null;
        for (String param : params) {
            // A pair such as "uid=" splits into one element and is skipped, and "uid=a=b" yields
            // only "a".
            String paramVal[] = param.split("=");
            if (paramVal.length > 1 && paramVal[0].equalsIgnoreCase(name)) {
                id = paramVal[1];
                break;
            }
        }
        return id;
    }

    /**
     * Returns the same request object with its token replaced, or null when the body is missing or
     * unparsable, the error is not a token error, or the folder-token or access-token refresh
     * reports failure.
     */
    @Override
    public Request refreshAccessToken(Request oldRequest, NetworkResponse error) {
        ELog.i("refreshAccessToken", TAG);
        ELog.d("NetworkResponse : " + error, TAG);
        if (error != null && error.data != null) {
            // The body is decoded with the platform default charset before JSON parsing.
            String response = new String(error.data);
            ELog.d("Response: " + response, TAG);
            ErrorResponse errRes;
            try {
                errRes = new Gson().fromJson(response, ErrorResponse.class);
            } catch (JsonParseException e) {
                return null;
            }
            // Gson returns null for an empty body, so that case also gives up.
            if (errRes == null) {
                return null;
            }

            ELog.i("RCode: " + errRes.getRcode() + " RMsg: " + errRes.getRmsg(), TAG);

            // Only these result codes or these exact messages count as token errors; any other
            // error falls through to the final return of null.
            if (errRes.getRcode() == 4000400112L || errRes.getRcode() == 4000401112L
                    || errRes.getRcode() == 19008L || errRes.getRcode() == 4000401111L
                    || errRes.getRcode() == 4000402111L || errRes.getRcode() == 4000402112L
                    || errRes.getRcode() == 4000401151L
                    || TextUtils.equals("Invalid refresh_token.", errRes.getRmsg())
                    || TextUtils.equals("Invalid access_token.", errRes.getRmsg())
                    || TextUtils.equals("Bad access token.", errRes.getRmsg())) {

                // Assumes every request passed in is a CommonRequest; any other type throws
                // ClassCastException here.
                CommonRequest commonrequest = (CommonRequest) oldRequest;
                ELog.i("token error " + commonrequest.isFolderORS, TAG);
                // Folder-scoped requests use their group's folder token instead of the account
                // token, and they return from inside this block, so they never reach the account
                // refresh below.
                if (commonrequest.isFolderORS) {
                    synchronized (SYNC_FOLDER_TOKEN) {

                        // The group id is taken from the uid query parameter; without it no group
                        // row can be looked up.
                        String mGroupId = getDetailsFromURL(oldRequest.getUrl(), "uid");
                        if (mGroupId == null) {
                            ELog.i("mGroupId is null, hence exiting", TAG);
                            return null;
                        }

                        ELog.i("Refreshing folder token.", TAG);

                        try {
                            getDetailsFromHeader(oldRequest.getHeaders(), "x-sc-appId");
                        } catch (AuthFailureError e) {
                            e.printStackTrace();
                        }

                        try {

                            // A false result gives up with null; an InterruptedException is only
                            // logged, and execution goes on to read whatever token is stored.
                            if (new GetFolderTokenUrlTransaction().updateFolderToken(mGroupId)) {
                                ELog.i("Got new folder token: ", TAG);
                            } else {
                                ELog.i("Refresh folder_token failed. Returning null", TAG);
                                return null;
                            }
                        } catch (InterruptedException e) {
                            RLog.e(Log.getStackTraceString(e), TAG);
                        }

                        // Reads the token back through the group_id/<groupId> URI; only the first
                        // row is used, and folderToken stays null when no row matches.
                        Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id"), mGroupId);
                        Cursor c = RShareApplication.getRShareDbHandler().query(uri, null, null, null, null);
                        String folderToken = null;
                        try {
                            if (c != null && c.getCount() > 0) {

                                c.moveToFirst();
                                // getColumnIndexOrThrow throws IllegalArgumentException if the row
                                // has no folder_token column; the finally block still closes the
                                // cursor.
                                folderToken = c.getString(c.getColumnIndexOrThrow("folder_token"));
                            }
                        } finally {
                            if (c != null)
                                c.close();
                        }
                        ELog.d("New folder_token obtained: " + (folderToken != null), TAG);

                        // ORS requests carry the token in an access_token query parameter, while
                        // all other requests carry it in an Access-token header.
                        if (oldRequest.getUrl().contains("/ors")) {

                            CommonRequest baseRequest = null;
                            if (oldRequest instanceof GsonRequest) {

                                baseRequest = (GsonRequest) oldRequest;
                                // For uploads, a fresh body stream is fetched from the request's
                                // listener using its Bundle user data, so the resend does not
                                // reuse the failed attempt's stream; a null result keeps the
                                // current one.
                                if (baseRequest.getUrl().contains("ors/v2/upload"))
                                {
                                    InputStream is = baseRequest.getFetchISListener().refreshInputStream((Bundle) baseRequest.getUserData());
                                    if (is != null)
                                        ((GsonRequest) oldRequest).setInputStream(is);
                                }

                            } else if (oldRequest instanceof FileRequest) {
                                baseRequest = (FileRequest) oldRequest;
                            }

                            // Replaces every non-empty access_token value, so
                            // "?access_token=old&uid=7" becomes "?access_token=NEW&uid=7"; a URL
                            // without that parameter is left unchanged.
                            String newUrl = oldRequest.getUrl().replaceAll("access_token=[^&]+", "access_token=" + folderToken);
                            // Only GsonRequest and FileRequest receive the new URL; for any other
                            // type the URL stays as it was.
                            if (baseRequest != null)
                                baseRequest.setUrl(newUrl);
                        } else {
                            try {
                                oldRequest.getHeaders().put("Access-token", folderToken);
                            } catch (AuthFailureError e) {
                                e.printStackTrace();
                            }
                        }
                        return oldRequest;
                    }
                }

                // Threads that failed together queue here; each one, whether or not it refreshes,
                // then reads the latest stored token below.
                synchronized (SYNC_ACCESS_TOKEN) {
                    long currentTime = System.currentTimeMillis();
                    long lastRefreshTime = EPref.getLong("last_access_token_refresh_time", 0);

                    // The limit is 10 * 60 * 1000 = 600000 ms. If the last refresh was 5 minutes
                    // (300000 ms) ago, no refresh runs and the stored token is reused; the default
                    // of 0 makes the first call always refresh.
                    if (currentTime - lastRefreshTime > 10 * 60 * 1000) {
                        // These codes and the refresh_token message select a refresh-token
                        // refresh; every other token error selects an access-token refresh.
                        if (errRes.getRcode() == 4000401111L
                                || errRes.getRcode() == 4000402111L
                                || errRes.getRcode() == 4000401151L || TextUtils.equals("Invalid refresh_token.", errRes.getRmsg())) {

                            //Refresh refresh token
                            if (new LoginTransaction(CommonApplication.getContext()).updateRefreshToken() == 0) {
                                ELog.i("Got new refresh_token ", TAG);
                                try {
                                    // The new refresh token is looked up by the current SIM's IMSI
                                    // and sent as a Refresh-Token header.
                                    String refreshToken = AccountDBMgr.getRefreshToken(SimUtil.getIMSI());
                                    oldRequest.getHeaders().put("Refresh-Token", refreshToken);
                                } catch (AuthFailureError e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            ELog.i("Refreshing access token.", TAG);
                            //Refresh access token
                            if (new LoginTransaction(CommonApplication.getContext()).updateAccessToken() == 0) {
                                ELog.i("Got new access_token: ", TAG);

                            } else {
                                ELog.i("Refresh access_token failed. Returning null", TAG);
                                return null;

                            }
                        }
                    } else {
                        ELog.i("Refreshed access token less than 600000 ms", TAG);
                    }

                    // Read after any refresh, so a thread that skipped the refresh within the
                    // ten-minute window still picks up the latest stored token.
                    String accessToken = AccountDBMgr.getAccessToken(SimUtil.getIMSI());
                    ELog.d("New access_token obtained: " + (accessToken != null) + ", IMSI: " + SimUtil.getIMSI(), TAG);

                    if (oldRequest.getUrl().contains("/ors")) {

                        CommonRequest baseRequest = null;
                        if (oldRequest instanceof GsonRequest) {
                            baseRequest = (GsonRequest) oldRequest;
                            if (baseRequest.getUrl().contains("ors/v2/upload"))
                            {
                                InputStream is = baseRequest.getFetchISListener().refreshInputStream((Bundle) baseRequest.getUserData());
                                if (is != null)
                                    ((GsonRequest) oldRequest).setInputStream(is);
                            }

                        }
                        // Same substitution as the folder path, for example "access_token=old"
                        // becomes "access_token=" followed by the stored token, but baseRequest is
                        // set only for GsonRequest here.
                        String newUrl = oldRequest.getUrl().replaceAll("access_token=[^&]+", "access_token=" + accessToken);
                        if (baseRequest != null)
                            baseRequest.setUrl(newUrl);
                    } else {
                        try {//setting accesstoken
                            oldRequest.getHeaders().put("Access-token", accessToken);
                        } catch (AuthFailureError e) {
                            e.printStackTrace();
                        }
                    }
                    // The request is changed in place and returned as the same object, not copied.
                    return oldRequest;
                }

            }

        }

        return null;
    }

    /**
     * Used by the TCP channel, where there is no request to rewrite: returns true only when
     * updateAccessToken returns 0, with no ten-minute check and no lock.
     */
    @Override
    public boolean refreshAccessToken() {
        ELog.i("refreshAccessToken() of TCP channel.", TAG);
        //Refresh access token
        if (new LoginTransaction(CommonApplication.getContext()).updateAccessToken() == 0) {
            ELog.i("Got new access_token: ", TAG);
            return true;
        } else {
            ELog.i("Refresh access_token failed. Returning null", TAG);
            return false;
        }
    }

}
