/*
 * Shares one uploaded media item through the sharing server and reports the outcome to an
 * UploadShareContentsListener. When mRequest is null, start() reads the media row and then the
 * outbox content rows through an asynchronous QueryHandler; otherwise it builds the server request
 * straight from the ShareRequest. Either way a GenerateShareContentsRequest is sent, and its
 * answer arrives in mSsfListener. On success the outbox row gets the URL and token, then status
 * 200, onSuccess is posted and the row at mMediaUri is deleted. Any failure goes through
 * markErrorOnMedia, which writes status 401 with an error code and ends the transaction through
 * stopForced.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.RecipientInfo;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ShareRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadShareContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.ContactUtil;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.ContentForShare;
import com.samsung.android.sdk.ssf.share.io.GenerateShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.PhoneNumber;
import com.samsung.android.sdk.ssf.share.io.ShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.ShareContentsResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds per-share state gathered across several asynchronous callbacks. start() creates
 * mQueryHandler and mUploadShareContentsResponse, and the QueryHandler and mSsfListener callbacks
 * rely on both.
 */
public class ShareTransaction extends Transaction {

    /**
     * Tokens tell QueryHandler callbacks which provider operation finished, so each completion can
     * start the next step of the chain.
     */
    private static final int TOKEN_GET_GCM_TYPE = 0x14;
    private static final int TOKEN_DELETE_MEDIA = 0x15;

    private static final String TAG = ShareTransaction.class.getSimpleName();

    private static final int TOKEN_GET_MEDIA_TO_UPLOAD = 0;

    private static final int TOKEN_GET_CONTENTS_TO_UPLOAD = 1;
    private static final int TOKEN_GET_MEDIA_TO_SHARE = 6;
    /**
     * Also reused as the server request id, which mSsfListener.onResponse switches on to recognise
     * the share response.
     */
    private static final int TOKEN_SEND_SHARE_INFO = 10;
    private static final int TOKEN_MOVE_MEDIA_TO_SENT_BOX = 13;
    private static final int TOKEN_MARK_ERROR_ON_MEDIA = 14;
    private static final int TOKEN_UPDATE_MEIDA_STATUS_TO_SHARED = 16;

    /**
     * recipient_ids and recipient_indexes hold parallel semicolon-joined lists that are split with
     * this delimiter.
     */
    private static final String DB_DELIMITER = ";";

    private Pref mPref = Pref.getInstance();
    private boolean mPaused = false;
    private QueryHandler mQueryHandler;

    /**
     * Read from the first content row, or from the request, and subtracted from the quota's
     * byte_usage by restoreQuota.
     */
    public int mMediaSize = 0;

    private TransactionMap mTrBusyMap;
    private final PowerManager.WakeLock mWakeLock;

    private String mDirectory;
    private String mApp;

    private int mContentCount = 0;
    private UploadShareContentsResponse mUploadShareContentsResponse;
    /**
     * Created only when the server response has push_status, and read in the final
     * TOKEN_UPDATE_MEIDA_STATUS_TO_SHARED step.
     */
    private ArrayList<String> mSmsRecepients;
    private long mExpireDate = 0;
    private String mWebUrl;
    /**
     * Guard so restoreQuota gives usage back at most once per transaction, even if several
     * failures occur.
     */
    private boolean mRestored = false;
    private UploadShareContentsListener mListener;
    private String mTitle;

    /**
     * Each outbox content row yields one ContentForShare and one ShareItem. The per-share columns
     * (recipients, to_list, size, description and so on) are taken from the first row only.
     */
    private static final String[] CONTENT_PROJECTION = new String[] {
            "recipient_ids", "recipient_indexes", "public_url",
            "content_type", "size", "description",
            "media_status", "content_count", "app",
            "to_list", "path",
            "filename", "content_status",
            "share_type", "duration_time", "silence_push"
    };

    private String mTzStr = null;
    /**
     * Columns of the media row read by the TOKEN_GET_GCM_TYPE step, the first query of the
     * database path.
     */
    private static final String[] MEDIA_PROJECTION = new String[] {
            "gcm_type", "req_token", "dir"
    };

    private String mShareApiId = null;
    /**
     * Static, so one value is shared by every instance; the ShareRequest constructor sets it, and
     * start() branches on whether it is null.
     */
    private static ShareRequest mRequest = null;
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30 * 1000, 2, 2f);
    public boolean isGroupShare = false;
    /**
     * Passed through getGCMValue: 1 becomes "HIGH" and any other value "NORMAL". The request path
     * always leaves it 0.
     */
    private int mGCMType = 0;

    /**
     * Tag attached to the network request, so markErrorOnMedia(int) can cancel every queued
     * request of this share.
     */
    private Object mTag;
    private long mReqToken;

    // silence push
    private boolean mSilencePush = false;

    /**
     * Used when the share data lives in the content provider; start() queries it by media id as
     * long as mRequest is null.
     */
    public ShareTransaction(Context context, long mediaId, UploadShareContentsListener listener,
    		TransactionMap map, PowerManager.WakeLock wakeLock, boolean isPersistent) {
        super(context, mediaId);
        mTrBusyMap = map;
        mWakeLock = wakeLock;

        try {
            // Concatenates a fixed prefix with the id and parses the result, so id 42 gives
            // 70045242. A negative id puts a minus sign inside the string, and a large id
            // overflows long; both throw, and the plain id is then used.
            mTag = Long.valueOf("700452" + mMediaId);
        } catch (NumberFormatException e) {
            RLog.e("number format exception, set tag without prefix" + e, TAG);
            mTag = mMediaId;
        }

        mListener = listener;
    }

    public ShareTransaction(Context context, ShareRequest request,
            UploadShareContentsListener listener, TransactionMap map, PowerManager.WakeLock wakeLock,
            boolean isPersistent) {
        // The request's share id becomes mMediaId, and storing the request makes start() skip the
        // database queries.
        super(context, request.getShareId());

        mRequest = request;
        mTrBusyMap = map;
        mWakeLock = wakeLock;

        try {
            mTag = Long.valueOf("700452" + mMediaId);
        } catch (NumberFormatException e) {
            RLog.e("number format exception, set tag without prefix" + e, TAG);
            mTag = mMediaId;
        }

        mListener = listener;
    }

    /**
     * Receives completions of the asynchronous provider operations this class starts, and
     * dispatches on the token to chain the next step.
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(final ContentResolver cr) {
            super(cr);
        }

        public QueryHandler(final ContentResolver cr, final Looper looper) {
            super(cr, looper);
        }

        @Override
        protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
            RLog.i("###onQueryComplete " + token2str(token), TAG);

            // A null cursor from either query fails the share with -4 and gives the reserved quota
            // back.
            if (cursor == null) {
                RLog.e("Cursor is null", TAG);
                markErrorOnMedia(-4);
                restoreQuota();
                return;
            }

            switch (token) {
                case TOKEN_GET_MEDIA_TO_SHARE:
                    if (cursor.moveToFirst()) {
                        int mediaStatus = cursor.getInt(cursor
                                .getColumnIndex("media_status"));
                        // An item whose media_status is already 200 stops the chain here: no
                        // request is sent and no listener callback is posted.
                        if (mediaStatus == 200) {
                            RLog.e("Already shared mid=" + mMediaId, TAG);
                            break;
                        }

                        String recipients = cursor.getString(cursor
                                .getColumnIndex("recipient_ids"));
                        String indexes = cursor.getString(cursor
                                .getColumnIndex("recipient_indexes"));
                        String toList = cursor.getString(cursor.getColumnIndex("to_list"));
                        int shareType = cursor.getInt(cursor
                                .getColumnIndex("share_type"));

                        RLog.i("onQueryComplete shareType : " + shareType, TAG);

                        // Share type 0 with an empty to_list is sent to individual recipients. A
                        // nonzero type or a non-empty to_list is sent as a group share addressed
                        // by to_list.
                        if (shareType == 0) {
                            if (TextUtils.isEmpty(toList)) {
                                isGroupShare = false;
                            } else {
                                isGroupShare = true;
                            }
                        } else {
                            isGroupShare = true;
                        }

                        mMediaSize = cursor.getInt(cursor.getColumnIndex("size"));
                        String desc = cursor.getString(cursor
                                .getColumnIndex("description"));
                        String durationTime = cursor.getString(cursor.getColumnIndex("duration_time"));

                        mContentCount = cursor.getInt(cursor
                                .getColumnIndex("content_count"));
                        mApp = cursor.getString(cursor.getColumnIndex("app"));

                        int silencePushType = cursor.getInt(cursor.getColumnIndex("silence_push"));
                        mSilencePush = silencePushType == 1;

                        ShareContentsRequest request;
                        ArrayList<ContentForShare> contents = new ArrayList<ContentForShare>(
                                cursor.getCount());

                        try {
                            // moveToFirst already consumed the first row for the per-share
                            // columns, so the cursor is rewound to -1 and the loop visits every
                            // row, the first one included.
                            cursor.moveToPosition(-1);
                            // The item list is replaced, so the response holds exactly one
                            // ShareItem per content row, in cursor order.
                            mUploadShareContentsResponse.setItems(new ArrayList<ShareItem>());
                            while (cursor.moveToNext()) {
                                String contentUrl = cursor.getString(cursor
                                        .getColumnIndex("public_url"));
                                String contentType = cursor.getString(cursor
                                        .getColumnIndex("content_type"));

                                mUploadShareContentsResponse.getItems().add(getSharedItem(cursor));
                                contents.add(new ContentForShare(contentUrl, contentType));
                            }
                        } finally {
                            // Ensures closing of the cursor
                            cursor.close();
                        }

                        if (isGroupShare) {
                            request = new ShareContentsRequest(null,
                                    mApp, contents, desc, toList, shareType, durationTime);

                        } else {
                            List<PhoneNumber> rcpnts = null;
                            if (!TextUtils.isEmpty(recipients)) {
                                // The two lists are split in parallel, e.g. "a;b" with "0;1" gives
                                // the pairs (a,0) and (b,1) for ContactUtil.
                                String[] arrayNumber = recipients.split(DB_DELIMITER);
                                String[] arrayIndex = indexes.split(DB_DELIMITER);

                                RLog.d("arrayNumber : " + TextUtils.join(DB_DELIMITER, arrayNumber),
                                        TAG);
                                RLog.d("arrayIndex : " + TextUtils.join(DB_DELIMITER, arrayIndex),
                                        TAG);

                                rcpnts = ContactUtil.convertSharingListForServer(arrayNumber,
                                        arrayIndex);
                            }

                            // With no usable recipient the share fails with -35 and no server call
                            // is made.
                            if (rcpnts == null || rcpnts.size() == 0) {
                                markErrorOnMedia(-35,
                                        "Requested with wrong numbers");
                                return;
                            }
                            request = new ShareContentsRequest(rcpnts,
                                    mApp, contents, desc, null, shareType, durationTime);
                        }

                        // For Log purpose
                        mShareApiId = mPref.generateTdkApiId();

                        // The request id routes the answer to the TOKEN_SEND_SHARE_INFO case in
                        // mSsfListener, and the tag lets markErrorOnMedia cancel it.
                        GenerateShareContentsRequest gsRequest = new GenerateShareContentsRequest();
                        gsRequest.setSsfClient(CommonApplication.getSsfClient(null));
                        gsRequest.setReqId(TOKEN_SEND_SHARE_INFO);
                        gsRequest.setCallback(mSsfListener);
                        gsRequest.setBody(request);
                        gsRequest.setUserData(null);
                        gsRequest.setTimeZone(TimeZone.getDefault().getID());
                        gsRequest.setSendPush(true);
                        gsRequest.setGcmType(getGCMValue(mGCMType));
                        gsRequest.setTag(mTag);
                        gsRequest.setTimeout(mConnectionTimeout);
                        gsRequest.setSilencePush(mSilencePush);

                        ShareManager.shareContents(gsRequest);

                    } else {
                        markErrorOnMedia(-4);
                    }
                    break;

                // First step of the database path. It reads the push type, request token and
                // directory, then queries the outbox content rows for this id.
                case TOKEN_GET_GCM_TYPE:
                    if (cursor.moveToFirst()) {
                        mGCMType = cursor.getInt(cursor.getColumnIndex("gcm_type"));
                        mReqToken = cursor.getLong(cursor.getColumnIndex("req_token"));
                        mDirectory = cursor.getString(cursor
                                .getColumnIndex("dir"));

                        // Closed before the next query is issued, so the cleanup check below finds
                        // it closed and skips it.
                        cursor.close();

                        // get media recipients.
                        Uri contentUri = RShare.Media.Content.getOutboxContentUri(mMediaId);
                        mQueryHandler.startQuery(TOKEN_GET_MEDIA_TO_SHARE, null, contentUri,
                                CONTENT_PROJECTION,
                                null, null, null);
                    } else {
                        markErrorOnMedia(-4);
                        cursor.close();
                    }
                    break;
                default:
                // do nothing
            }

            // Closes the cursor on paths that break without closing it, such as the already-shared
            // case or an unknown token.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        @Override
        protected void onUpdateComplete(final int token, final Object cookie, final int result) {
            RLog.i("onUpdateComplete " + token2str(token), TAG);

            switch (token) {
                case TOKEN_MOVE_MEDIA_TO_SENT_BOX:
                    // The cookie is the ShareContentsResponse that mSsfListener passed to
                    // startUpdate.
                    ShareContentsResponse response = (ShareContentsResponse) cookie;

                    mUploadShareContentsResponse.setShareType(response.share_type);
                    if (response.to_list != null) {
                        // to_list is copied into a String array sized to match, which becomes the
                        // response's sharedTo.
                        mUploadShareContentsResponse.setSharedTo(new String[response.to_list.size()]);
                        response.to_list.toArray(mUploadShareContentsResponse.getSharedTo());
                    }

                    mUploadShareContentsResponse.expiry = response.expired_time;
                    mUploadShareContentsResponse.setSharedBy(response.from_msisdn);
                    mUploadShareContentsResponse.setWebUrl(response.url);
                    mUploadShareContentsResponse.setShareToken(response.contents_token);
                    mUploadShareContentsResponse.setShareCode(response.share_code);

                    List<ShareContentsResponse.PushStatus> pushStatus = response.push_status;
                    List<String> serverPushBlackList = response.auth_code;
                    // push_status decides the outcome. If it is present, the row is marked shared;
                    // if it and auth_code are both null, the share fails with -1; if only
                    // auth_code is present, nothing further happens here.
                    if (pushStatus != null) {
                        mSmsRecepients = new ArrayList<String>();

                        int sz = pushStatus.size();
                        // Only entries flagged need_to_sms are kept: statuses for A (push sent)
                        // and B (needs SMS) yield [B].
                        for (int i = 0; i < sz; i++) {
                            String dst = pushStatus.get(i).to_msisdn;
							if (pushStatus.get(i).need_to_sms)
                        	{
                                mSmsRecepients.add(dst);
                            }
                        }

                        ContentValues cv = new ContentValues();
                        cv.put("status", 200);
                        // Writing status 200 here triggers the final
                        // TOKEN_UPDATE_MEIDA_STATUS_TO_SHARED step when the update completes.
                        Uri uri = ContentUris.withAppendedId(RShare.Media.Outbox.CONTENT_URI, mMediaId);

                        // update db : status
                        mQueryHandler.startUpdate(TOKEN_UPDATE_MEIDA_STATUS_TO_SHARED, null, uri, cv, null,
                                null);

                    } else if(serverPushBlackList == null){
                        markErrorOnMedia(-1, "empty auth code");
                    }

                    break;
                case TOKEN_UPDATE_MEIDA_STATUS_TO_SHARED:
                    String msg = String.format(
                            Locale.US,
                            "Share Complete m=%d tz=[%s], %s",
                            mMediaId,
                            mTzStr, mShareApiId);

                    RLog.i(msg, mPref.getOrcaDuid());
                    RLog.i(msg, TAG);

                    mUploadShareContentsResponse.setStatus(200);
                    // mSmsRecepients is non-null here, because this step is started only from the
                    // branch that creates it.
                    String[] smsArray = new String[mSmsRecepients.size()];
                    smsArray = mSmsRecepients.toArray(smsArray);
                    mUploadShareContentsResponse.setNonPushableList(smsArray);

                    mUploadShareContentsResponse.setRequestToken(mReqToken);
                    mUploadShareContentsResponse.setShareId(mMediaId);
                    mUploadShareContentsResponse.setSharedDirectory(mDirectory);

                    // After a pause or cancel the response is filled but not delivered. The
                    // busy-map removal, wake-lock release and row delete below are skipped as
                    // well.
                    if (mPaused) {
                        RLog.e("Already Paused,no need to return response", TAG);
                        break;
                    }

                    // The listener is called through CommonApplication.post instead of inline from
                    // this provider callback.
                    CommonApplication.post(new Runnable() {
                        @Override
    					public void run(){
                            mListener.onSuccess(mUploadShareContentsResponse);
                        }
                    });

                    // The busy entry and wake lock are released before the delete, whose
                    // completion only logs.
                    mTrBusyMap.remove(mMediaId);
                    if (null != mWakeLock && mWakeLock.isHeld()) {
                        RLog.i("[WakeLock] release pm lock", TAG);
                        mWakeLock.release();
                    }

                    // delete the consumed media,after done with recipient update
                    mQueryHandler.startDelete(TOKEN_DELETE_MEDIA, cookie, mMediaUri, null, null);
                    stop();
                    break;

                default:
                // do nothing
            }
        }

        @Override
        protected void onApplyBatchComplete(final int token, final Object cookie,
                final ContentProviderResult[] result) {
            super.onApplyBatchComplete(token, cookie, result);
        }

        /**
         * Completion of the TOKEN_DELETE_MEDIA delete. It is logged whatever the result.
         */
        @Override
        protected void onDeleteComplete(final int token, final Object cookie, final int result) {
            String log = "Cleaning db for " + mMediaId + " gave result = " + result;
            RLog.e(log, TAG);
        }
    }

    private String getGCMValue(int gcmType) {
        return (gcmType == 1) ? "HIGH" : "NORMAL";
    }

    /**
     * Builds one ShareItem from the current row. A web URL whose last path segment is T and whose
     * authCode query is A gives token T and auth code A. A null URL leaves both unset.
     */
    private ShareItem getSharedItem(Cursor cursor) {
        ShareItem item = new ShareItem();
        item.setWebUrl(cursor.getString(cursor.getColumnIndex("public_url")));
        item.setStatus(cursor.getInt(cursor.getColumnIndex("content_status")));
        item.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
        item.setLocalUrl(cursor.getString(cursor.getColumnIndex("path")));

        if (item.getWebUrl() != null) {
            Uri uri = Uri.parse(item.getWebUrl());
            item.setAuthCode(uri.getQueryParameter("authCode"));
            item.setToken(uri.getLastPathSegment());
        }

        return item;
    }

    /**
     * Code 5 is skipped by stopForcedWithoutPause, so cancelling writes the error row but posts no
     * onError. mPaused makes late callbacks ignore the share.
     */
    @Override
    public void cancel(final int param) {
        mPaused = true;
        markErrorOnMedia(5);
    }

    /**
     * Same as cancel but with code 4, which also ends the share without an onError callback.
     */
    @Override
    public void pause(final int param) {
        mPaused = true;
        markErrorOnMedia(4);
    }

    /**
     * mQueryHandler is created before the timezone check because markErrorOnMedia issues its
     * update through it. An empty or null timezone id fails with -7. mPaused is then cleared and a
     * fresh response object is started.
     */
    @Override
    public void start() {
        TimeZone temp = TimeZone.getDefault();
        mQueryHandler = new QueryHandler(mContext.getContentResolver());

        mTzStr = temp.getID();

        RLog.i(String.format("tz = [%s]", mTzStr), TAG);

        if (mTzStr == null || mTzStr.length() == 0) {
            markErrorOnMedia(-7, "Failed to get timezone info");
            return;
        }
        mPaused = false;
        mUploadShareContentsResponse = new UploadShareContentsResponse();

        if (mRequest == null) {
            Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
            mQueryHandler.startQuery(TOKEN_GET_GCM_TYPE, null, mediaUri, MEDIA_PROJECTION, null, null, null);
        } else {
            startWithoutDBQuery();
        }

    }

    /**
     * Handles the server answer to the share request. A non-200 status is mapped to a negative
     * error code and written with markErrorOnMedia; a 200 with a ShareContentsResponse starts the
     * outbox update.
     */
    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqId, Object body, SsfResult result, Object userData) {
            if (result.httpStatusCode != 200) {
                int rcode = -1;

                // resultCode 0 with a non-200 status fails with -1 and restores quota.
                if (result.resultCode == 0) {
                    RLog.e("Error but VolleyError is null", TAG);
                    markErrorOnMedia(-1);
                    restoreQuota();
                } else if (result.resultCode == 11001) {
                    RLog.e(RShare.result2str(-2), TAG);
                    markErrorOnMedia(-2);
                } else if (result.resultCode == 11002) {
                    // A connection error after pause or cancel returns quietly, because stopForced
                    // has already ended the transaction.
                    if (mPaused) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                        return;
                    }

                    Throwable cause = new Throwable("no connection or socket error");
                    RLog.e(cause, TAG);
                    markErrorOnMedia(-10);
                } else {
                    // The code is picked in order, and later checks override earlier ones. For
                    // example, resultCode 12000 gives -11 and restores quota; a serverErrorCode of
                    // 12001 then turns it into -3, a negative serverErrorCode such as -7 is used
                    // as is, and 4000201025 always ends as -35. Without any match the code stays
                    // -1.
                    if (result.resultCode == 12000) {
                        rcode = -11;
                        restoreQuota();
                    } else if (result.resultCode == 11000) {
                        rcode = -12;
                    }

                    if (result.serverErrorCode == 12001L) {
                        rcode = -3;
                    } else if (result.serverErrorCode < 0) {
                        rcode = (int) result.serverErrorCode;
                    }

                    if (result.serverErrorCode == 4000201025L) {
                        rcode = -35;
                    }

                    RLog.e("HTTP ERROR [" + result.httpStatusCode + " : " + result.serverErrorMsg + "]", TAG);
                    markErrorOnMedia(rcode, result.serverErrorMsg);
                }
            } else {

                // Only the share request id is handled. A body that is not a ShareContentsResponse
                // is ignored.
                switch (reqId) {
                    case TOKEN_SEND_SHARE_INFO:
                        if (!(body instanceof ShareContentsResponse)) {
                            return;
                        }

                        // Once paused, the outbox row is left untouched, so no success step can
                        // follow.
                        if (mPaused) {
                            RLog.e("Already Paused,no need to update db", TAG);
                            break;
                        }

                        ShareContentsResponse resp = (ShareContentsResponse) body;

                        ContentValues cv1 = new ContentValues();
                        mWebUrl = resp.url;
                        cv1.put("web_url", mWebUrl);
                        cv1.put("contents_token", resp.contents_token);
                        mExpireDate = resp.expired_time;
                        cv1.put("expire_date", mExpireDate);

                        Uri uri = ContentUris.withAppendedId(RShare.Media.Outbox.CONTENT_URI, mMediaId);
                        // The response is passed as the cookie so onUpdateComplete can copy its
                        // fields into the listener response.
                        mQueryHandler.startUpdate(TOKEN_MOVE_MEDIA_TO_SENT_BOX, resp, uri, cv1, null, null);

                        break;

                    default:
                }
            }
        }

        @Override
        public void onProgress(int progress, int totalSize, Object userData) {

        }
    };

    /**
     * Used only in log lines. Tokens not listed here, such as TOKEN_GET_GCM_TYPE, give an empty
     * string.
     */
    public String token2str(int token) {
        String name = "";

        switch (token) {
            case TOKEN_GET_MEDIA_TO_UPLOAD:
                name = "TOKEN_GET_MEDIA_TO_UPLOAD";
                break;
            case TOKEN_GET_CONTENTS_TO_UPLOAD:
                name = "TOKEN_GET_CONTENTS_TO_UPLOAD";
                break;
            case TOKEN_GET_MEDIA_TO_SHARE:
                name = "TOKEN_GET_MEDIA_TO_SHARE";
                break;
            case TOKEN_SEND_SHARE_INFO:
                name = "TOKEN_SEND_SHARE_INFO";
                break;
            case TOKEN_MOVE_MEDIA_TO_SENT_BOX:
                name = "TOKEN_MOVE_MEDIA_TO_SENT_BOX";
                break;
            default:
                break;
        }

        return name;
    }

    /**
     * Cancels every queued network request tagged with mTag before recording the error, so no late
     * server answer is processed for this share.
     */
    private void markErrorOnMedia(int r) {
        RequestManager.getRequestQueue().cancelAll(mTag);
        markErrorOnMedia(r, null);
    }

    /**
     * Writes status 401 and the error code, adding error_detail only when msg is non-null, and
     * then ends the transaction. The provider update is asynchronous and is issued before
     * stopForced runs.
     */
    private void markErrorOnMedia(int r, String msg) {
        ContentValues cv = new ContentValues();
        cv.put("status", 401);
        cv.put("error", r);
        if (msg != null) {
            cv.put("error_detail", msg);
        }

        Uri uri = ContentUris.withAppendedId(RShare.Media.Outbox.CONTENT_URI, mMediaId);

        mQueryHandler.startUpdate(TOKEN_MARK_ERROR_ON_MEDIA, null, uri, cv, null, null);
        String err = String.format(Locale.US, "Failed to share , r=%d, %s, tz=[%s] %s", r, msg, mTzStr,
                mShareApiId);
        RLog.e(err, mPref.getOrcaDuid());
        RLog.e(err, TAG);

        stopForced(r, msg);
    }

    /**
     * Gives the media size back to the stored usage, clamping at zero. byte_usage 1000 with
     * mMediaSize 300 stores 700; with mMediaSize 1500 it stores 0. The flag is set first, so a
     * null quota bundle still counts as restored.
     */
    private void restoreQuota() {
        if (mRestored) {
            return;
        }

        mRestored = true;
        Bundle b = RQuota.get();

        if (b == null) {
            return;
        }

        long quota = b.getLong("byte_usage");

        long restored = quota - (long) mMediaSize;
        if (restored <= 0L) {
            restored = 0L;
        }

        String message = String.format(Locale.US, "Restore usage %d -> %d", quota, restored);
        RLog.i(message, TAG);
        RQuota.putQuota(restored, null);
    }

    /**
     * Mirrors the TOKEN_GET_MEDIA_TO_SHARE step but reads everything from mRequest. Push type is
     * fixed to 0 ("NORMAL"), and only this path sends the title and each item's extra attributes.
     */
    private void startWithoutDBQuery() {
        mGCMType = 0;
        mReqToken = mRequest.getRequestToken();
        mDirectory = mRequest.getUploadDirectory();

        ArrayList<RecipientInfo> recipients = mRequest.getRecipientList();
        String toList = mRequest.getGroupID();
        int shareType = mRequest.getShareType();

        RLog.i("onQueryComplete sharetype : " + shareType, TAG);

        // With share type 0, a group id equal to "" selects a group share, and any other value
        // selects individual recipients. A nonzero type is always a group share.
        if (shareType == 0) {
            if ("".equals(toList)) {
                isGroupShare = true;
            } else {
                isGroupShare = false;
            }
        } else {
            isGroupShare = true;
        }

        mMediaSize = mRequest.getMediaSize();
        String desc = mRequest.getDescription();
        String durationTime = mRequest.getDurationTime();

        mContentCount = mRequest.getContentCount();
        mApp = mRequest.getAppName();
        mSilencePush = mRequest.isSilencePush();
        mTitle = mRequest.getTitle();

        ShareContentsRequest request;

        // The response items are taken from the request as given, not rebuilt from content rows.
        mUploadShareContentsResponse.setItems(mRequest.getShareItems());

        ArrayList<ContentForShare> contents = new ArrayList<ContentForShare>(mRequest.getContentCount());
        for (ContentItem item : mRequest.getContentItems()) {
            contents.add(new ContentForShare(item.getOriginal(), item.getContentType(), item.getExtraAttr()));
        }

        if (isGroupShare) {
            request = new ShareContentsRequest(null,
                    mApp, contents, desc, toList, shareType, durationTime);
        } else {
            List<PhoneNumber> rcpnts = ContactUtil.convertSharingListForServer(recipients);
            // With no usable recipient the share fails with -35 before any server call.
            if (rcpnts.size() == 0) {
                markErrorOnMedia(-35, "Requested with wrong numbers");
                return;
            }

            request = new ShareContentsRequest(rcpnts,
                    mApp, contents, desc, null, shareType, durationTime);
        }
        request.title = mTitle;
        // For Log purpose
        mShareApiId = mPref.generateTdkApiId();

        GenerateShareContentsRequest gsRequest = new GenerateShareContentsRequest();
        gsRequest.setSsfClient(CommonApplication.getSsfClient(null));
        gsRequest.setReqId(TOKEN_SEND_SHARE_INFO);
        gsRequest.setCallback(mSsfListener);
        gsRequest.setBody(request);
        gsRequest.setUserData(null);
        gsRequest.setTimeZone(TimeZone.getDefault().getID());
        gsRequest.setSendPush(true);
        gsRequest.setGcmType(getGCMValue(mGCMType));
        gsRequest.setTag(mTag);
        gsRequest.setTimeout(mConnectionTimeout);
        gsRequest.setSilencePush(mSilencePush);

        ShareManager.shareContents(gsRequest);
    }

    /**
     * Setting mPaused makes any later server response or update completion skip its work for this
     * share.
     */
    private void stopForced(int r, String msg) {
        mPaused = true;
        stopForcedWithoutPause(r, msg);
    }
    
    /**
     * Releases the busy-map entry and the wake lock. For codes 4 and 5 (pause and cancel) no
     * listener is called; for other codes an error carrying the request token and share id is
     * posted to onError. stop() then ends the transaction.
     */
    private void stopForcedWithoutPause(int r, String msg) {
        mTrBusyMap.remove(mMediaId);
        if (null != mWakeLock && mWakeLock.isHeld()) {
            RLog.i("[WakeLock] release pm lock", TAG);
            mWakeLock.release();
        }

        if (r == 5 || r == 4) {
            // don't execute callback
        } else {
            final EnhancedShareErrorResponse error = Utils.getError(r, msg);
            error.setRequestToken(mReqToken);
            error.setShareId(mMediaId);

            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(error);
                }
            });
        }
        stop();
    }
    
}
