/*
 * Gives applications one process-wide object for sharing files, folders and messages through a
 * remote share service. Nearly every public call follows the same path: check the user's
 * authentication through RUtil, post any failure to the listener through CommonApplication.post,
 * and otherwise hand the work to a Transaction subclass or a worker task that runs it. Uploads,
 * downloads and resumes receive a shared TransactionMap keyed by media or operation id, and pause,
 * cancel and stop read that map, falling back to the local media table when no running transaction
 * is found. The constructor registers two push handlers with EnhancedFeatures: one turns share
 * pushes into listener callbacks, the other (ORS) forwards region pushes, and deregistration wipes
 * the local share tables and, for most packages, the quota. getInstance must succeed before any
 * other call, and the static wake lock is replaced by each resume call and then handed to later
 * tasks.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.EnhancedFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.BasicListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ContentsInfoListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.DownloadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.EnhancedSharePushListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.GetSharePolicyListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadBinaryListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadSamsungCloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.BasicUploadRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CloudContentsInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentChangeInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentListRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CreatePublicFolderTokenRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CreateShareCodeRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DeleteContentsRequestPublicMode;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DeletePinCodeShareRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadContentsSyncRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.FolderInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GetUploadedBytesRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.LockObjectRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.LookUpFilesInServerRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.MessageShareRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ReGenerateShareCodeRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ShareContentsToRecipientsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ShareRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.TouchObjectRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UpdateShareCodeRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadBinaryRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsFromSamsungCloudRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsPrivateRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsToSamsungCloudRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadPinCodeContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadPinCodeShareContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadShareContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ContentsInfoResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.SharePushResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.QuotaInfo;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ReceivedContentTokenMeta;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RSetting;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.CloudContentsInfoTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.CreatePublicFolderTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.CreateShareCodeTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.DeleteContentsPublicTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.DeleteShareTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.DownloadFileByPublicTokenTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetContentsChangeTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetContentsInformationTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetContentsListTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetFileInformationTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetFolderExpiredTimeTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetFolderInfoTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetFolderOrsTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetFolderTokenUrlTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetFolderWebUrlTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetORSPolicyTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetServerTimeStampTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetSharePolicyTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.GetUploadedBytesTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.LockObjectTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.LookUpFilesInServerTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.MessageShareTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.ReGenerateShareCodeTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.RemoveDirectoryPublicTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.RemoveDirectoryTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.RemoveShareTranasction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.ResumeDownloadTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.ResumeShareTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.ResumeUploadPrivateTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.ResumeUploadTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.ShareContentsToRecipientsTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.ShareTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.TouchObjectTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.Transaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.UnlockObjectTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.UpdateShareCodeTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.UploadBinayTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.UploadContentsFromSamsungCloudTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.UploadContentsToSamsungCloudTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.ContentDownloadWorkerTask;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.ContentWorkerTask;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RUtil;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.DownloadFileResponse;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.PushBasicData;
import com.samsung.android.sdk.ssf.share.io.PushMessageData;
import com.samsung.android.sdk.ssf.share.io.PushORSData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * @hide
 *
 * <p>The class <code>EnhancedShare</code> provides a simple way to
 * share various type of contents using private mode, public mode and pincode mode.
 * It provides simple APIs to upload, download, resume upload/download etc.</p>
 *
 */

public class EnhancedShare {
    /**
     * Log tag passed to every RLog call in the outer class. It is static but not final, and the
     * inner ORS class declares its own TAG field, which shadows this one inside ORS.
     */
    private static String TAG = "EnhancedShare";

    /**
     * Projection that reads only the contents_token column of group-info rows.
     * getContentsTokenByGroupID relies on it, because it reads the result with getString(0), and
     * index 0 is this column.
     */
    private static final String[] CONTENT_TOKEN_PROJECTION = { "contents_token" };

    /**
     * The singleton. getInstance fills it on the first valid call and replaces it whenever it is
     * given an EnhancedFeatures that is not equal to the stored one, so a caller holding an older
     * reference keeps talking to the older object.
     */
    private static EnhancedShare sInstance = null;
    /**
     * Running transactions, keyed by media id or by operation id. The map is passed into worker
     * tasks, resume transactions and shareContents. pause, cancel and stop look ids up here, and
     * they remove an entry once they have paused or cancelled it.
     */
    private TransactionMap mTrBusyMap = new TransactionMap();
    /**
     * Static wake lock, null until one of the resume methods creates one. Every later upload,
     * download and share started here passes whatever value the field holds at that moment, so it
     * may be null or the lock from the most recent resume call.
     */
    private static PowerManager.WakeLock sWakeLock = null;
    /**
     * App id and cid, copied from EnhancedFeatures once in the constructor and then passed
     * unchanged to the transactions that need them. They do not follow later changes on the
     * features object.
     */
    private String mShareAppid;
    private String mShareCid;
    private Context mContext;
    private RUtil mShareUtil;
    private EnhancedFeatures mEnhancedFeatures;
    /**
     * The single push listener, set by addPushListener. Both push handlers check it for null and
     * drop the push when it is unset, so pushes that arrive before a listener is added are lost.
     */
    private EnhancedSharePushListener mListener;

    /**
     * Second feature registration. Building ORS registers it for its own push type, and the field
     * keeps that handler reachable for as long as this instance lives.
     */
    private ORS mORS;

    /**
     * Feature callbacks registered by the constructor. They clear local state on deregistration
     * and route incoming share pushes to mListener.
     */
    private EnhancedFeatureInterface enhancedFeatureInterface = new EnhancedFeatureInterface() {
        @Override
        public void onRegister() {
            // Registration needs no local work; the event is only logged.
            RLog.d("onRegister", TAG);
        }

        @Override
        public void onDeregister() {
            RLog.d("onDeregister", TAG);

            // Quota information is reset for every package except simpleshare
            if (!mContext.getPackageName().equals("com.samsung.android.coreapps.simpleshare")) {
                // The stored quota is reset first and the handler's cache is invalidated right
                // after, so later RQuota reads do not return cached values for rows that were just
                // cleared.
                RQuota.resetDb();
                RShareApplication.getRQuotaDbHandler().invalidateCache();
            }

            // All media rows, addresses, chunk entries and group info are deleted here, so after
            // deregistration no earlier upload, resume or group lookup can find local state.
            cleanupTransactions();
            RShareApplication.getRShareDbHandler().delete(RShare.Address.CONTENT_URI, null, null);
            RShareApplication.getRShareDbHandler().delete(RShare.Media.Content.ChunkEntry.CONTENT_URI, null, null);

            // Deleting data in Group Info
            RShareApplication.getRShareDbHandler().delete(RShare.GroupInfo.CONTENT_URI, null, null);
        }

        @Override
        public void onPushReceive(Context context, Intent intent, int registrationId) {
            // appData decides the push kind. When it is non-empty the payload describes a shared
            // content event; when it is null or empty the payload is treated as a plain text
            // message.
            String appData = intent.getStringExtra("appData");
            String data;
            Gson gson = new Gson();
            // The payload extra name depends on the registration id: id 0 reads "msg", and any
            // other id reads "message". Both branches below parse this same string.
            if (registrationId == 0)
                data = intent.getStringExtra("msg");
            else
                data = intent.getStringExtra("message");

            RLog.d("push appData : " + appData + " data : " + data, TAG);
            if (appData != null && !appData.isEmpty()) {
                // Gson maps the JSON payload onto PushBasicData. Field c0 carries the content
                // token, and field c1 picks which listener callback handles the event.
                PushBasicData mPushBasicData = gson.fromJson(data, PushBasicData.class);
                String contentToken = mPushBasicData.c0;
                if (TextUtils.isEmpty(contentToken)) {
                    RLog.d("content token is null receive data : " + data, TAG);
                    return;
                }
                // The token must be at least 14 characters long, because getPushType reads index
                // 13. A token of exactly 13 characters is rejected here; one of 14 characters
                // passes, and its last character becomes the push type.
                if (contentToken.length() <= 13) {
                    RLog.d("content token is too short receive data : " + data, TAG);
                    return;
                }
                // The push type is read before the listener check, but nothing is delivered unless
                // a listener is set. Every path that is dropped logs its reason first.
                char pushtype = getPushType(contentToken);
                if (mListener == null) {
                    RLog.e("onPushReceive :  mListener is null", TAG);
                    return;
                }
                // The c1 value routes the event: "1" and "6" both go to onIncomingContents, "9"
                // goes to onUpdateContents and "5" goes to onDeleteIncomingContents. Any other
                // value is only logged. Each callback gets the token and the push type.
                switch (mPushBasicData.c1) {
                    case "1":
                        mListener.onIncomingContents(new SharePushResponse(mPushBasicData.c0, pushtype));
                        break;
                    case "6":
                        mListener.onIncomingContents(new SharePushResponse(mPushBasicData.c0, pushtype));
                        break;
                    case "9":
                        mListener.onUpdateContents(new SharePushResponse(mPushBasicData.c0, pushtype));
                        break;
                    case "5":
                        mListener.onDeleteIncomingContents(new SharePushResponse(mPushBasicData.c0, pushtype));
                        break;
                    default:
                        RLog.d("push api number is not available", TAG);
                }
            } else {
                // Message pushes carry a sender and a text. They are parsed as PushMessageData and
                // forwarded as one response built from those two values, with no token checks.
                PushMessageData mPushMessageData = gson.fromJson(data, PushMessageData.class);

                if (mListener == null) {
                    RLog.e("onPushReceive :  mListener is null", TAG);
                } else {
                    RLog.d(" 6.8 share a message sender : " + mPushMessageData.sender + " message : " + mPushMessageData.message, TAG);
                    mListener.onReceiveMessage(new SharePushResponse(mPushMessageData.sender, mPushMessageData.message));
                }
            }
        }
    };


    /**
     * The constructor reads context, RUtil, app id and cid from the features object, initialises
     * RShareApplication with the context, registers the share push handler, builds ORS (which
     * registers itself), and finally initialises RQuota. getInstance catches an SQLiteException
     * thrown anywhere in this sequence.
     */
    private EnhancedShare(EnhancedFeatures enhancedFeatures) {

        mEnhancedFeatures = enhancedFeatures;
        mContext = enhancedFeatures.getContext();
        mShareUtil = RUtil.getInstance(mContext);
        mShareAppid = mEnhancedFeatures.getAppId();
        mShareCid = mEnhancedFeatures.getCid();

        RShareApplication.init(mContext);
        mEnhancedFeatures.registerFeature(2, enhancedFeatureInterface);

        mORS = new ORS();
        RQuota.init();
    }

    /**
     * Deletes every media row. It is used on deregistration.
     */
    private void cleanupTransactions() {
        // Builds the base media URI with no id appended, so the delete that follows matches every
        // media row.
        Uri mediaUri = RShare.Media.CONTENT_URI;
        RShareApplication.getRShareDbHandler().delete(mediaUri, null, null);
    }

    /**
     * Deletes only the row whose id is appended to the media URI. For example, mediaId 42 targets
     * the row at the media content URI followed by /42. cancel, cancelAll and stop call this after
     * reporting success.
     */
    private void cleanupTransactions(long mediaId) {
        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId);
        RShareApplication.getRShareDbHandler().delete(mediaUri, null, null);
    }

    /**
     * Shared body of deletePinCodeShare and deleteShare. A null or empty key throws
     * IllegalArgumentException on the caller's thread. Failed authentication and a
     * SecurityException both report code -13 with the key set as content token, and a null
     * listener turns both cases into silent returns. Otherwise a DeleteShareTransaction is started
     * with the priority, app id and cid.
     */
    private void deleteShareContentsInfomation(final String deleteKey, GcmType priority, final ShareListener listener) {
        RLog.i("DELETE PINCODE SHARE", TAG);

        if (TextUtils.isEmpty(deleteKey)) {
            RLog.i("deleteKey is invalid " + deleteKey, TAG);
            throw new IllegalArgumentException("deleteKey is invalid");
        }

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    // The error is built and delivered inside a posted Runnable instead of being
                    // called inline, so the listener runs after this method has already returned.
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "user not authenticated", null);
                            response.setContentToken(deleteKey);
                            listener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Permission exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-13, "user not authenticated", null);
                        response.setContentToken(deleteKey);
                        listener.onError(response);
                    }
                });
            }
            return;
        }
        // The transaction receives the listener, which may be null, and reports its own result.
        DeleteShareTransaction tr1 = new DeleteShareTransaction(mContext, deleteKey, priority, mShareAppid, mShareCid, listener);
        tr1.start();
    }

    /**
     * Lets getInstance compare the stored instance's features with a new argument through equals.
     */
    private EnhancedFeatures getEnhancedFeatures() {
        return mEnhancedFeatures;
    }

    /**
     * @hide
     * Creates an Enhanced Share instance.
     *
     * @param enhancedFeatures is an object for Context, App Id, CID.
     * @see EnhancedFeatures
     * @return an instance of Enhanced Share.
     */
    public static synchronized EnhancedShare getInstance(EnhancedFeatures enhancedFeatures) {
        // A null or anonymous features object returns null without creating or replacing the
        // instance. Because the method is static synchronized, two threads cannot build two
        // instances at the same time.
        if (enhancedFeatures == null) {
            RLog.i("EnhancedFeatures instance null", TAG);
            return null;
        } else if (enhancedFeatures.isAnonymous()) {
            RLog.i("EnhancedShare is not available for anonymous type", TAG);
            return null; // stop for anonymous type
        }
        EnhancedShare _instance = null;
        RLog.i("29.GET INSTANCE", TAG);
        try {

            // Three cases follow. On the first call a new instance is built. If the features are
            // equal to the stored ones, the existing instance is reused. If they differ, a new
            // instance is built and replaces sInstance, and it registers its own feature handlers.
            if (sInstance == null) {
                sInstance = new EnhancedShare(enhancedFeatures);
            } else if (!sInstance.getEnhancedFeatures().equals(enhancedFeatures)) {
                sInstance = new EnhancedShare(enhancedFeatures);
            }
            _instance = sInstance;
        } catch (SQLiteException e) {
            RLog.e(e, TAG);
            return _instance;
        }

        RLog.i("getInstance end", TAG);

        return _instance;
    }


    // The push type is the character at index 13 of the content token
    private char getPushType(String contentToken) {
        // Callers must pass a token of length 14 or more; onPushReceive checks this first. On a
        // shorter token charAt would throw StringIndexOutOfBoundsException.
        return contentToken.charAt(13);
    }

    /**
     * @hide
     * Checks if EnhancedShare is properly initialized or not. EnhancedShare can be initialized
     * calling {@link #getInstance(EnhancedFeatures)} method
     *
     * @return true if EnhancedShare is properly initialized
     */
    public static synchronized boolean isInitialEnhancedShare() {
        // Returns true once any getInstance call has built an instance. Later calls that return
        // null, for null or anonymous features, never clear sInstance, so the result stays true
        // for the rest of the process.
        RLog.i("31.IS INITIAL ENHANCE SHARE", TAG);
        if (sInstance == null) {
            RLog.d("EnhancedShare is not initialized ", TAG);
            return false;
        }
        return true;
    }

    /**
     * Gives a file's size back to the stored byte usage and clamps the result at zero. For
     * example, usage 1000 minus size 300 stores 700, while usage 200 minus size 300 gives -100,
     * which is stored as 0. Without a stored quota bundle nothing changes.
     */
    private void restoreQuota(long size) {
        Bundle quota = RQuota.get();
        if (quota == null)
            return;

        long usage = quota.getLong("byte_usage");
        long newUsage = usage - size;
        if (newUsage <= 0)
            newUsage = 0;

        RLog.i(String.format(Locale.US, "Restore usage %d -> %d", usage, newUsage), TAG);
        // Only the usage argument is set; the other argument is null, and setQuota uses that other
        // position.
        RQuota.putQuota(newUsage, null);
    }

    /**
     * Every upload path ends here. The task gets the current static wake lock and the busy map,
     * and it is started with plain execute(), whereas the download paths call executeOnExecutor
     * with the thread-pool executor.
     */
    private void startUploading(BasicUploadRequest request, BasicListener listener) {
        ContentWorkerTask task = new ContentWorkerTask(mContext, sWakeLock, mTrBusyMap, request, listener);
        task.execute();
    }

    /**
     * Shared body of the pin-code and share-contents uploads. A null request or listener throws at
     * once. Failed authentication reports code -13 and a SecurityException reports -46; both
     * errors carry the request's data and request token, so the caller can match the error to its
     * request.
     */
    private void uploadShareContentsBasic(final BasicUploadRequest request, final UploadShareContentsListener listener) {
        if (request == null || listener == null) {
            RLog.e("request or listener is null", TAG);
            throw new IllegalArgumentException("request or listener is null");
        }

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                RLog.i("user not authenticated", TAG);
                // The error is built before posting, on the calling thread, so the request's data
                // and token are read while the call is still in progress.
                final EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                        "unable to authenticate user");
                response.setData(request.getData());
                response.setRequestToken(request.getRequestToken());
                CommonApplication.post(new Runnable() {
                    public void run() {
                        listener.onError(response);
                    }
                });
                return;
            }
        } catch (SecurityException e) {
            RLog.i("Permission exception error", TAG);
            final EnhancedShareErrorResponse response = Utils.getError(-46, "Permission exception error",
                    "Required permission not found");
            response.setData(request.getData());
            response.setRequestToken(request.getRequestToken());
            CommonApplication.post(new Runnable() {
                public void run() {
                    listener.onError(response);
                }
            });
            return;
        }

        // onPreparingShare is posted with the request token before the worker task is created, so
        // the preparing notice is queued ahead of anything that task posts.
        CommonApplication.post(new Runnable() {
            public void run() {
                ShareResponse mediaIdResponse = new ShareResponse();
                mediaIdResponse.initPreparingShareResponse(request.getRequestToken());
                listener.onPreparingShare(mediaIdResponse);
            }
        });

        startUploading(request, listener);
    }

    // Fetches the ORS server url for the content token, then its public folder token
    private void writeFolderInDB(final String contentToken, final ShareListener listener) {
        // Built first so that the ORS-lookup callback below can capture it. It forwards the folder
        // token result to the caller's listener and then logs the token and its expiry time.
        final ShareListener folderTokenListener = new ShareListener() {
            @Override
            public void onError(EnhancedShareErrorResponse response) {
                RLog.e("Error :: " + response.getErrorMessage() + " request token: ", TAG);
                listener.onError(response);
            }

            @Override
            public void onSuccess(ShareResponse response) {
                String message = "folderToken came " + response.getFolderToken() + " folderTokenExpirytime: "
                        + response.getFolderTokenExpiryTime();
                listener.onSuccess(response);
                RLog.i(message, TAG);
            }
        };
        // Two steps run in sequence: the ORS lookup runs first, and only after it succeeds does
        // the public folder token request start, with null fields. The caller's listener can get
        // onError from either step but onSuccess only from the second, and the ORS response itself
        // is only logged.
        getORSServerURL(contentToken, new ShareListener() {
            @Override
            public void onError(EnhancedShareErrorResponse response) {
                RLog.e("Error :: " + response.getErrorMessage() + " request token: ", TAG);
                listener.onError(response);
            }

            @Override
            public void onSuccess(ShareResponse response) {
                RLog.i("folderORsUrl came " + response.getFolderOrsUrl(), TAG);
                getPublicFolderToken(contentToken, null, folderTokenListener);
            }
        });
    }

    /**
     * @hide
     * Adds a listener to get responses for received pushes.
     *
     * @param listener the callback when push is received.
     */
    public void addPushListener(EnhancedSharePushListener listener) {
        RLog.i("28.ADD PUSH LISTENER", TAG);
        // Replaces any earlier listener, since only one is kept. Passing null makes both push
        // handlers drop events from then on.
        mListener = listener;
    }

    /**
     * @hide
     * Cancels resumable uploading which is uploaded only partially.
     * @param mediaId is the image ID used to identify it in database
     * @param listener <the callback when mediaId is removed.
     */
    public void cancel(final long mediaId, final ShareListener listener) {
        // Cancels one upload. If a transaction for the id is running, it is cancelled with code 5
        // and removed from the busy map. Otherwise the stored media row is checked instead, and an
        // id with no row reports -141 and returns before anything is deleted. Both success paths
        // post onSuccess and then delete the media row.
        RLog.i("36.CANCEL", TAG);
        Transaction transaction = mTrBusyMap.get(mediaId);
        int count = 0;
        if (transaction == null) {
            Uri contentUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId);
            Cursor cursor = RShareApplication.getRShareDbHandler().query(contentUri, null, null, null, null);
            // count is set only when the cursor has a first row, so an empty cursor and a null
            // cursor both leave count at 0 and lead to the -141 error below.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
                long size = cursor.getLong(cursor.getColumnIndex("size"));
                int mediabox = cursor.getInt(cursor.getColumnIndex("media_box"));
                // Only rows whose media_box is 2 give their size back to the quota. For example,
                // with a stored usage of 12000 and a row size of 5000, usage becomes 7000. A
                // running transaction cancelled through the other branch does not restore quota
                // here.
                if (mediabox == 2)
                    restoreQuota(size);
            }
            // The cursor is closed here, before any early return, so the error path does not leak
            // it.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (count == 0) {
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-141, "no such mediaId");
                        response.setShareId(mediaId);
                        listener.onError(response);
                    }
                });
                return;
            }
        } else {
            RLog.d("stop is getting called for " + mediaId, TAG);
            // After cancelling, the transaction is removed from the map, so a second cancel for
            // the same id takes the stored-row path instead.
            transaction.cancel(5);
            mTrBusyMap.remove(mediaId);
        }
        CommonApplication.post(new Runnable() {
            public void run() {
                ShareResponse response = new ShareResponse();
                response.setShareId(mediaId);
                listener.onSuccess(response);
            }
        });
        // The row is deleted on both success paths, after the success callback has been posted.
        cleanupTransactions(mediaId);
    }

    /**
     * @hide
     * cancels all on-going uploading.
     *
     * @param listener <the callback when mediaIds are all removed.
     */
    public void cancelAll(final ShareListener listener) {
        // Cancels every entry in the busy map. With an empty map the method returns without
        // calling the listener at all. Otherwise the listener always receives onSuccess with the
        // ids that were cancelled, followed by onError with a list of per-id error details that
        // may be empty.
        RLog.i("36.CANCEL ALL", TAG);
        final int size = mTrBusyMap.size();
        if (size == 0) {
            return;
        }
        // Values and keys are copied into arrays first, so entries can be removed from the map
        // inside the loop. They are paired by position, which requires TransactionMap to list both
        // in the same order.
        Transaction[] transactions = mTrBusyMap.values().toArray(new Transaction[size]);
        Long[] keys = mTrBusyMap.keySet().toArray(new Long[size]);
        int i = 0;
        final ArrayList<Long> mediaIds = new ArrayList<Long>();
        final ArrayList<EnhancedShareErrorResponse> errorDetails = new ArrayList<EnhancedShareErrorResponse>();
        for (Transaction transaction : transactions) {
            final long mediaId = keys[i++];

            //For checking in DB
            if (transaction == null) {
                String[] PROJECTION = new String[] {
                        "status",
                };

                Uri contentUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId);
                Cursor cursor = null;
                boolean alreadyCanceled = false;

                cursor = RShareApplication.getRShareDbHandler().query(contentUri, PROJECTION, null, null, null);
                if ((cursor != null)
                        && cursor.moveToFirst()) {
                    // Calling moveToFirst a second time keeps the cursor on the same first row, so
                    // column 0 still holds the status.
                    cursor.moveToFirst();
                    if (cursor.getInt(0) == 300) {
                        alreadyCanceled = true;
                    }
                    // The cursor is nulled after closing, so the close below runs only when the
                    // cursor existed but had no rows.
                    cursor.close();
                    cursor = null;
                }
                if (cursor != null)
                    cursor.close();
                if (!alreadyCanceled) {
                    EnhancedShareErrorResponse errorResponse = Utils.getError(-141, "no such mediaId");
                    errorResponse.setShareId(mediaId);
                    errorDetails.add(errorResponse);
                }
            }
            RLog.d("stop is getting called for " + mediaId, TAG);
            // Only non-null transactions are cancelled, removed and listed in the success ids. A
            // key mapped to null stays in the map.
            if (transaction != null) {
                transaction.cancel(5);
                mTrBusyMap.remove(mediaId);
                mediaIds.add(mediaId);
            }

            // Only this id's media row is deleted, once per entry.
            cleanupTransactions(mediaId);
        }
        // Both callbacks are posted together in one Runnable. For example, two running uploads and
        // no null entries produce onSuccess with two ids, then onError with an empty details
        // array.
        CommonApplication.post(new Runnable() {
            public void run() {
                ShareResponse response = new ShareResponse();
                response.setShareIds(mediaIds.toArray(new Long[mediaIds.size()]));
                listener.onSuccess(response);
                EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse();
                errorResponse.setErrorDetails(errorDetails.toArray(new EnhancedShareErrorResponse[errorDetails.size()]));
                listener.onError(errorResponse);
            }
        });
    }

    /**
     * @hide
     * cancels uploadBinary request by using TAG.
     *
     * @param tag is the tag of request.
     */
    public void cancelUploadBinary(String tag) {
        // Cancels every request in the shared RequestManager queue that was queued under this tag.
        // Requests queued with no tag or a different tag are not affected.
        RequestManager.getRequestQueue().cancelAll(tag);
    }

    /**
     * @hide
     * Creates a public folder token for public mode sharing.
     *
     * @param request to create public token
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CreatePublicFolderTokenRequest
     * @param listener <the callback when publicToken is created.
     */
    public void createPublicFolderToken(final CreatePublicFolderTokenRequest request, final ShareListener listener) {
        // Failed authentication reports code -13 and a SecurityException reports -46, both without
        // any identifier attached. A null listener makes either case a silent return. Otherwise a
        // CreatePublicFolderTransaction handles the request and its result.
        RLog.i("20.CREATE PUBLIC FOLDER TOKEN", TAG);
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            listener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security Exception",
                                "Security Exception");
                        listener.onError(response);
                    }
                });
            }
            return;
        }

        CreatePublicFolderTransaction tr = new CreatePublicFolderTransaction(mContext, request, listener);
        tr.start();
    }

    /**
     * @hide
     * Creates a share code for shared content.
     *
     * @param request to create a share code for shared content
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CreateShareCodeRequest
     * @param listener <the callback when share code is created.
     */

    public void createShareCode(final CreateShareCodeRequest request, final ShareListener listener) {
        // Null request or listener throws at once. Unlike most calls here, there is no
        // authentication check on this path; the transaction handles everything that comes after.
        RLog.i("6.1 SHARE CONTENTS FOR CREATE_SHARE_CODE", TAG);

        if ((request == null) || (listener == null)) {
            RLog.i("request or listener is null", TAG);
            throw new IllegalArgumentException("request or listener is null");
        }

        CreateShareCodeTransaction tr = new CreateShareCodeTransaction(mContext, request, listener);
        tr.start();
    }

    /**
     * @hide
     * Deletes the contents information from server
     *
     * @param request to delete PinCode Share
     * @param listener <the callback when pin code share is deleted.
     */

    public void deletePinCodeShare(final DeletePinCodeShareRequest request, final ShareListener listener) {
        RLog.i("DELETE PINCODE SHARE", TAG);

        // The request is used directly, so a null request throws NullPointerException here. The
        // share code serves as the delete key for the shared delete path above.
        deleteShareContentsInfomation(request.getShareCode(), request.getGcmPriority(), listener);
    }


    /**
     * @hide
     *
     * Deletes the contents from server for public mode
     *
     * @param request to delete public mode contents
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DeleteContentsRequestPublicMode
     * @param listener <the callback in response.
     */

    public void deletePublicMode(final DeleteContentsRequestPublicMode request, final ShareListener listener) {
        // Failed authentication and a SecurityException both report code -13, with the request's
        // group id set as the content token. A null listener makes both silent returns. Otherwise
        // a DeleteContentsPublicTransaction runs the delete.
        RLog.i("8.DELETE PUBLIC MODE", TAG);


        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "user not authenticated", null);
                            response.setContentToken(request.getGroupId());
                            listener.onError(response);

                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-13, "user not authenticated", null);
                        response.setContentToken(request.getGroupId());
                        listener.onError(response);
                    }
                });
            }
            return;
        }

        DeleteContentsPublicTransaction tr = new DeleteContentsPublicTransaction(mContext, request, listener);
        tr.start();

    }

    /**
     * @hide
     * Deletes shared content from server using the unshare key.
     *
     * @param unshareKey of contents
     * @param priority represents normal, low
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType
     * @param listener <the callback in response.
     */
    public void deleteShare(String unshareKey, GcmType priority, ShareListener listener) {
        RLog.i("5. DELETE SHARE", TAG);
        // Same path as deletePinCodeShare, but with the caller's unshare key and priority passed
        // straight through.
        deleteShareContentsInfomation(unshareKey, priority, listener);
    }

    /**
     * @hide
     * Downloads the contents for private mode. Make sure that you implement
     * DownloadContentsListener callbacks and handle the response from server
     *
     * @param request to download contents in private mode
     * @param downloadContentsListener <the callback in response.
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadContentsRequest
     */
    public void downloadContentsPrivateMode(final DownloadContentsRequest request, final DownloadContentsListener downloadContentsListener) {
        // Errors here carry share id -1. The authentication error also carries the request token,
        // while the security error does not. After the checks, the download runs in a worker task
        // on the thread-pool executor.
        RLog.i("10.DOWNLOAD CONTENTS PRIVATE MODE", TAG);

        try {
            if (!mShareUtil.isUserAuthenticated() && downloadContentsListener != null) {
                RLog.i("user not authenticated", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse(
                                -13,
                                "authentication failed",
                                "unable to authenticate user");
                        errorResponse.setRequestToken(request.getRequestToken());
                        errorResponse.setShareId(-1);

                        downloadContentsListener.onError(errorResponse);
                    }
                });
                return;
            }
        } catch (SecurityException e) {
            if (downloadContentsListener != null) {
                RLog.i("Security permission error", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse(
                                -46,
                                "Security permission error",
                                "Security permission error");
                        errorResponse.setShareId(-1);
                        downloadContentsListener.onError(errorResponse);
                    }
                });
                return;
            }
        }

        ContentDownloadWorkerTask task = new ContentDownloadWorkerTask(mContext, sWakeLock, mTrBusyMap, request, downloadContentsListener);
        // executeOnExecutor with the thread-pool executor lets several downloads run at once. The
        // upload paths use plain execute() instead.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * @hide
     *
     * Downloads the contents synchronously for private mode.
     *
     * @param request to download contents synchronously in private mode
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadContentsSyncRequest
     * @exception InterruptedException if download is interrupted
     * @exception ExecutionException
     * @return absolute local Path
     */
    public String downloadContentsPrivateModeSync(DownloadContentsSyncRequest request) throws InterruptedException, ExecutionException {
        // A blocking download. An unauthenticated user gets an IllegalStateException, because the
        // catch below handles only SecurityException. A SecurityException, a null server response
        // or any file error returns null. On success the absolute path of the written file is
        // returned.
        RLog.i("42.DOWNLOAD CONTENTS PRIVATE MODE SYNC", TAG);
        String absolutePath = null;
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                RLog.i("user not authenticated", TAG);
                throw new IllegalStateException("user not authenticated");
            }
        } catch (SecurityException e) {
            RLog.i("Security permission error", TAG);
            return absolutePath;
        }

        String filePath = request.getServerPath();
        //private mode
        RLog.e("GroupId is null ..it is normal download sync", TAG);
        final Context context = null;
        // Downloads the file from the request's server path with both offset arguments set to 0.
        // The response holds the whole body as a byte array, which is then written in one call.
        final DownloadFileResponse response = FileManager.downloadFile(CommonApplication.getSsfClient((String) null), null,
                filePath, 0, 0, null);

        if (response == null) {
            RLog.e("Resposne from server is null", TAG);
            return absolutePath;
        }

        byte[] responseByte = response.getResponse();
        String localPath = request.getDownloadPath();
        // The destination folder is the request's download path or, if that is null, the global
        // download-folder setting stored by the set*DownloadPath methods. The folder is not
        // created here, so if it is missing the stream below throws FileNotFoundException and the
        // method returns null.
        if (localPath == null) {
            localPath = RSetting.Global.getString(context, "setting_download_folder");
        }
        File folder = new File(localPath);
        String fileName = request.getFileName();
        RLog.i(" the file name is " + fileName, TAG);
        // When the request gives no file name, the current time in milliseconds, written as a
        // decimal string, is used as the file name.
        String defaultFileNameMsg = String.valueOf(System.currentTimeMillis());
        if (fileName == null) {
            fileName = defaultFileNameMsg;
        }
        File pathFile = new File(folder, fileName);
        // try-with-resources closes the stream on every path. FileOutputStream truncates an
        // existing file of the same name, so a repeated download overwrites it.
        try(FileOutputStream dstStream = new FileOutputStream(pathFile)) {
            dstStream.write(responseByte);
        } catch (SecurityException e) {
            RLog.e("security permission exception ", TAG);
            RLog.e(" Permission exception", TAG);
            return absolutePath;
        } catch (FileNotFoundException e) {
            RLog.e("not able to create file ", TAG);
            e.printStackTrace();
            return absolutePath;
        } catch (IOException e) {
            RLog.e("not able to write to file ", TAG);
            e.printStackTrace();
            return absolutePath;
        }
        // The path is set only after the write has succeeded, so every earlier return yields null.
        absolutePath = pathFile.getAbsolutePath();

        return absolutePath;
    }

    /**
     * @hide
     * Downloads the contents for public mode. Make sure that you implement
     * DownloadContentsListener callbacks and handle the response.
     *
     * @param request to downloads contents for public mode
     * @param downloadContentsListener the callback in response.
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadContentsRequest
     *
     */
    public void downloadContentsPublicMode(final DownloadContentsRequest request, final DownloadContentsListener downloadContentsListener) {
        // Same checks and error shapes as the private-mode download: share id -1 on both errors,
        // and the request token only on the authentication error. The work then goes to a
        // ContentDownloadWorkerTask on the thread-pool executor.
        RLog.i("9.DOWNLOAD CONTENTS PUBLIC MODE", TAG);
        try {
            if (!mShareUtil.isUserAuthenticated() && downloadContentsListener != null) {
                RLog.i("user not authenticated", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse(
                                -13,
                                "authentication failed",
                                "unable to authenticate user");
                        errorResponse.setRequestToken(request.getRequestToken());
                        errorResponse.setShareId(-1);

                        downloadContentsListener.onError(errorResponse);
                    }
                });
                return;
            }
        } catch (SecurityException e) {
            if (downloadContentsListener != null) {
                RLog.i("Security permission error", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse(
                                -46,
                                "Security permission error",
                                "Security permission error");
                        errorResponse.setShareId(-1);

                        downloadContentsListener.onError(errorResponse);
                    }
                });
                return;
            }
        }

        ContentDownloadWorkerTask task = new ContentDownloadWorkerTask(mContext, sWakeLock, mTrBusyMap, request, downloadContentsListener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * @hide
     *
     * Downloads the contents synchronously for public mode.
     *
     * @param request to download contents synchronously in public mode
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadContentsSyncRequest
     * @exception InterruptedException if download is interrupted
     * @exception ExecutionException
     * @return absolute local Path
     */
    public String downloadContentsPublicModeSync(DownloadContentsSyncRequest request) throws InterruptedException, ExecutionException {
        // Blocking download for a shared folder. The request must carry a group id whose local
        // group-info row supplies the folder token and the ORS region URL. A null group id, a
        // missing row or a null response returns null. Unauthenticated users get an
        // IllegalStateException, as in the private version.
        RLog.i("43.DOWNLOAD CONTENTS PUBLIC MODE SYNC", TAG);
        String absolutePath = null;

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                RLog.i("user not authenticated", TAG);
                throw new IllegalStateException("user not authenticated");
            }
        } catch (SecurityException e) {
            RLog.i("Security permission error", TAG);
            return absolutePath;
        }

        String filePath = request.getServerPath();
        final String groupId = request.getGroupId();
        DownloadFileResponse response;

        final String[] PROJECTION = new String[] { "folder_token", "ors_region_url"};

        if (groupId != null) {
            // The row is found by appending "group_id" and then the id itself to the group-info
            // URI, which is the same lookup shape that getContentsTokenByGroupID uses.
            Uri mediaUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
            Uri uri = Uri.withAppendedPath(mediaUri, groupId);
            Cursor cursor = RShareApplication.getRShareDbHandler().query(uri, PROJECTION, null, null, null);

            // A missing row means the folder was never synced locally. The cursor is closed, if
            // there is one, and null is returned without any server call.
            if (cursor == null || cursor.getCount() <= 0) {
                RLog.e("Cursor is null for the group ID " + groupId, TAG);
                if (cursor != null)
                    cursor.close();
                return absolutePath;
            }
            cursor.moveToFirst();
            String token = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
            String orsRegion = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));
            cursor.close();

            final Context context = null;

            // Only one leading slash is removed. For example, "/a/b.jpg" becomes "a/b.jpg", while
            // "//a" becomes "/a".
            if (filePath.startsWith("/"))
                filePath = filePath.substring(1);
            // The server call gets the stored folder token, the group id, the trimmed path, zero
            // offsets and the stored region URL.
            response = FileManager.downloadContentSync(CommonApplication.getSsfClient((String) null), null, token, groupId,
                    filePath, 0, 0, orsRegion, null);
        } else {
            RLog.e("GroupId is null", TAG);
            response = null;
        }
        if (response == null) {
            RLog.e("Resposne from server is null", TAG);
            return absolutePath;
        }

        byte[] responseByte = response.getResponse();
        // From here on the output handling matches the private sync download: the request path or
        // the global folder setting, the request name or a millisecond timestamp as the name, and
        // null on any write error.
        String localPath = request.getDownloadPath();
        final Context context = null;
        if (localPath == null) {
            localPath = RSetting.Global.getString(context, "setting_download_folder");
        }
        File folder = new File(localPath);
        String fileName = request.getFileName();
        RLog.i(" the file name is " + fileName, TAG);
        String defaultFileNameMsg = String.valueOf(System.currentTimeMillis());
        if (fileName == null) {
            fileName = defaultFileNameMsg;
        }
        File pathFile = new File(folder, fileName);
        try(FileOutputStream dstStream = new FileOutputStream(pathFile)) {
            dstStream.write(responseByte);
        } catch (SecurityException e) {
            RLog.e("security permission exception ", TAG);
            RLog.e(" Permission exception", TAG);
            return absolutePath;
        } catch (FileNotFoundException e) {
            RLog.e("not able to create file ", TAG);
            e.printStackTrace();
            return absolutePath;
        } catch (IOException e) {
            RLog.e("not able to write to file ", TAG);
            e.printStackTrace();
            return absolutePath;
        }
        absolutePath = pathFile.getAbsolutePath();
        return absolutePath;
    }

    /**
     * @hide
     * Downloads the file from server using public token and auth code
     *
     * @param publicToken to download file
     * @param authCode for the public token
     * @param downloadContentsListener the callback in response.
     *
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.DownloadContentsListener
     */

    public void downloadFilePublicToken(String publicToken, String authCode, final DownloadContentsListener downloadContentsListener) {
        // A null public token or auth code throws IllegalArgumentException at once. Authentication
        // and security errors carry share id -1 and no token. Otherwise a
        // DownloadFileByPublicTokenTransaction runs the download and reports through the listener.
        RLog.i("17.DOWNLOAD FILE PUBLIC TOKEN", TAG);

        if (publicToken == null || authCode == null) {
            RLog.i("public token or auth code missing " + publicToken + authCode, TAG);
            throw new IllegalArgumentException("public token or auth code missing in downloadFilePublicToken");
        }

        try {
            if (!mShareUtil.isUserAuthenticated() && downloadContentsListener != null) {
                RLog.i("user not authenticated", TAG);

                CommonApplication.post(new Runnable() {
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse(
                                -13,
                                "authentication failed",
                                "unable to authenticate user");
                        errorResponse.setShareId(-1);

                        downloadContentsListener.onError(errorResponse);
                    }
                });
                return;
            }
        } catch (SecurityException e) {
            if (downloadContentsListener != null) {
                RLog.i("Security permission error", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse(
                                -46,
                                "Security permission error",
                                "Security permission error");
                        errorResponse.setShareId(-1);

                        downloadContentsListener.onError(errorResponse);
                    }
                });
                return;
            }
        }

        DownloadFileByPublicTokenTransaction tr = new DownloadFileByPublicTokenTransaction(mContext, publicToken, authCode, downloadContentsListener);
        tr.start();
    }

    /**
     * @hide
     * Gets the shared contents list for a group ID and fetches the ORS server url
     * and public folder token for each received content token.
     *
     * @param groupID
     * @param listener <the callback when group is sync up.
     */
    public void folderSyncUseGroupId(String groupID, ShareListener listener) {
        // Lists the contents shared in a group, then runs the ORS-lookup and folder-token chain
        // once for each received content token. The listener can therefore get one onSuccess or
        // onError per token, and an empty list produces a single error with code -11.
        final ShareListener listener1 = listener;

        ContentsInfoListener contentsInfoListener = new ContentsInfoListener() {

            @Override
            public void onError(EnhancedShareErrorResponse response) {
                RLog.e("Error :: " + response.getErrorMessage() + " request token: ", TAG);
                // The content token is cleared before forwarding, so errors from the list step
                // carry no token.
                response.setContentToken(null);

                listener1.onError(response);
            }

            @Override
            public void onSuccess(ContentsInfoResponse response) {
                  ArrayList<ReceivedContentTokenMeta> receivedContentTokenMetaList = response.getReceivedContents();
                // A null list and an empty list are handled the same way. Each token starts its
                // own chain, and no order among those chains is imposed here.
                if(receivedContentTokenMetaList != null && receivedContentTokenMetaList.size() != 0){
                  for (ReceivedContentTokenMeta meta : receivedContentTokenMetaList) {
                        RLog.i(meta.contents_token, TAG);
                        writeFolderInDB(meta.contents_token, listener1);
                    }
                } else {
                    RLog.e("Nobody shared with u anything", TAG);
                    EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse();
                    errorResponse.setErrorDetail("need to contentsToken from server. getSharedContentsList error.");
                    errorResponse.setErrorCode(-11);
                    listener1.onError(errorResponse);
                }
            }
        };
        // The list request is built with only the group id set, and it goes through the same
        // authentication checks as a direct getSharedContentsList call.
        ContentListRequest getListRequest = new ContentListRequest.Builder().setGroupId(groupID).build();
        getSharedContentsList(getListRequest, contentsInfoListener);
    }



    /**
     * @hide
     * Obtains cloud contents information.
     *
     * @param request to obtain the contents information
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CloudContentsInfoRequest
     * @param listener <the callback in response.
     */
    public void getCloudContentsInfo(final CloudContentsInfoRequest request, final CloudListener listener) {
        // A null request throws at once. Failed authentication reports code -13 and a
        // SecurityException reports -46, both with the request's group id attached. Otherwise a
        // CloudContentsInfoTransaction handles the request.
        RLog.i("3.23 UPDATE PUBLIC TOKENS", TAG);

        if (request == null) {
            RLog.i("request is null", TAG);
            throw new IllegalArgumentException("request is null");
        }

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            response.setGroupId(request.getGroupId());
                            listener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security Exception",
                                "Security Exception");
                        response.setGroupId(request.getGroupId());
                        listener.onError(response);
                    }
                });
            }
            return;
        }

        CloudContentsInfoTransaction transaction = new CloudContentsInfoTransaction(mContext, request, listener);
        transaction.start();
    }

    /**
     * @hide
     * Obtaining received contentToken of files for a particular
     * groupID [Shared Folder].
     *
     * @param groupID
     * @return received contentToken
     */
    public String getContentsTokenByGroupID(String groupID) {
        // Reads the locally stored content token for a group; no server call is made. A null group
        // id, or a group with no row, returns null. When more than one row matches, only the first
        // row's token is returned.
        String ret = null;
        final String[] PROJECTION = CONTENT_TOKEN_PROJECTION;
        if (groupID != null) {
           Uri mediaUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
            Uri uri = Uri.withAppendedPath(mediaUri, groupID);


            android.database.Cursor cursor = RShareApplication.getRShareDbHandler().query(uri, PROJECTION, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                RLog.i("contentstoken is not exist for gruopid : " + groupID, TAG);
            } else {
                cursor.moveToFirst();
                // Index 0 is contents_token, the only column in CONTENT_TOKEN_PROJECTION.
                ret = cursor.getString(0);
                RLog.i("contentstoken in group_info DB : " + ret, TAG);
            }
            if (cursor != null)
                cursor.close();
        } else {
            RLog.i("groupid is null", TAG);
        }
        return ret;
    }

    /**
     * @hide
     * Gets file metadata to prepare for downloading, using publicToken and authCode.
     *
     * @param publicToken to get the file information using public Token
     * @param authCode for the public token
     * @param listener <the callback when file information is synced.
     */
    public void getFileInformationUsingPublicToken(String publicToken, String authCode, final CloudListener listener) {
        // A null public token or auth code throws IllegalArgumentException. Authentication and
        // security errors carry the public token, so the caller can match them. Otherwise a
        // GetFileInformationTransaction fetches the metadata.
        RLog.i("16.GET FILE INFORMATION USING PUBLIC TOKEN ", TAG);

        if (publicToken == null || authCode == null) {
            RLog.i("public token or auth code missing " + publicToken + authCode, TAG);
            throw new IllegalArgumentException("public token or auth code missing in downloadFilePublicToken");
        }

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            response.setPublicToken(publicToken);
                            listener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Security exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security exception",
                                "Security exception");
                        response.setPublicToken(publicToken);
                        listener.onError(response);
                    }
                });
            }
            return;
        }

        GetFileInformationTransaction transaction = new GetFileInformationTransaction(mContext, publicToken, authCode, listener);
        transaction.start();
    }

    /**
     * @hide
     * Gets Expired Time of folder related to groupId
     *
     * @param groupId of the folder
     * @param listener <the callback when FolderExpiryTime is synced.
     */
    public void getFolderExpiryTime(String groupId, final ShareListener listener) {
        // A null group id throws before anything is logged. The guards report -13 or -46 with no
        // identifier, and the transaction also receives the app id and cid.
        if (groupId == null) {
            RLog.i("groupid is null", TAG);
            throw new IllegalArgumentException("groupid is null");
        }
        RLog.i("45.GET FOLDER EXPIRY TIME", TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            listener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security Exception",
                                "Security Exception");
                        listener.onError(response);
                    }
                });
            }
            return;
        }

        GetFolderExpiredTimeTransaction trs = new GetFolderExpiredTimeTransaction(mContext, groupId, listener, mShareAppid, mShareCid);
        trs.start();
    }

    /**
     *
     * @hide
     * Obtaining FolderInfo from Server.
     *
     * @param request to get folder information
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.FolderInfoRequest
     * @param folderListener the callback when folder information is obtained.
     */
    public void getFolderInfo(final FolderInfoRequest request, final CloudListener folderListener) {
        // Errors carry the request's group id. After the checks, a GetFolderInfoTransaction
        // reports the folder information to folderListener.
        RLog.i("19.GET FOLDER INFO", TAG);
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (folderListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            response.setGroupId(request.getGroupId());
                            folderListener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (folderListener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security Exception",
                                "Security Exception");
                        response.setGroupId(request.getGroupId());
                        folderListener.onError(response);
                    }
                });
            }
            return;
        }

        GetFolderInfoTransaction tr = new GetFolderInfoTransaction(mContext, request, folderListener);
        tr.start();
    }

    /**
     *
     * @hide
     * Gets a global setting
     *
     * @param key
     * @return the value stored for the key
     */
    public String getGlobalSetting(String key) {
        // Settings are read with a null context, the same way putGlobalSetting writes them. For
        // example, the key "setting_download_folder" returns the path stored by either
        // set*DownloadPath method.
        final Context context = null;
        return RSetting.Global.getString(context, key);
    }

    /**
     *
     * @hide
     * Obtaining ORS Server URL from Server.
     *
     * @param contentToken
     * @param listener <receive the ORS server url
     */
    public void getORSServerURL(String contentToken, final ShareListener listener) {

        // Used by writeFolderInDB as the first step of folder sync. A null token throws.
        // Authentication and security errors carry the token. The transaction receives the app id
        // and cid.
        RLog.i("46.GET ORS SERVER URL", TAG);
        if (contentToken == null) {
            RLog.i("contentToken is null", TAG);
            throw new IllegalArgumentException("contentToken is null");
        }

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            response.setContentToken(contentToken);
                            listener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security Exception",
                                "Security Exception");
                        response.setContentToken(contentToken);
                        listener.onError(response);
                    }
                });
            }
            return;
        }

        GetFolderOrsTransaction tr = new GetFolderOrsTransaction(mContext, contentToken, listener, mShareAppid, mShareCid);
        tr.start();
    }

    /**
     * @hide
     * Get ORS policy
     *
     * @param getORSPolicyListener <the callback when ORS policy is synced.
     */
    public void getOrsPolicy(final CloudListener getORSPolicyListener) {
        // Both failed authentication and a SecurityException report code -13 here. The transaction
        // receives the cid before the app id.
        RLog.i("23.GET ORS POLICY", TAG);


        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (getORSPolicyListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            getORSPolicyListener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (getORSPolicyListener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-13, "Security Exception",
                                "Security Exception");
                        getORSPolicyListener.onError(response);
                    }
                });
            }
            return;
        }

        GetORSPolicyTransaction tr = new GetORSPolicyTransaction(mContext, mShareCid, mShareAppid, getORSPolicyListener);
        tr.start();
    }

    /**
     *
     * @hide
     * Gets the public folder token for a content token
     *
     * @param contentToken of the file
     * @param fields
     * @param listener <the callback when publicToken is created.
     */
    public void getPublicFolderToken(String contentToken, String[] fields, final ShareListener listener) {
        // fields may be null; writeFolderInDB passes null. A null content token throws. Errors
        // carry the token. The transaction is built with the flag set to true and the fields
        // passed through unchanged.
        RLog.i("21.GET PUBLIC FOLDER TOKEN", TAG);
        if (contentToken == null) {
            RLog.i("contentToken is null", TAG);
            throw new IllegalArgumentException("contentToken is null");
        }


        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            response.setContentToken(contentToken);
                            listener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security Exception",
                                "Security Exception");
                        response.setContentToken(contentToken);
                        listener.onError(response);
                    }
                });
            }
            return;
        }

        GetFolderTokenUrlTransaction folderPorsTransaction = new GetFolderTokenUrlTransaction(mContext, contentToken, listener, true, fields);
        folderPorsTransaction.start();

    }

    /**
     *
     * @hide
     * Obtaining the server time stamp for a group ID.
     *
     * @param groupID
     * @param timeStampListener <the callback in response.
     */
    public void getServerTimeStamp(String groupID, ShareListener timeStampListener) {
        // A null group id throws. In both error cases the code from getError is then overwritten
        // with -1, so this listener always sees -1 instead of -13 or -46.
        if (groupID == null) {
            RLog.i("groupid is null", TAG);
            throw new IllegalArgumentException("groupid is null");
        }
        RLog.i("18.GET SERVER TIME STAMP", TAG);
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (timeStampListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            response.setErrorCode(-1);
                            timeStampListener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (timeStampListener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security Exception",
                                "Security Exception");
                        response.setErrorCode(-1);
                        timeStampListener.onError(response);
                    }
                });
            }
            return;
        }

        GetServerTimeStampTransaction tr = new GetServerTimeStampTransaction(mContext, groupID, timeStampListener);
        tr.start();
    }

    /**
     * @hide
     * Gets the share policy from server.
     *
     * @param getSharePolicyListener
     */
    public void getSharePolicy(final GetSharePolicyListener getSharePolicyListener) {
        // Both failed authentication and a SecurityException report code -13. Otherwise
        // GetSharePolicyTransaction, built with the cid, app id and listener, fetches the policy.
        RLog.i("24. GET SHARE POLICY", TAG);
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (getSharePolicyListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            getSharePolicyListener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (getSharePolicyListener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-13, "Security Exception",
                                "Security Exception");
                        getSharePolicyListener.onError(response);
                    }
                });
            }
            return;
        }

        GetSharePolicyTransaction tr = new GetSharePolicyTransaction(mContext, mShareCid, mShareAppid, getSharePolicyListener);
        tr.start();
    }

    /**
     * @hide
     * Obtaining change information from server for a particular contentToken.
     *
     * @param requestObj to get change info for shared contents
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentChangeInfoRequest
     * @param infoListener <the callback when sharedContents is came.
     */
    @Deprecated
    public void getSharedContentsChangeInfo(final ContentChangeInfoRequest requestObj, final ContentsInfoListener infoListener) {
        // Errors carry the request's content token and use code -13 in both the authentication
        // case and the security case.
        RLog.i("14.GET SHARED CONTENTS CHANGE INFO", TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (infoListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "user not authenticated", null);
                            response.setContentToken(requestObj.getContentToken());
                            infoListener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (infoListener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-13, "user not authenticated", null);
                        response.setContentToken(requestObj.getContentToken());
                        infoListener.onError(response);
                    }
                });
            }
            return;
        }

        GetContentsChangeTransaction transaction = new GetContentsChangeTransaction(mContext, requestObj, infoListener);
        transaction.start();
    }

    /**
     * @hide
     * Obtaining contents information from server for a particular
     * contentToken.
     *
     * @param requestObj to get actual details about the file for
     *            particular contentToken
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentInfoRequest
     * @param infoListener <the callback when sharedContentsInfo is came.
     */
    public void getSharedContentsInfo(final ContentInfoRequest requestObj, final ContentsInfoListener infoListener) {
        // Like the change-info call, but a null listener with failed authentication is logged
        // before the return. Errors carry the content token from the request.
        RLog.i("13.GET SHARED CONTENTS INFO", TAG);
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (infoListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "user not authenticated", null);
                            response.setContentToken(requestObj.getContentToken());
                            infoListener.onError(response);
                        }
                    });
                } else {
                    RLog.i("listener is null", TAG);
                }
                return;
            }
        } catch (SecurityException e) {
            if (infoListener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-13, "user not authenticated", null);
                        response.setContentToken(requestObj.getContentToken());
                        infoListener.onError(response);
                    }
                });
            }
            return;
        }

        GetContentsInformationTransaction tr = new GetContentsInformationTransaction(mContext, requestObj, infoListener);
        tr.start();
    }

    /**
     * @hide
     * Obtaining contents information from server for a particular
     * contentToken synchronously.
     *
     * @param requestObj to get actual details about the file for
     *            particular contentToken
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentInfoRequest
     * @return ContentsInfoResponse, or null on failure
     */
    public ContentsInfoResponse getSharedContentsInfoSync(final ContentInfoRequest requestObj) {
        // Synchronous version of getSharedContentsInfo. It returns null when the user is not
        // authenticated, when a SecurityException is thrown, or when the server call fails with an
        // ExecutionException or InterruptedException, so callers must handle null.
        RLog.i("13.GET SHARED CONTENTS INFO Sync", TAG);

        ContentsInfoResponse result = null;
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                RLog.i("user not authenticated", TAG);
                return result;
            }
        } catch (SecurityException e) {
            RLog.e("getSharedContentsInfoSync" + e, TAG);
            return result;
        }
        // The first constructor argument works out to 30 * 1000 = 30000. This timeout is passed as
        // the second-to-last argument of the server call below.
        ConnectTimeout timeOut = new ConnectTimeout(30 * 1000, 2, 2);
        try {
            // Every request field is passed in order, and the raw server result is converted into
            // a ContentsInfoResponse before it is returned.
            result = ContentsInfoResponse.convertToResponse(ShareManager.getSharedContentsInfoSync(
                    CommonApplication.getSsfClient(null),
                    requestObj.getReqId(),
                    requestObj.getContentToken(),
                    requestObj.getShareCode(),
                    requestObj.getContentStart(),
                    requestObj.getContentCount(),
                    requestObj.getUserData(),
                    requestObj.isToList(),
                    timeOut,
                    requestObj.getRequestType()));
        } catch (ExecutionException e) {
            RLog.e("getSharedContentsInfoSync can not get response" + e, TAG);
        } catch (InterruptedException e) {
            RLog.e("getSharedContentsInfoSync can not get response" + e, TAG);
        }
        return result;
    }

    /**
     *
     * @hide
     * Gets the list of shared contents.
     *
     * @param requestObj <to get the shared contents list
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentListRequest
     * @param infoListener <the callback when getList came.
     */
    public void getSharedContentsList(final ContentListRequest requestObj, final ContentsInfoListener infoListener) {
        // Errors carry the request token. A null listener with failed authentication is logged,
        // and otherwise a GetContentsListTransaction fetches the list. folderSyncUseGroupId calls
        // this method for its first step.
        RLog.i("12.GET SHARED CONTENTS LIST", TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (infoListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "user not authenticated", null);
                            response.setRequestToken(requestObj.getRequestToken());
                            infoListener.onError(response);
                        }
                    });
                } else {
                    RLog.i("listener is null", TAG);
                }
                return;
            }
        } catch (SecurityException e) {
            if (infoListener != null) {
                RLog.i("Security error", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-13, "user not authenticated", null);
                        response.setRequestToken(requestObj.getRequestToken());
                        infoListener.onError(response);
                    }
                });
            }
            return;
        }

        GetContentsListTransaction tr = new GetContentsListTransaction(mContext, requestObj, infoListener);
        tr.start();

    }

    /**
     * @hide
     * Gets the number of bytes already uploaded.
     *
     * @param request to get the uploaded bytes
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GetUploadedBytesRequest
     * @param listener <the callback in response.
     */
    public void getUploadedBytes(final GetUploadedBytesRequest request, final UploadBinaryListener listener) {
        // Only null checks happen here; a null request or listener throws, and authentication is
        // left to the transaction.
        RLog.i("3.26.3 getUploadedBytes", TAG);
        if ((request == null) || (listener == null)) {
            RLog.i("request or listener is null", TAG);
            throw new IllegalArgumentException("request or listener is null");
        }

        GetUploadedBytesTransaction tr = new GetUploadedBytesTransaction(mContext, request, listener);
        tr.start();
    }

    /**
     * @hide
     * Get quota status for capacity based
     *
     * @return quota of capacity limit and usage
     */
    public QuotaInfo getUploadedCapacityQuota() {
        // Returns null when reading the quota throws SecurityException or when no quota bundle is
        // stored. Otherwise it copies byte usage, total quota and timestamp. Bundle.getLong gives
        // 0 for any key that is missing.
        Bundle quota;
        QuotaInfo quotaInfo = null;

        try {
            quota = RQuota.get();
        } catch (SecurityException e) {
            RLog.w("Security permission error", TAG);
            return quotaInfo;
        }
        if (quota == null) {
            RLog.w("User not authenticated or dergistered", TAG);
        } else {
            quotaInfo = new QuotaInfo();
            quotaInfo.setByteUsage(quota.getLong("byte_usage"));
            quotaInfo.setTotalQuota(quota.getLong("quota"));
            quotaInfo.setTimeStamp(quota.getLong("timestamp"));
        }

        return quotaInfo;
    }

    /**
    * @hide
    * Get quota status
    * @return count of file uploaded
    */
    public int getUploadedFileCount() {
        // Returns 0 both when no quota bundle exists and when the bundle has no
        // uploaded_file_count key.
        RLog.i("30.GET UPLOADED FILE COUNT", TAG);

        Bundle quota = RQuota.get();
        if (quota == null)
            return 0;

        return quota.getInt("uploaded_file_count", 0);
    }

    /**
     * @hide
     * Gets web URLs for a content token.
     *
     * @param contentToken of the file
     * @param fields
     * @param webTokenListener <the callback when web URLs are obtained.
     */
    public void getWebURLs(String contentToken, String[] fields, final ShareListener webTokenListener) {
        // A null token throws. Errors carry the content token. The web URLs come from a
        // GetFolderWebUrlTransaction built with the fields, the listener, the app id and the cid.
        RLog.i("46.GET ORS SERVER URL", TAG);
        if (contentToken == null) {
            RLog.i("contentToken is null", TAG);
            throw new IllegalArgumentException("contentToken is null");
        }

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (webTokenListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            response.setContentToken(contentToken);
                            webTokenListener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (webTokenListener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security Exception",
                                "Security Exception");
                        response.setContentToken(contentToken);
                        webTokenListener.onError(response);
                    }
                });
            }
            return;
        }

        GetFolderWebUrlTransaction tr = new GetFolderWebUrlTransaction(mContext, contentToken, fields, webTokenListener, mShareAppid, mShareCid);
        tr.start();
    }

    /**
     * @hide
     * Locks a particular object.
     *
     * @param request to lock a file
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.LockObjectRequest
     * @param lockObjectListener <the callback when lock is success or failed.
     */
    public void lockObject(final LockObjectRequest request, final CloudListener lockObjectListener) {
        // Failed authentication reports -13 and a SecurityException reports -46, neither with an
        // identifier. Otherwise a LockObjectTransaction handles the request.
        RLog.i("25.LOCK OBJECT", TAG);


        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (lockObjectListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            lockObjectListener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (lockObjectListener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security Exception",
                                "Security Exception");
                        lockObjectListener.onError(response);
                    }
                });
            }
            return;
        }

        LockObjectTransaction tr = new LockObjectTransaction(mContext, request, lockObjectListener);
        tr.start();
    }

    /**
     * @hide
     * Checks whether files are already uploaded to the server.
     *
     * @param request to look up files in server
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.LookUpFilesInServerRequest
     * @param listener <the callback when serverPath is came.
     */
    public void lookUpFilesInServer(final LookUpFilesInServerRequest request, final UploadBinaryListener listener) {
        // Only null checks happen here; authentication is left to the transaction, as for the
        // other binary upload calls.
        RLog.i("3.26.1 LookUpFilesInServer", TAG);
        if ((request == null) || (listener == null)) {
            RLog.i("request or listener is null", TAG);
            throw new IllegalArgumentException("request or listener is null");
        }

        LookUpFilesInServerTransaction tr = new LookUpFilesInServerTransaction(mContext, request, listener);
        tr.start();
    }

    /**
     * @hide
     * Pause the on-going transaction
     *
     * @param mediaId
     * @param listener <the callback when mediaId is paused.
     */
    public void pause(final long mediaId, final ShareListener listener) {
        // Only a transaction that is currently in the busy map can be paused; unlike cancel and
        // stop, there is no stored-row fallback. After pause(4) the entry is removed, so pausing
        // the same id twice gives onSuccess and then a -141 error.
        RLog.i("38.PAUSE", TAG);
        Transaction transaction = mTrBusyMap.get(mediaId);
        if (transaction == null) {
            CommonApplication.post(new Runnable() {
                public void run() {
                    EnhancedShareErrorResponse response = Utils.getError(-141, "no such mediaId");
                    response.setShareId(mediaId);
                    listener.onError(response);
                }
            });
        } else {
            RLog.d("Pause is getting called for " + mediaId, TAG);
            transaction.pause(4);
            mTrBusyMap.remove(mediaId);
            CommonApplication.post(new Runnable() {
                public void run() {
                    ShareResponse response = new ShareResponse();
                    response.setShareId(mediaId);
                    listener.onSuccess(response);
                }
            });
        }
    }

    /**
     * @hide
     * Pause all the on-going transactions
     *
     * @param listener <the callback when all mediaIds are paused.
     */
    public void pauseAll(final ShareListener listener) {
        // Pauses every entry in the busy map. An empty map returns without any callback. Keys
        // mapped to null add -141 details and remain in the map. Values and keys are paired by
        // position, as in cancelAll.
        RLog.i("38.PAUSE ALL", TAG);
        int size = mTrBusyMap.size();
        if (size == 0) {
            return;
        }
        Transaction[] transactions = mTrBusyMap.values().toArray(new Transaction[size]);
        Long[] keys = mTrBusyMap.keySet().toArray(new Long[size]);
        final ArrayList<Long> mediaIds = new ArrayList<Long>();
        final ArrayList<EnhancedShareErrorResponse> errorDetails = new ArrayList<EnhancedShareErrorResponse>();
        int i = 0;
        for (Transaction transaction : transactions) {
            final long mediaId = keys[i++];
            if (transaction == null) {
                EnhancedShareErrorResponse errorResponse = Utils.getError(-141, "no such mediaId");
                errorResponse.setShareId(mediaId);
                errorDetails.add(errorResponse);
            } else {
                // The entry is removed before pause is called. cancelAll does these two steps in
                // the opposite order.
                mTrBusyMap.remove(mediaId);
                RLog.d("pause is getting called for " + mediaId, TAG);
                transaction.pause(4);
                mediaIds.add(mediaId);
            }
        }
        // onSuccess with the paused ids and onError with the details are always delivered
        // together, even when the details array is empty.
        CommonApplication.post(new Runnable() {
            public void run() {
                ShareResponse response = new ShareResponse();
                response.setShareIds(mediaIds.toArray(new Long[mediaIds.size()]));
                listener.onSuccess(response);
                EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse();
                errorResponse.setErrorDetails(errorDetails.toArray(new EnhancedShareErrorResponse[errorDetails.size()]));
                listener.onError(errorResponse);
            }
        });
    }

    /**
     * **Internal support** <br>
     * Pause uploading the samsung cloud copy
     *
     * @param operationId id of operation to pause
     * @param listener <the callback when the operation is paused.
     */

    public void pauseUploadContentsToSamsungCloud(long operationId, final ShareListener listener){
        // Pauses an operation started by the operation-id cloud upload below. pause(0) is called,
        // but the entry stays in the busy map, so a later stop can still find it. An unknown id
        // gets an error response with only the share id set.
        RLog.i("pause to samsung cloud", TAG);
        Transaction transaction;
        transaction = mTrBusyMap.get(operationId);
        if (transaction != null) {
            transaction.pause(0);
            CommonApplication.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            ShareResponse response = new ShareResponse();
                            response.setShareId(operationId);
                            listener.onSuccess(response);
                        }
                    }
            );
        }
        else {
            CommonApplication.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse();
                            errorResponse.setShareId(operationId);
                            listener.onError(errorResponse);
                        }
                    }
            );
        }
    }



    /**
     * @hide
     * Stores a global setting
     *
     * @param key is the setting key
     * @param value to be used against the key
     * @return true if put is successful
     */
    public boolean putGlobalSetting(String key, String value) {
        // Writes with a null context, like getGlobalSetting, and returns the result of
        // RSetting.Global.putString unchanged.
        final Context context = null;
        return RSetting.Global.putString(context, key, value);
    }

    /**
     * @hide
     * Creates a new share code for existing shared contents.
     *
     * @param request to create a new share code for existing shared contents
     * @param listener the callback when ShareCode is regenerated.
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ReGenerateShareCodeRequest

     */

    public void reGenerateShareCode(final ReGenerateShareCodeRequest request, final ShareListener listener) {
        // A null request or listener throws at once. There is no authentication check;
        // ReGenerateShareCodeTransaction handles everything else.
        RLog.i("6.9 UPDATE ,SHARED CONTENTS FOR REGENERATE_SHARE_CODE", TAG);

        if ((request == null) || (listener == null)) {
            RLog.i("request or listener is null", TAG);
            throw new IllegalArgumentException("request or listener is null");
        }

        ReGenerateShareCodeTransaction tr = new ReGenerateShareCodeTransaction(mContext, request, listener);
        tr.start();
    }

    /**
     * @hide
     *
     * @param contentToken to remove a directory
     * @param localOnly
     * @param flag
     * @param listener the callback in response serverResponse.
     */
    public void removeDirectoryPrivate(final String contentToken, final boolean localOnly, final long flag, final ShareListener listener) {
        // A null or empty token throws. Errors carry the token in the directory field. The
        // transaction receives localOnly and flag unchanged, together with the app id and cid.
        RLog.i("4. REMOVE DIRECTORY PRIVATE", TAG);

        if (TextUtils.isEmpty(contentToken)) {
            RLog.i("directory is invalid " + contentToken, TAG);
            throw new IllegalArgumentException("directory is invalid");
        }

        try {
            if (!mShareUtil.isUserAuthenticated() && listener != null) {
                RLog.i("user not authenticated", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-13, "user not authenticated", null);
                        response.setDirectory(contentToken);
                        listener.onError(response);
                    }
                });
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Permission exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Permission exception", null);
                        response.setDirectory(contentToken);
                        listener.onError(response);
                    }
                });
                return;
            }
        }

        RemoveDirectoryTransaction tr = new RemoveDirectoryTransaction(mContext, contentToken, mShareAppid, mShareCid, listener, flag, localOnly);
        tr.start();
    }

    /**
     * @hide
     *
     * @param contentToken to remove a directory
     * @param publicToken
     * @param localOnly
     * @param flag
     * @param listener the callback in response serverResponse.
     */
    public void removeDirectoryPublic(final String contentToken, final String publicToken, final boolean localOnly, final long flag, final ShareListener listener) {

        // Same checks as removeDirectoryPrivate, and errors again carry the content token as the
        // directory. The public token is passed to RemoveDirectoryPublicTransaction without being
        // checked.
        if (TextUtils.isEmpty(contentToken)) {
            RLog.i("directory is invalid " + contentToken, TAG);
            throw new IllegalArgumentException("directory is invalid");
        }

        try {
            if (!mShareUtil.isUserAuthenticated() && listener != null) {
                RLog.i("user not authenticated", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-13, "user not authenticated", null);
                        response.setDirectory(contentToken);
                        listener.onError(response);
                    }
                });
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Permission exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Permission exception", null);
                        response.setDirectory(contentToken);
                        listener.onError(response);
                    }
                });
                return;
            }
        }

        RemoveDirectoryPublicTransaction tr = new RemoveDirectoryPublicTransaction(mContext, contentToken, publicToken, mShareAppid, mShareCid, listener, flag, localOnly);
        tr.start();
    }

    /**
     * @hide
     * Resets the byte usage of the capacity quota to zero.
     *
     * @param context
     */
    public void resetCapacityQuota(Context context) {
        // The given context is used only when RShareApplication has no context yet; otherwise it
        // is ignored. The byte usage is then set to 0, and the other quota value is left null in
        // the call.
        RLog.i("32.RESET CAPACITY QUOTA", TAG);

        RLog.d("resetCapacityQuota", TAG);
        if (RShareApplication.getContext() == null)
            RShareApplication.init(context);

        RQuota.putQuota(0L, null);
    }

    /**
     * @hide
     *
     * Resets the uploaded file count to zero.
     *
     * @param context
     */

    public void resetFileCountQuota(Context context) {
        // Reads the stored quota bundle, or starts a new one, and sets uploaded_file_count to 0.
        // The whole bundle is written back directly through the quota DB handler. With no stored
        // quota, the written bundle holds only that count key.
        RLog.i("33. RESET FILE COUNT QUOTA", TAG);

        RLog.d("resetFileCountQuota", TAG);
        if (RShareApplication.getContext() == null)
            RShareApplication.init(context);

        Bundle quota = RQuota.get();
        if (quota == null) {
            quota = new Bundle();
            quota.putInt("uploaded_file_count", 0);
        } else  {
            quota.putInt("uploaded_file_count", 0);
        }
        RShareApplication.getRQuotaDbHandler().put(quota);
    }

    /**
     * @hide
     * Resumes a partially completed download.
     *
     * @param contentToken id of the download to resume
     * @param listener the callback when resume is success or failure.
     * @param userData user data returned with errors
     */
    public void resumeDownload(final long contentToken, final DownloadContentsListener listener, final Bundle userData) {

        // Errors carry the caller's userData and share id -1. After the checks, a new partial wake
        // lock is created and stored in the static field, replacing the previous reference. The
        // resume transaction receives that lock together with the busy map and userData.
        RLog.i("11. RESUME DOWNLOAD", TAG);
        try {
            if (!mShareUtil.isUserAuthenticated() && listener != null) {
                RLog.i("user not authenticated", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse(
                                -13,
                                "authentication failed",
                                "unable to authenticate user");
                        errorResponse.setUserData(userData);
                        errorResponse.setShareId(-1);

                        listener.onError(errorResponse);
                    }
                });
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Security permission error", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        final EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse(
                                -46,
                                "Security permission error",
                                "Security permission error");
                        errorResponse.setUserData(userData);
                        errorResponse.setShareId(-1);

                        listener.onError(errorResponse);
                    }
                });
                return;
            }
        }


        // Because the lock is stored statically, later uploads, downloads and shares started from
        // this class also receive this lock. This method only creates the lock; it does not call
        // acquire.
        sWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "rshare_download");
        RLog.i("[WakeLock] acquire pm lock", TAG);


        ResumeDownloadTransaction resumeTransaction = new ResumeDownloadTransaction(mContext, contentToken, listener, mShareAppid, mShareCid, mTrBusyMap, userData, sWakeLock);
        resumeTransaction.start();
    }

    /**
     * @hide
     * Resumes a partially uploaded share.
     *
     * @param contentToken id of the share to resume
     * @param resumeShareListener the callback when resume is success or
     *            failure.
     */
    public void resumeShare(final long contentToken, final UploadShareContentsListener resumeShareListener) {
        // Resumes a share by its id. Failed authentication reports -13 and a SecurityException
        // reports -46. A new wake lock with its own tag replaces the static one, and it is handed
        // to ResumeShareTransaction together with the busy map.
        RLog.i("39. RESUME SHARE", TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (resumeShareListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            resumeShareListener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (resumeShareListener != null) {
                RLog.i("Security permission error", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security permission error",
                                "Security permission error");
                        resumeShareListener.onError(response);
                    }
                });
            }
            return;
        }

        sWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "rshare_resume_share");

        ResumeShareTransaction resumeTransaction = new ResumeShareTransaction(mContext, contentToken, resumeShareListener, mShareAppid, mShareCid, mTrBusyMap, sWakeLock);
        resumeTransaction.start();
    }

    /**
     * @hide
     * Resumes a partially completed upload.
     *
     * @param contentToken id of the upload to resume
     * @param resumeListener the callback when resume is success/failure.
     */
    public void resumeUpload(final long contentToken, final UploadContentsListener resumeListener) {
        // Same shape as resumeShare, but the wake lock has a different tag and the work runs in a
        // ResumeUploadTransaction that reports to an UploadContentsListener.
        RLog.i("40.RESUME UPLOAD", TAG);


        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (resumeListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            resumeListener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (resumeListener != null) {
                RLog.i("Security permission error", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security permission error",
                                "Security permission error");
                        resumeListener.onError(response);
                    }
                });
            }
            return;
        }

        sWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "rshare_folder_resume_upload");

        ResumeUploadTransaction resumeTransaction = new ResumeUploadTransaction(mContext, contentToken, resumeListener, mShareAppid, mShareCid, mTrBusyMap, sWakeLock);
        resumeTransaction.start();
    }

    /**
     * @hide
     * Resumes a partially uploaded pincode share.
     *
     * @param contentToken id of the upload to resume
     * @param resumeShareListener the callback when resume is success or failure.
     */
    public void resumeUploadPrivate(final long contentToken, final UploadShareContentsListener resumeShareListener) {
        // Uses the same wake-lock tag as resumeShare, but runs a ResumeUploadPrivateTransaction.
        // The new lock again replaces the static field.
        RLog.i("39. RESUME SHARE CODE", TAG);


        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (resumeShareListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            resumeShareListener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (resumeShareListener != null) {
                RLog.i("Security permission error", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security permission error",
                                "Security permission error");
                        resumeShareListener.onError(response);
                    }
                });
            }
            return;
        }

        sWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "rshare_resume_share");

        ResumeUploadPrivateTransaction resumeTransaction = new ResumeUploadPrivateTransaction(mContext, contentToken, resumeShareListener, mShareAppid, mShareCid, mTrBusyMap, sWakeLock);
        resumeTransaction.start();
    }

    /**
     * @hide
     * Sets the absolute download folder path, creating the folder if it does
     * not exist. Sets as a global value.
     *
     * @param path to set the download folder path
     * @return false if the folder could not be created
     */
    public boolean setAbsoluteDownloadPath(String path) {
        // An existing path is stored as its absolute form, whether it names a folder or a file. A
        // missing path is created with mkdirs first. Returns false if creation fails or a
        // SecurityException is thrown. For example, a relative "dl" is stored resolved against the
        // process working directory.
        RLog.i("34. SET ABSOLUTE DOWNLOAD PATH", TAG);

        try {
            File tempDownload = new File(path);
            if (tempDownload.exists()) {
                RSetting.Global.putString(null, "setting_download_folder", tempDownload.getAbsolutePath());
            } else {
                if (tempDownload.mkdirs() == false) {
                    RLog.i("Fail make dir : " + tempDownload, TAG);
                    return false;
                }
                RSetting.Global.putString(null, "setting_download_folder", tempDownload.getAbsolutePath());
            }
        } catch (SecurityException e) {
            RLog.e("Security Exception", TAG);
            return false;
        }

        return true;
    }

    /**
     * @hide
     * Internal Support<br>
     * Sets the total quota
     *
     * @param totalRemainingQuota
     */
    public void setQuota(long totalRemainingQuota) {
        // Sets only the total-quota argument, leaving the usage argument null, which is the
        // reverse of restoreQuota and resetCapacityQuota.
        RQuota.putQuota(null, totalRemainingQuota);
    }

    /**
     * @hide
     * Sets the download folder path relative to external storage, creating the
     * folder if it does not exist. Sets as a global value.
     *
     * @param path to set the relative folder path
     * @return false if the folder could not be created
     */
    public boolean setRelativeDownloadPath(String path) {
        // The path is resolved under the external storage directory. For example, "Share/In"
        // becomes that directory followed by /Share/In. Storage and failure handling then match
        // setAbsoluteDownloadPath.
        RLog.i("35.SET RELATIVE DOWNLOAD PATH", TAG);

        try {
            File dest = new File(Environment.getExternalStorageDirectory(), path);
            if (dest.exists()) {
                RSetting.Global.putString(null, "setting_download_folder", dest.getAbsolutePath());
            } else {
                if (dest.mkdirs() == false) {
                    RLog.i("Fail make dir : " + dest, TAG);
                    return false;
                }
                RSetting.Global.putString(null, "setting_download_folder", dest.getAbsolutePath());
            }
        } catch (SecurityException e) {
            RLog.e("Security Exception", TAG);
            return false;
        }
        return true;
    }

    /**
     * @hide
     * Adds recipients to shared contents.
     *
     * @param request to add the recipients
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ShareContentsToRecipientsRequest
     * @param listener the callback when ShareContentsToRecipients is success.
     */
    public void shareContentToRecipients(final ShareContentsToRecipientsRequest request, final ShareListener listener) {
        // A null request or listener throws at once. There is no authentication check;
        // ShareContentsToRecipientsTransaction does the rest.
        RLog.i("6.6 ADD RECEIVER TO SHARED CONTENTS", TAG);

        if ((request == null) || (listener == null)) {
            RLog.i("request or listener is null", TAG);
            throw new IllegalArgumentException("request or listener is null");
        }

        ShareContentsToRecipientsTransaction tr = new ShareContentsToRecipientsTransaction(mContext, request, listener);
        tr.start();
    }

    /**
     * @hide
     * Shares contents according to the request.
     *
     * @param request for Share Contents
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ShareRequest
     * @param listener callbacks get the response from server
     */
    public void shareContents(final ShareRequest request, final UploadShareContentsListener listener) {
        // There is no null or authentication check here. The transaction receives the busy map,
        // the current static wake lock (which may be null) and the flag false.
        RLog.i("SHARE CONTENTS", TAG);
        ShareTransaction tr = new ShareTransaction(mContext, request, listener, mTrBusyMap, sWakeLock, false);
        tr.start();
    }

    /**
     * @hide
     * Sends a message to another party.
     *
     * @param request to share Message
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.MessageShareRequest
     * @param listener callbacks get the response from server
     */
    public void shareMessage(final MessageShareRequest request, final ShareListener listener) {
        // Failed authentication reports -13 and a SecurityException reports -46, both without an
        // identifier. Otherwise MessageShareTransaction sends the message.
        RLog.i("15.SHARE MESSAGE", TAG);
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            listener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security Exception",
                                "Security Exception");
                        listener.onError(response);
                    }
                });
            }
            return;
        }

        MessageShareTransaction tr = new MessageShareTransaction(mContext, request, listener);
        tr.start();
    }

    /**
     * @hide
     * Stops resumable uploading which is uploaded only partially.
     *
     * @param mediaId is the unique mediaId for each file.
     * @param listener the callback in response.
     */
    public void stop(final long mediaId, final ShareListener listener) {

        // Like cancel, but a running transaction is cancelled with code 3, and the stored-row path
        // never restores quota. An id with no running transaction and no stored row reports -141.
        // Both success paths delete the media row after posting onSuccess.
        Transaction transaction = mTrBusyMap.get(mediaId);
        int count = 0;
        if (transaction == null) {
            Uri contentUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId);
            Cursor cursor = RShareApplication.getRShareDbHandler().query(contentUri, null, null, null, null);
            count = cursor.getCount();
            cursor.close();
            if (count == 0) {
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-141, "no such mediaId");
                        response.setShareId(mediaId);
                        listener.onError(response);
                    }
                });
                return;
            }
        } else {
            RLog.d("stop is getting called for " + mediaId, TAG);
            transaction.cancel(3);
            mTrBusyMap.remove(mediaId);
        }
        CommonApplication.post(new Runnable() {
            public void run() {
                ShareResponse response = new ShareResponse();
                response.setShareId(mediaId);
                listener.onSuccess(response);
            }
        });

        cleanupTransactions(mediaId);
    }

    /**
     * @hide
     * Internal Support<br>
     * Stop uploading the samsung cloud copy
     *
     * @param operationId id of operation to cancel
     * @param listener the callback when the operation is stopped.
     */
    public void stopUploadContentsToSamsungCloud(long operationId, final ShareListener listener){
        // Cancels an operation started by the operation-id cloud upload and removes it from the
        // busy map, so a second stop for the same id reports an error. The error response has only
        // the share id set.
        RLog.i("stop to samsung cloud", TAG);
        Transaction transaction;
        transaction = mTrBusyMap.get(operationId);
        if (transaction != null) {
            transaction.cancel();
            mTrBusyMap.remove(operationId);
            CommonApplication.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            ShareResponse response = new ShareResponse();
                            response.setShareId(operationId);
                            listener.onSuccess(response);
                        }
                    }
            );
        }
        else {
            CommonApplication.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = new EnhancedShareErrorResponse();
                            errorResponse.setShareId(operationId);
                            listener.onError(errorResponse);
                        }
                    }
            );
        }
    }

    /**
     * @hide
     * Touches an object on the server.
     *
     * @param request to touch an object
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.TouchObjectRequest
     * @param touchObjectListener the callback in response
     */
    @Deprecated
    public void touchObject(final TouchObjectRequest request, final CloudListener touchObjectListener) {
        // Failed authentication reports -13 and a SecurityException reports -46. Otherwise
        // TouchObjectTransaction handles the request.
        RLog.i("22.TOUCH OBJECT", TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (touchObjectListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            touchObjectListener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (touchObjectListener != null) {
                RLog.i("Security exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security exception",
                                "Security exception");
                        touchObjectListener.onError(response);
                    }
                });
            }
            return;
        }

        TouchObjectTransaction tr = new TouchObjectTransaction(mContext, request, touchObjectListener);
        tr.start();
    }

    /**
     * @hide
     * Unlocks a particular object.
     *
     * @param request to unlock a particular object
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.LockObjectRequest
     * @param lockObjectListener the callback when an object is unlocked
     */
    public void unlockObject(final LockObjectRequest request, final CloudListener lockObjectListener) {
        // Uses the same request type as lockObject. The failure codes match lockObject, and
        // UnlockObjectTransaction handles the request.
        RLog.i("26.UNLOCK OBJECT", TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (lockObjectListener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                    "unable to authenticate user");
                            lockObjectListener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (lockObjectListener != null) {
                RLog.i("Security Exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security Exception",
                                "Security Exception");
                        lockObjectListener.onError(response);
                    }
                });
            }
            return;
        }

        UnlockObjectTransaction tr = new UnlockObjectTransaction(mContext, request, lockObjectListener);
        tr.start();
    }

    /**
     * @hide
     * Unshares contents
     *
     * @param contentToken to unshare contents using contentToken
     * @param directory to unshare contents from particular directory
     * @param priority unshare priority, NORMAL if null
     * @param isKeepToken is to keep token
     * @param mediaId is the unique mediaId for each file
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType
     * @param listener the callback in response.
     */
    public void unshareContents(final String contentToken, final String directory, GcmType priority, final boolean isKeepToken, long mediaId, final ShareListener listener) {
        // Both the content token and the directory must be non-empty, or IllegalArgumentException
        // is thrown. Authentication and security errors both use -13 and carry the token. The
        // NORMAL default for a null priority is applied only after the checks pass.
        RLog.i("6. UNSHARE CONTENTS", TAG);

        if (TextUtils.isEmpty(contentToken)) {
            RLog.i("contentToken is invalid " + contentToken, TAG);
            throw new IllegalArgumentException("contentToken is invalid");
        }

        if (TextUtils.isEmpty(directory)) {
            RLog.i("directory is invalid " + directory, TAG);
            throw new IllegalArgumentException("directory is invalid");
        }

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            EnhancedShareErrorResponse response = Utils.getError(-13, "user not authenticated", null);
                            response.setContentToken(contentToken);
                            listener.onError(response);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Permission exception", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-13, "user not authenticated", null);
                        response.setContentToken(contentToken);
                        listener.onError(response);
                    }
                });
            }
            return;
        }
        if (priority == null) {
            priority = GcmType.NORMAL;
        }

        // mediaId and isKeepToken are passed through to the transaction unchanged.
        RemoveShareTranasction tr1 = new RemoveShareTranasction(mContext, contentToken, directory, priority, listener, isKeepToken, mediaId);
        tr1.start();
    }

    /**
     * **Internal support**
     * <p>
     * Update share code
     *
     * @param createShareCodeRequest to update a share Code
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UpdateShareCodeRequest
     * @param listener the callback when ShareCode is updated
     */
    public void updateShareCode(final UpdateShareCodeRequest createShareCodeRequest, final ShareListener listener) {
        // Only the request is checked; a null listener is passed on to the transaction.
        RLog.i("6.9 UPDATE SHARED CONTENTS FOR UPDATE_SHARE_CODE", TAG);

        if (createShareCodeRequest == null) {
            RLog.i("request is null", TAG);
            throw new IllegalArgumentException("request is null");
        }

        UpdateShareCodeTransaction tr = new UpdateShareCodeTransaction(mContext, createShareCodeRequest, listener);
        tr.start();
    }

    /**
     * @hide
     * Updates shared contents by uploading files from local storage.
     *
     * @param request to add or remove contents from existing contentToken
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadShareContentsRequest
     * @param listener the callback responds upto see the status of a task.
     */
    @Deprecated
    public void updateSharedContents(final UploadShareContentsRequest request, final UploadShareContentsListener listener) {
        // Errors carry the request token. onPreparingShare is posted only when a listener exists,
        // and then the request goes to the same worker task as the other uploads.
        RLog.i("3.UPDATE SHARED CONTENTS", TAG);
        try {
            if (!mShareUtil.isUserAuthenticated() && listener != null) {
                RLog.i("user not authenticated", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-13, "authentication failed",
                                "unable to authenticate user");
                        response.setRequestToken(request.getRequestToken());
                        listener.onError(response);
                    }
                });
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Security Permission", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        EnhancedShareErrorResponse response = Utils.getError(-46, "Security Permission",
                                "Security Permission");
                        response.setRequestToken(request.getRequestToken());
                        listener.onError(response);
                    }
                });
                return;
            }
        }

        if (listener != null) {
            CommonApplication.post(new Runnable() {
                public void run() {
                    ShareResponse mediaIdResponse = new ShareResponse();
                    mediaIdResponse.initPreparingShareResponse(request.getRequestToken());
                    listener.onPreparingShare(mediaIdResponse);
                }
            });
        }

        startUploading(request, listener);
    }

    /**
     * @hide
     * Uploads binary data, giving the remote uploaded serverPath.
     *
     * @param request to upload binary
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadBinaryRequest
     * @param listener the callback when serverpath is came.
     */
    public void uploadBinary(final UploadBinaryRequest request, final UploadBinaryListener listener) {
        // A null request or listener throws at once; UploadBinayTransaction uploads the data and
        // reports the server path.
        RLog.i("3.26.2 uploadBinary", TAG);
        if ((request == null) || (listener == null)) {
            RLog.i("request or listener is null", TAG);
            throw new IllegalArgumentException("request or listener is null");
        }

        UploadBinayTransaction tr = new UploadBinayTransaction(mContext, request, listener);
        tr.start();
    }

    /**
     * @hide
     * <p>
     * Copies contents from samsung cloud.
     *
     * @param request to upload contents from samsung cloud
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsFromSamsungCloudRequest
     * @param listener the callback when uploadContentsFromSamsungCloud request
     *            comes
     */
    public void uploadContentsFromSamsungCloud(
            final UploadContentsFromSamsungCloudRequest request, final UploadShareContentsListener listener) {
        // Null checks only, with no authentication check. onPreparingShare is posted with the
        // request token before the transaction starts.
        RLog.i("3.25 LINK FILE", TAG);
        if ((request == null) || (listener == null)) {
            RLog.i("request or listener is null", TAG);
            throw new IllegalArgumentException("request or listener is null");
        }

        CommonApplication.post(new Runnable() {
            public void run() {
                ShareResponse mediaIdResponse = new ShareResponse();
                mediaIdResponse.initPreparingShareResponse(request.getRequestToken());
                listener.onPreparingShare(mediaIdResponse);
            }
        });

        UploadContentsFromSamsungCloudTransaction tr = new UploadContentsFromSamsungCloudTransaction(mContext, request, listener);
        tr.start();
    }

    /**
     * @hide
     * Uploads contents for private mode sharing.
     *
     * @param request to upload contents in private mode
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsPrivateRequest
     * @param listener is the callback when transaction is started.
     */
    public void uploadContentsPrivateMode(final UploadContentsPrivateRequest request, final UploadContentsListener listener) {
        // Error responses are built before posting and carry no request data or token. Success
        // posts onPreparingShare and then hands the request to startUploading.
        RLog.i("2.UPLOAD CONTENTS PRIVATE MODE", TAG);

        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    final EnhancedShareErrorResponse errorResponse = Utils.getError(-13, "authentication failed",
                            "unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            listener.onError(errorResponse);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Security Exception", TAG);
                final EnhancedShareErrorResponse errorResponse = Utils.getError(-46, "Security Exception",
                        "Security Exception");
                CommonApplication.post(new Runnable() {
                    public void run() {
                        listener.onError(errorResponse);
                    }
                });
            }
            return;
        }

        if (listener != null) {
            CommonApplication.post(new Runnable() {
                public void run() {
                    ShareResponse mediaIdResponse = new ShareResponse();
                    mediaIdResponse.initPreparingShareResponse(request.getRequestToken());
                    listener.onPreparingShare(mediaIdResponse);
                }
            });
        }
        startUploading(request, listener);
    }

    /**
     * @hide
     * Uploads contents for public mode sharing.
     *
     * @param request to upload contents for public mode
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsRequest
     * @param listener callback when transaction starts.
     */
    public void uploadContentsPublicMode(final UploadContentsRequest request, final UploadContentsListener listener) {
        RLog.i("1.UPLOAD CONTENTS PUBLIC MODE", TAG);

        // A group id is required; a missing one throws. A null request throws NullPointerException
        // here instead.
        if (request.getGroupID() == null) {
            RLog.i("The groupId is missing", TAG);
            throw new IllegalArgumentException("The groupId is missing");
        }

        // The authentication and security handling, and the onPreparingShare notice, match the
        // private-mode upload.
        try {
            if (!mShareUtil.isUserAuthenticated()) {
                if (listener != null) {
                    RLog.i("user not authenticated", TAG);
                    final EnhancedShareErrorResponse errorResponse = Utils.getError(-13, "authentication failed",
                            "unable to authenticate user");
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            listener.onError(errorResponse);
                        }
                    });
                }
                return;
            }
        } catch (SecurityException e) {
            if (listener != null) {
                RLog.i("Security Exception", TAG);
                final EnhancedShareErrorResponse errorResponse = Utils.getError(-46, "Security Exception",
                        "Security Exception");
                CommonApplication.post(new Runnable() {
                    public void run() {
                        listener.onError(errorResponse);
                    }
                });
            }
            return;
        }
        if (listener != null) {
            CommonApplication.post(new Runnable() {
                public void run() {
                    ShareResponse mediaIdResponse = new ShareResponse();
                    mediaIdResponse.initPreparingShareResponse(request.getRequestToken());
                    listener.onPreparingShare(mediaIdResponse);
                }
            });
        }
        startUploading(request, listener);
    }


    /**
     * @hide
     * Copies a file to Samsung Cloud. The operation id passed to
     * onPreparingUpload can be used to pause or stop it.
     *
     * @param request to link a file
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsToSamsungCloudRequest
     * @param listener callback when response is upload to samsung cloud.
     */
    public void uploadContentsToSamsungCloud(UploadContentsToSamsungCloudRequest request, UploadSamsungCloudListener listener) {
        RLog.i("3.26.1, 3.26.2, 3.26.3, 3.25 combine api", TAG);

        if ((request == null) || (listener == null)) {
            RLog.i("request or listener is null", TAG);
            throw new IllegalArgumentException("request or listener is null");
        }

        // The operation id comes from System.nanoTime, not from a database row. It is the key in
        // the busy map and is handed to onPreparingUpload, so the caller can pause or stop this
        // operation later.
        final long operationId = System.nanoTime();
        UploadContentsToSamsungCloudTransaction transaction = new UploadContentsToSamsungCloudTransaction(
                mContext, operationId, request, listener);
        // The transaction is started first and added to the busy map right after, under the
        // operation id.
        transaction.start();
        mTrBusyMap.add(operationId, transaction);
        CommonApplication.post(
                new Runnable() {
                    @Override
                    public void run() {
                        listener.onPreparingUpload(request.getRequestToken(), operationId);
                    }
                }
        );
    }

    /**
     * @hide
     * Uploads contents with pinCode.
     *
     * @param request to upload contents with pin code
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadPinCodeContentsRequest
     * @param listener callback when response is came.
     */
    public void uploadPinCodeContents(final UploadPinCodeContentsRequest request, final UploadShareContentsListener listener) {
        RLog.i(" UPLOAD CONTENTS WITH PINCODE", TAG);
        // Delegates to the shared upload path, which adds null checks, authentication errors
        // carrying request data, and the onPreparingShare notice.
        uploadShareContentsBasic(request, listener);
    }

    /**
     * @hide
     * Uploads shared contents with pinCode.
     *
     * @param request to upload contents for share pin code
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadPinCodeShareContentsRequest
     * @param uploadShareContentsListener is the callback when transaction
     *            starts.
     */
    public void uploadPinCodeShareContents(final UploadPinCodeShareContentsRequest request, final UploadShareContentsListener uploadShareContentsListener) {
        RLog.i(" UPLOAD SHARED CONTENTS WITH PINCODE", TAG);
        // Same delegation as uploadPinCodeContents; only the request type differs.
        uploadShareContentsBasic(request, uploadShareContentsListener);
    }

    /**
     * @hide
     * Uploads shared contents.
     *
     * @param request to upload contents
     * @see com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadShareContentsRequest
     * @param listener the callback responds upto see the status of a task.
     */
    public void uploadShareContents(final UploadShareContentsRequest request, final UploadShareContentsListener listener) {
        RLog.i("41. UPLOAD SHARED CONTENTS", TAG);
        // Same shared upload path, used for the plain share-contents request.
        uploadShareContentsBasic(request, listener);
    }

    /**
     * Second push handler. Its private constructor registers it with the outer EnhancedFeatures,
     * so only the outer constructor can create and register it. Its pushes reach the outer
     * mListener.
     */
    public class ORS implements EnhancedFeatureInterface {
        /**
         * Shadows the outer TAG, so logs from this class use their own tag.
         */
        private String TAG = "ORS";

        private ORS() {
            mEnhancedFeatures.registerFeature(10, this);
        }
        @Override
        public void onRegister() {
        }

        @Override
        public void onDeregister() {
        }

        @Override
        public void onPushReceive(Context context, Intent intent, int registrationId) {
            // Unlike the share handler, this one parses its JSON from appData itself and never
            // reads the msg or message extras. An empty appData is logged and dropped.
            String appData = intent.getStringExtra("appData");
            Gson gson = new Gson();
            RLog.d("push appData : " + appData, TAG);
            if (TextUtils.isEmpty(appData)) {
                RLog.d("push appData is empty ", TAG);
            } else {
                // The parsed data is forwarded as onUpdateContents, the same callback that share
                // pushes with c1 "9" use. With no listener it is dropped silently, without a log
                // entry.
                PushORSData mPushBasicData = gson.fromJson(appData,PushORSData.class);
                if (mListener != null)
                    mListener.onUpdateContents(new SharePushResponse(mPushBasicData));
            }
        }
    }
}
