/*
 * Refreshes the public share tokens for a set of file paths in a group's cloud folder and reports
 * them to a CloudListener. The constructor puts the group id and the path list into a request
 * body. start() looks up that group's folder token in the local RShare group table and, if a row
 * is found, sends the update request through FileManager with mSsfListener as the callback.
 * mSsfListener turns a 200 reply into a CloudResponse whose children hold one entry per updated
 * token, and turns any other status into a negative error code passed to stopByError. Success and
 * error both reach the listener through CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CloudContentsInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.CloudResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.UpdatePublicTokenData;
import com.samsung.android.sdk.ssf.file.io.UpdatePublicTokenRequest;
import com.samsung.android.sdk.ssf.file.io.UpdatePublicTokensResponse;

import java.util.ArrayList;
import java.util.Locale;

public class CloudContentsInfoTransaction extends Transaction {
    private static final String TAG = CloudContentsInfoTransaction.class.getSimpleName();
    /**
     * Request id set on the update call; the listener never reads reqId, so the id only tags the
     * request.
     */
    private static final int TOKEN_UPDATE_PUBLIC_TOKEN = 102;

    /**
     * Columns read in start(); only the first matching row is used.
     */
    private static final String[] GROUP_PROJECTION = new String[]{"folder_token", "ors_region_url"};
    private static final String AUTH_CODE = "auth_code";
    private static final String PATH_ORS_DOWNLOAD_FILE_PUBLIC_TOKEN =
            "ors/v2/public/download";

    private UpdatePublicTokenRequest.Body mBody;
    private String mGroupId;
    private String mFolderToken;
    private String mOrsRegionUrl;
    private CloudListener mCloudContentsInfoListener = null;
    private Pref mPref = Pref.getInstance();
    private boolean mStopped = false;
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2f);

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(int reqId, Object oResp, SsfResult result, final Object userData) {
            // Any non-200 status becomes a negative code: resultCode 0 gives -1, 11001 gives -2,
            // and 11002 gives -8 or -10 depending on mStopped. Every other resultCode falls
            // through to the server error code.
            if (result.httpStatusCode != 200) {
                RLog.i("Http status code = " + result.httpStatusCode, TAG);
                int errorCode = -1;
                if (result.resultCode == 0) {
                    stopByError(-1, "Error but VolleyError is null");
                } else if (result.resultCode == 11001) {
                    stopByError(-2, "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                        stopByError(-8, "NoConnectionError but it has already been paused");
                    } else {
                        RLog.e(new Throwable(result.serverErrorMsg), TAG);
                        stopByError(-10, "No network connection");
                    }
                } else {
                    // A server error code of 12001 maps to -3, and any negative server code passes
                    // through as is, so -5 stays -5. A positive code such as 500 keeps the default
                    // -1.
                    if (result.serverErrorCode == 12001) {
                        errorCode = -3;
                    } else if (result.serverErrorCode < 0) {
                        errorCode = (int) result.serverErrorCode;
                    }
                    stopByError(errorCode, result.serverErrorMsg);
                }
            } else {
                // The cast expects the SSF layer to deliver an UpdatePublicTokensResponse for this
                // request; a null object is reported as -11.
                final UpdatePublicTokensResponse res = (UpdatePublicTokensResponse) oResp;

                if (res != null) {
                    // The result is built and the listener is called inside a runnable posted
                    // through CommonApplication.post, the same path stop() uses for errors.
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            CloudResponse response = new CloudResponse();
                            // Capacity 5 is only the starting size; the list grows to fit every
                            // returned token.
                            ArrayList<CloudResponse> cloudResponseList = new ArrayList<CloudResponse>(5);
                            for (UpdatePublicTokenData fd :
                                    res.getUpdated_public_token_list()) {
                                CloudResponse oneResponse = new CloudResponse();
                                oneResponse.setPath(fd.getPath());
                                oneResponse.setRevision(fd.getRevision());
                                // The expiry arrives as a string and is parsed to a long; a
                                // non-numeric value throws NumberFormatException inside the posted
                                // runnable.
                                oneResponse.setExpiredTime(Long.parseLong(fd.getExpiry_time()));
                                oneResponse.setPublicToken(fd.getPublic_token());
                                oneResponse.setAuthCode(fd.getAuth_code());
                                oneResponse.setPublicUrl(fd.getPublic_url());
                                cloudResponseList.add(oneResponse);
                            }

                            // The parent response gets only the children array here; its own path
                            // and token fields are not set.
                            response.setChildren(cloudResponseList.toArray(new CloudResponse[cloudResponseList.size()]));

                            mCloudContentsInfoListener.onSuccess(response);

                        }
                    });
                } else {
                    stopByError(-11, "Server Internal error. can not parse to received data.");
                }


            }
        }

        @Override
        public void onProgress(int token, int progress, Object userData) {

        }
    };

    /**
     * Keeps only the group id and the path list from the request; the rest of the request is not
     * stored.
     */
    public CloudContentsInfoTransaction(Context context, CloudContentsInfoRequest request, CloudListener listener) {
        super(context);
        this.mCloudContentsInfoListener = listener;
        mBody = new UpdatePublicTokenRequest.Body();
        mGroupId = request.getGroupId();
        mBody.setFile_paths(request.getPathList());
    }

    /**
     * Builds a diagnostic string such as "Fail to CloudContentsInfoTransaction, st=401 r=-2 " and
     * passes code, message and that string to Utils.getError. When no listener was given, the
     * error is only logged, once with mPref.getOrcaDuid() as the tag and once under TAG.
     */
    private void stop(int serviceType, final int errorCode, String message) {
        String errorMsg = String.format(Locale.US,
                "Fail to CloudContentsInfoTransaction, st=%d r=%d ", serviceType, errorCode);
        final EnhancedShareErrorResponse error = Utils.getError(errorCode, message, errorMsg);

        if (mCloudContentsInfoListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mCloudContentsInfoListener.onError(error);
                }
            });
        }
        RLog.i(errorMsg, mPref.getOrcaDuid());
        RLog.i(errorMsg, TAG);
    }

    /**
     * Every error path in this class goes through here with service type 401.
     */
    private void stopByError(Integer code, String message) {
        stop(401, code, message);
    }

    /**
     * Only logs; a request already sent is not withdrawn, and its callback can still reach the
     * listener.
     */
    @Override
    public void cancel(int reqId) {
        RLog.i("CloudContentsInfoTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int reqId) {
        RLog.i("CloudContentsInfoTransaction paused ", TAG);
    }

    @Override
    public void start() {
        // Builds a lookup URI of the form GroupInfo CONTENT_URI/group_id/<mGroupId>.
        Uri uri = Uri.withAppendedPath(
                Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id"),
                mGroupId);

        Cursor cursor = RShareApplication.getRShareDbHandler().query(uri, GROUP_PROJECTION, null, null, null);

        // A null cursor and an empty cursor both end the transaction with -48, and no network
        // request is sent.
        if (cursor == null) {
            RLog.e("Cursor is null for groupID " + mGroupId, TAG);
            stopByError(-48, "GroupId is null in DB");

        } else if (cursor.getCount() == 0) {
            cursor.close();
            RLog.e("Cursor count is 0 for groupID " + mGroupId, TAG);
            stopByError(-48, "GroupId is null in DB");

        } else {
            // Only the first row is read, and the cursor is closed before the network call so it
            // is not held during the request.
            cursor.moveToFirst();
            mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
            mOrsRegionUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));
            cursor.close();

            UpdatePublicTokenRequest updatePublicTokenRequest = new UpdatePublicTokenRequest();
            updatePublicTokenRequest.setSsfClient(CommonApplication.getSsfClient(null));
            updatePublicTokenRequest.setTimeout(mConnectionTimeout);
            // The group id goes in as the uid and the stored folder token as the access token, so
            // the group must already have a row in the table, such as the one
            // CreatePublicFolderTransaction inserts.
            updatePublicTokenRequest.setUid(mGroupId);
            updatePublicTokenRequest.setAccessToken(mFolderToken);
            updatePublicTokenRequest.setCallback(mSsfListener);
            updatePublicTokenRequest.setReqId(TOKEN_UPDATE_PUBLIC_TOKEN);
            updatePublicTokenRequest.setTouch(false);
            updatePublicTokenRequest.setBody(mBody);

            // The outcome of this call is delivered to mSsfListener.onResponse.
            FileManager.updatePublicTokens(updatePublicTokenRequest);
        }
    }
}
