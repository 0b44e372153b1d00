package com.samsung.android.sdk.ssf.file;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.FileRequest;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.util.CommonLog;
import com.samsung.android.sdk.ssf.common.util.HashUtils;
import com.samsung.android.sdk.ssf.file.io.DeleteFileResponse;
import com.samsung.android.sdk.ssf.file.io.DownloadFileResponse;
import com.samsung.android.sdk.ssf.file.io.FileInfomationResponse;
import com.samsung.android.sdk.ssf.file.io.GetOrsPolicyResponse;
import com.samsung.android.sdk.ssf.file.io.GetUploadedBytesOfUploadTokenResponse;
import com.samsung.android.sdk.ssf.file.io.IssueUploadTokenRequest;
import com.samsung.android.sdk.ssf.file.io.IssueUploadTokenResponse;
import com.samsung.android.sdk.ssf.file.io.LinkFileRequest;
import com.samsung.android.sdk.ssf.file.io.LinkFileResponse;
import com.samsung.android.sdk.ssf.file.io.ListDirectoryResponse;
import com.samsung.android.sdk.ssf.file.io.LockObjectResponse;
import com.samsung.android.sdk.ssf.file.io.MultiPart;
import com.samsung.android.sdk.ssf.file.io.MultiPartUploadList;
import com.samsung.android.sdk.ssf.file.io.MultiPartUploadListResponse;
import com.samsung.android.sdk.ssf.file.io.MultiPartUploadResponse;
import com.samsung.android.sdk.ssf.file.io.RemoveDirectoryResponse;
import com.samsung.android.sdk.ssf.file.io.TimeStampResponse;
import com.samsung.android.sdk.ssf.file.io.TouchObjectResponse;
import com.samsung.android.sdk.ssf.file.io.UpdatePublicTokenRequest;
import com.samsung.android.sdk.ssf.file.io.UpdatePublicTokensResponse;
import com.samsung.android.sdk.ssf.file.io.UploadCancelOrEndResponse;
import com.samsung.android.sdk.ssf.file.io.UploadFileRequest;
import com.samsung.android.sdk.ssf.file.io.UploadFileResponse;
import com.samsung.android.sdk.ssf.file.io.UploadFileTransactionResponse;
import com.samsung.android.sdk.ssf.file.io.UploadFileUsingTokenResponse;
import com.samsung.android.sdk.ssf.file.io.UploadStartResponse;
import com.samsung.android.sdk.ssf.file.server.FetchISListener;
import com.samsung.android.sdk.ssf.file.server.FileResponseListener;
import com.samsung.android.sdk.ssf.file.util.FolderSyncCredentials;

import java.io.File;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.ExecutionException;

/**
 * The FileManager class provides methods to perform various file server related operations.
 *
 */
public class FileManager {

    /**
     * Log tag shared by every call in this class, for example "SSF FileManager".
     */
    private static final String TAG = "SSF " + FileManager.class.getSimpleName();

    // API for ORS
    private static final String PATH_ORS_ISSUE_UPLOAD_TOKEN = "ors/v2/binaries/tokens";
    /**
     * All path constants are relative and appended with appendEncodedPath, so their "/" stay path
     * separators after the base URL's own path.
     */
    private static final String PATH_ORS_UPLOAD_FILE = "ors/v2/upload";
    private static final String PATH_ORS_MULTI_CHANNEL_UPLOAD_START = "ors/v2/mupload/start";
    private static final String PATH_ORS_MULTI_CHANNEL_UPLOAD_MULTIPART = "ors/v2/mupload/chunk";
    private static final String PATH_ORS_MULTI_CHANNEL_UPLOAD_END = "ors/v2/mupload/end";
    private static final String PATH_ORS_DOWNLOAD_FILE = "ors/v2/download";
    private static final String PATH_ORS_DELETE_FILE = "ors/v2/rm";
    private static final String PATH_ORS_LIST_DIRECTORY = "ors/v2/ls";
    private static final String PATH_ORS_REMOVE_DIRECTORY = "ors/v2/rmdir";
    private static final String PATH_ORS_GET_POLICY = "ors/v2/policy";
    private static final String PATH_ORS_TRX_START = "ors/v2/tx/start";
    private static final String PATH_ORS_TRX_UPLOAD_FILE = "ors/v2/tx/upload";
    private static final String PATH_ORS_TRX_END = "ors/v2/tx/end";
    private static final String PATH_ORS_GET_TIMESTAMP = "ors/v2/timestamp";
    private static final String PATH_ORS_LOCK_OBJECT = "ors/v2/lock";
    private static final String PATH_ORS_UNLOCK_OBJECT = "ors/v2/unlock";
    private static final String PATH_ORS_TOUCH_OBJECT = "ors/v2/touch";
    private static final String PATH_ORS_LINK_FILE = "ors/v2/link";
    private static final String PATH_ORS_UPDATE_PUBLICTOKENS = "ors/v2/public/update";
    private static final String PATH_ORS_DOWNLOAD_FILE_PUBLIC_TOKEN = "ors/v2/public/download";
    private static final String PATH_ORS_GET_INFO_PUBLIC_TOKEN = "ors/v2/public/info";
    /**
     * Same path as PATH_ORS_ISSUE_UPLOAD_TOKEN.
     */
    private static final String PATH_FILE_UPLOAD_BINARY = "ors/v2/binaries/tokens";
    private static final int UNUSED_RANGE_THRESHOLD = -1;
    /**
     * Used as the progress id for token uploads and as the base from which the random request
     * priority is subtracted.
     */
    private static final int ID_FOR_PROGRESS = 0;

    /**
     * Issue binary upload tokens to permit anonymous direct binary upload using user identifier (UID).
     *
     * @param client          Client instance created by ssfClientBuilder class.
     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestBody     Request body for this API.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     * @param requestTag      Tag used to identify the request.
     *
     *
     * @see IssueUploadTokenRequest
     * @see IssueUploadTokenResponse
     * @see SsfClient
     * @see SsfListener
     */

    public static void issueUploadToken(SsfClient client, int reqId, IssueUploadTokenRequest requestBody, SsfListener listener, Bundle userData,
                                        ConnectTimeout timeout, long requestTag) {
        // Log prefix naming the API step, so request logs can be matched to the server API list.
        CommonLog.i("File 3.26.1 Issue Upload Token ", TAG);

        validateCommonParams(client, listener);
        FileResponseListener<IssueUploadTokenResponse> fileResponseListener = new FileResponseListener<>(listener);


        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        String genStrongDeviceIdHash = null;
        try {
            // The device id sent to the server is a hash of the IMEI. Only the two key and
            // algorithm exceptions fall back to the raw client device id, and any other exception
            // from the hash call propagates.
            genStrongDeviceIdHash = HashUtils.generateStrongDeviceIDHash(DeviceUtils.getImei());
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            // Fallback: the client's own device id is sent in place of the hash.
            genStrongDeviceIdHash = client.getDeviceId();
        }
        // uid and Duid both carry client.getDuid().
        builder.appendEncodedPath(PATH_ORS_ISSUE_UPLOAD_TOKEN)
                .appendQueryParameter("device_id", genStrongDeviceIdHash)
                .appendQueryParameter("uid", client.getDuid())
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("access_token", client.getAccessToken());

        String url = builder.build().toString();

        GsonRequest<IssueUploadTokenResponse> request = new GsonRequest<>(Request.Method.POST, url, IssueUploadTokenResponse.class, reqId, fileResponseListener, userData);

        if (timeout == null) {
            // Default when the caller passes null: 5000 as the timeout, 1 retry, backoff
            // multiplier 1.0. The same three values are used throughout this class.
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.addHeader("Content-Type", "application/json");
        // The body must be set before getBody() is called below, because the Content-Length header
        // is measured from it.
        request.setBody(requestBody);
        int length = 0;
        try {
            // The serialized body is read once here only to measure it for Content-Length.
            byte[] body = request.getBody();
            length = body.length;
        } catch (AuthFailureError e) {
            // If serialization raises AuthFailureError, the length stays 0 and the request is
            // still queued with Content-Length 0.
            CommonLog.d(" bodysize = 0" +"AuthFailureError = "+ e, TAG);
        }

        // This header carries the byte count of the JSON body, for example "57" for a 57-byte
        // body. The value comes from the measurement above.
        request.addHeader("Content-Length", String.valueOf(length));


        // requestTag is a primitive long, so it is boxed to a Long here. cancelOngoingRequest
        // compares Long tags by value, so a later cancel with the same long value matches it.
        request.setTag(requestTag);


        RequestManager.getRequestQueue().add(request);

    }

    /**
     * Upload binary data using an issued upload token url.
     *
     * @param client          Client instance created by SsfClientBuilder class.
     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param uploadUrl       Upload url obtained from the issued token.
     * @param contentType     Type of contents. It requires a MIME type.
     * @param offset          Offset of the data to upload.
     * @param length          Length of the data to upload.
     * @param file            File instance to upload.
     * @param inputStream     Input stream that reads data from file.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see UploadFileUsingTokenResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void uploadFileUsingToken(SsfClient client, int reqId, Object requestTag, SsfListener listener, Bundle userData,
                                            String uploadUrl, String contentType, int offset, long length, File file,
                                            InputStream inputStream, ConnectTimeout timeout) {
        CommonLog.i("File 3.26.2 Issue Upload Token ", TAG);

        validateCommonParams(client, listener);
        FileResponseListener<UploadFileUsingTokenResponse> fileResponseListener = new FileResponseListener<>(listener);

        Uri.Builder builder = Uri.parse(uploadUrl).buildUpon();
        String genStrongDeviceIdHash;
        try {
            // Same hashing and fallback as issueUploadToken. Only InvalidKeySpecException and
            // NoSuchAlgorithmException switch to client.getDeviceId().
            genStrongDeviceIdHash = HashUtils.generateStrongDeviceIDHash(DeviceUtils.getImei());
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            genStrongDeviceIdHash = client.getDeviceId();
        }
        // Only device_id is added. The upload URL keeps whatever path and query it already had
        // from the issued token.
        builder.appendQueryParameter("device_id", genStrongDeviceIdHash);

        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }

        // This constructor takes the timeout values directly, so the null default above must be
        // resolved before the request is built.
        GsonRequest<UploadFileUsingTokenResponse> request = new GsonRequest<>(Request.Method.PUT, url,
                UploadFileUsingTokenResponse.class, reqId, fileResponseListener, userData, timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.addHeader("Content-Type", contentType);
        // The Range end is inclusive, offset + length - 1. Offset 0 with length 1024 gives
        // "bytes=0-1023", and offset 1024 with length 512 gives "bytes=1024-1535".
        request.addHeader("Range", "bytes=" + String.valueOf(offset) + "-" + String.valueOf(offset + length - 1));
        request.setBodyContentType("application/octet-stream");
        request.setFile(file);
        request.setInputStream(inputStream);
        // Length and offset select the slice of the file or stream sent as the body. They must
        // match the Range header built above.
        request.setLength(length);
        request.setOffset(offset);
        // Progress for token uploads is always reported under id 0. This upload takes no
        // progressWhat from the caller.
        request.setProgressWhat(ID_FOR_PROGRESS);
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Get the number of bytes already uploaded for an upload token.
     *
     * @param client          Client instance created by SsfClientBuilder class.
     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param uploadUrl       Upload url obtained from the issued token.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see GetUploadedBytesOfUploadTokenResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void getUploadedBytesOfUploadToken(SsfClient client, int reqId, Object requestTag, SsfListener listener,
                                                     Bundle userData, String uploadUrl, ConnectTimeout timeout) {
        CommonLog.i("File 3.26.3 getUploadedBytesOfUploadToken ", TAG);

        validateCommonParams(client, listener);
        FileResponseListener<GetUploadedBytesOfUploadTokenResponse> fileResponseListener = new FileResponseListener<>(listener);

        // The upload URL is parsed and rebuilt unchanged. No device_id or other query is added
        // here, unlike the upload call.
        String url = Uri.parse(uploadUrl).buildUpon().build().toString();

        GsonRequest<GetUploadedBytesOfUploadTokenResponse> request = new GsonRequest<>(Request.Method.GET, url,
                GetUploadedBytesOfUploadTokenResponse.class, reqId, fileResponseListener, userData);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Upload a file to private user's storage.
     *
     * @param requestBody Upload file request.
     *
     * @see UploadFileRequest
     * @see UploadFileResponse
     */
    public static void uploadFile(UploadFileRequest requestBody) {
        CommonLog.i("File 3.4 UPLOAD FILE (async call) ", TAG);

        // The request object must carry a client and a listener. An empty CID on the client is
        // rejected even if the body supplies its own cid.
        validateCommonParams(requestBody.getSsfClient(), requestBody.getListener());
        if (null == requestBody.getInputStream()) {
            throw new IllegalArgumentException("Input stream cannot be null");
        }
        if (TextUtils.isEmpty(requestBody.getFileName())) {
            throw new IllegalArgumentException("File name cannot be null or empty");
        }
        if (TextUtils.isEmpty(requestBody.getContentType())) {
            throw new IllegalArgumentException("Content type cannot be null or empty");
        }
        // The length must be positive because it sets how many bytes are read from the stream as
        // the body.
        if (requestBody.getFileLength() <= 0) {
            throw new IllegalArgumentException("fileLength cannot be <= 0");
        }

        SsfClient client = requestBody.getSsfClient();
        FileResponseListener<UploadFileResponse> fileResponseListener = new FileResponseListener<>(requestBody.getListener());

        /* Build the file upload url. */
        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        // The path is built as upload[/folder][/nanoTime]/fileName.
        builder.appendEncodedPath(PATH_ORS_UPLOAD_FILE);

        // The folder name is appended as already-encoded path, so any "/" in it makes nested
        // segments. Callers must pre-encode reserved characters.
        if (!TextUtils.isEmpty(requestBody.getFolderName()))
            builder.appendEncodedPath(requestBody.getFolderName());

        // A nanoTime segment between folder and file name gives each call its own path. Two
        // uploads of the same name then do not share a path.
        if (requestBody.isInsertFolder())
            builder.appendPath(Long.toString(System.nanoTime()));

        // The file name goes through appendPath, so a "/" in it is encoded as %2F and stays one
        // segment.
        builder.appendPath(requestBody.getFileName())
                .appendQueryParameter("access_token", client.getAccessToken())
                .appendQueryParameter("uid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId())
                .appendQueryParameter("publish", Boolean.toString(requestBody.isPublishUrl()));

        // The body's cid is used only when non-empty. Otherwise the client's CID, already checked
        // non-empty, is sent.
        if (TextUtils.isEmpty(requestBody.getCid())) {
            builder.appendQueryParameter("cid", client.getCid());
        } else {
            builder.appendQueryParameter("cid", requestBody.getCid());
        }

        String url = builder.build().toString();

        ConnectTimeout timeout = requestBody.getTimeout();
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }

        GsonRequest<UploadFileResponse> request = new GsonRequest<>(Request.Method.POST, url, UploadFileResponse.class,
                requestBody.getReqId(), fileResponseListener, requestBody.getUserData(), timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.addHeader("Content-Type", requestBody.getContentType());
        request.setBodyContentType("application/octet-stream");
        request.setInputStream(requestBody.getInputStream());
        request.setLength(requestBody.getFileLength());
        request.setProgressWhat(requestBody.getProgressWhat());
        request.setTag(requestBody.getRequestTag());
        // This listener lets the request obtain a fresh input stream. It may be null, in which
        // case the request is queued without one.
        request.setFetchISListener(requestBody.getRefreshIsListener());

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Upload a  contents to private user's storage.
     *
     * @param client          Client instance created by SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param progressWhat     Id for upload progress
     * @param folderToken  FolderToken is an access token specific to folder resource after folderJoin.
     * @param uid        Group ID of SSFFolder
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param inputStream     Input stream that reads data from file.
     * @param contentType     Type of contents. It requires a MIME type.
     * @param folderName      Folder name to upload file
     * @param fileName        File name
     * @param fileSize        File size to upload
     * @param isPublish       Set true if generate public-able url.
     * @param lockKey         Key to lock object.
     * @param tag             Tag to classify files.
     * @param isPush          Set true if folderORS supports push.
     * @param folderFileSurl  FileServer url for folderSync
     * @param fetchISListener Listener used to communicate Fetch interface to enable refresh of Input Stream.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see UploadFileResponse
     * @see SsfClient
     * @see SsfListener
     * @see FetchISListener
     */

    public static void uploadContentsinFolder(SsfClient client, int reqId, int progressWhat, String folderToken,
                                              String uid, Object requestTag, SsfListener listener, Bundle userData,
                                              InputStream inputStream, String contentType, String folderName,
                                              String fileName, int fileSize, boolean isPublish, String lockKey,
                                              String tag, boolean isPush, String folderFileSurl,
                                              FetchISListener fetchISListener, ConnectTimeout timeout) {

        CommonLog.i("File 3.4 UPLOAD FILE for FolderSync ", TAG);

        validateCommonParams(client, listener);
        // Token and group id are checked only for null. Empty strings pass and are sent as empty
        // query values.
        if (null == folderToken) {
            throw new IllegalArgumentException("Folder token cannot be null");
        }
        if (null == uid) {
            throw new IllegalArgumentException("groupID cannot be null");
        }
        if (null == inputStream) {
            throw new IllegalArgumentException("Input stream cannot be null");
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("File name cannot be null or empty");
        }
        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("Content type cannot be null or empty");
        }
        // fileSize must be positive because it is the body length read from the stream.
        if (fileSize <= 0) {
            throw new IllegalArgumentException("fileLength cannot be <= 0");
        }

        FileResponseListener<UploadFileResponse> fileResponseListener = new FileResponseListener<>(listener);
        /* Build the file upload url. */
        Uri.Builder builder = Uri.parse(folderFileSurl).buildUpon();
        builder.appendEncodedPath(PATH_ORS_UPLOAD_FILE);

        if (!TextUtils.isEmpty(folderName)) {
            // Unlike uploadFile, the folder name goes through appendPath here. A "/" inside it is
            // encoded, and the whole name stays one segment.
            builder.appendPath(folderName);
        }

        // access_token carries the folder token and uid carries the group id. The client's own
        // DUID goes in Duid.
        builder.appendPath(fileName)
                .appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("tag", tag)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("did", client.getDeviceId())
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("publish", Boolean.toString(isPublish))
                .appendQueryParameter("push", Boolean.toString(isPush));

        // lockKey is sent only when non-empty. A missing lockKey leaves the parameter off
        // entirely.
        if (!TextUtils.isEmpty(lockKey)) {
            builder.appendQueryParameter("lockKey", lockKey);
        }

        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }

        GsonRequest<UploadFileResponse> request = new GsonRequest<>(Request.Method.POST, url, UploadFileResponse.class,
                reqId, fileResponseListener, userData, timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.addHeader("Content-Type", contentType);
        request.setBodyContentType("application/octet-stream");
        request.setInputStream(inputStream);
        request.setLength(fileSize);
        request.setProgressWhat(progressWhat);
        request.setTag(requestTag);
        request.setFetchISListener(fetchISListener);
        // Marks the request as going to the folder server. Every FolderSync call in this class
        // sets it before queuing.
        request.isFolderORS = true;

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Upload a  contents to SSF or private user's storage.
     *
     * @param client          Client instance created by SsfClientBuilder class.
     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param progressWhat    Id for upload progress
     * @param folderToken     FolderToken is an access token specific to folder resource after folderJoin.
     * @param uid             Group ID of SSFFolder
     * @param txKey           Transaction key obtained from transaction start API
     * @param txSeq           Transaction sequence number.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param inputStream     Input stream that reads data from file.
     * @param contentType     Type of contents. It requires a MIME type.
     * @param folderName      Folder name to upload file
     * @param fileName        File name
     * @param fileSize        File size to upload
     * @param isPublish       Set true if generate public-able url.
     * @param lockKey         Key to lock object.
     * @param tag             Tag to classify files.
     * @param folderFileSurl  FileServer url for folderSync
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see UploadFileTransactionResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void uploadContentsinFolderTX(SsfClient client, int reqId, int progressWhat,
                                            String folderToken, String uid, String txKey, int txSeq,
                                            Object requestTag, SsfListener listener, Bundle userData,
                                            InputStream inputStream, String contentType, String folderName,
                                            String fileName, int fileSize, boolean isPublish, String lockKey,
                                            String tag , String folderFileSurl, ConnectTimeout timeout) {

        CommonLog.i("File 3.10.2 UPLOAD FILE TO TRANSACTION KEY ", TAG);

        validateCommonParams(client, listener);
        if (null == folderToken) {
            throw new IllegalArgumentException("Folder token cannot be null");
        }
        if (null == uid) {
            throw new IllegalArgumentException("groupID cannot be null");
        }
        if (null == inputStream) {
            throw new IllegalArgumentException("Input stream cannot be null");
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("File name cannot be null or empty");
        }
        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("Content type cannot be null or empty");
        }
        if (fileSize <= 0) {
            throw new IllegalArgumentException("fileLength cannot be <= 0");
        }
        // A transaction key from the start call is required. An empty key would leave the path
        // without its key segment.
        if (TextUtils.isEmpty(txKey)) {
            throw new IllegalArgumentException("tx_key cannot be null or empty");
        }
        // Sequence numbers start at 1. A txSeq of 0 or less is rejected.
        if (txSeq <= 0) {
            throw new IllegalArgumentException("tx_seq cannot be <= 0");
        }
        FileResponseListener<UploadFileTransactionResponse> fileResponseListener = new FileResponseListener<>(listener);
        /* Build the transaction upload url. */
        Uri.Builder builder = Uri.parse(folderFileSurl).buildUpon();
        // The path is built as tx/upload/txKey/txSeq[/folder]/fileName. Key and sequence come
        // before the folder.
        builder.appendEncodedPath(PATH_ORS_TRX_UPLOAD_FILE);

        // txSeq is written in decimal, so txKey "k1" with txSeq 3 gives ".../tx/upload/k1/3".
        builder.appendPath(txKey).appendPath(Integer.toString(txSeq));

        if (!TextUtils.isEmpty(folderName)) {
            builder.appendPath(folderName);
        }

        builder.appendPath(fileName)
                .appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("tag", tag)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId())
                .appendQueryParameter("publish", Boolean.toString(isPublish));

        if (!TextUtils.isEmpty(lockKey)) {
            builder.appendQueryParameter("lockKey", lockKey);
        }

        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }

        // Transaction uploads use PUT, while the plain upload uses POST.
        GsonRequest<UploadFileTransactionResponse> request = new GsonRequest<>(Request.Method.PUT, url,
                UploadFileTransactionResponse.class, reqId, fileResponseListener, userData, timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.addHeader("Content-Type", contentType);
        request.setBodyContentType("application/octet-stream");
        request.setInputStream(inputStream);
        request.setLength(fileSize);
        request.setProgressWhat(progressWhat);
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
    }


    /**
     * Get a multiChannelUploadKey for upload a  contents to SSF or private user's storage.
     *
     * @param client          Client instance created by SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param uid             Group ID of SSFFolder
     * @param folderToken     FolderToken is an access token specific to folder resource after folderJoin.
     * @param userData        Bundle that has extra information included in request.
     * @param contentType     MIME type of file
     * @param folderName      Folder name to upload file
     * @param fileName        File name
     * @param tag             Tag to classify files.
     * @param fileLength      File size to upload
     * @param numOfMultiPart  Number of parts to upload (minimum: 1)
     * @param folderFileSurl  FileServer url for folderSync
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see MultiPartUploadResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void getMultiPartUploadKeyFolderSync(SsfClient client, int reqId, Object requestTag, SsfListener listener, String uid, String folderToken, Bundle userData,
                                                       String contentType, String folderName, String fileName, String tag,
                                                       long fileLength, int numOfMultiPart, String folderFileSurl, ConnectTimeout timeout) {

        CommonLog.i("File 3.9.1 MULTI CHANNEL UPLOAD KEY - start ", TAG);

        validateCommonParams(client, listener);

        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("File name cannot be null or empty");
        }

        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("Content type cannot be null or empty");
        }

        // At least one part must be announced. numOfMultiPart is sent as chunk_count.
        if (numOfMultiPart <= 0) {
            throw new IllegalArgumentException("NumofMultipart should be > 0");
        }
        // The total size is sent as "size" and must be positive.
        if (fileLength <= 0) {
            throw new IllegalArgumentException("fileLength should be > 0");
        }

        FileResponseListener<MultiPartUploadResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the multipart upload start url. */
        Uri.Builder builder = Uri.parse(folderFileSurl).buildUpon();
        builder.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_START);

        if (!TextUtils.isEmpty(folderName)) {
            builder.appendPath(folderName);
        }

        // chunk_count and size are fixed at start time. The later chunk uploads are expected to
        // add up to them.
        builder.appendPath(fileName)
                .appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId())
                .appendQueryParameter("chunk_count", Integer.toString(numOfMultiPart))
                .appendQueryParameter("tag", tag)
                .appendQueryParameter("size", Long.toString(fileLength));

        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }

        GsonRequest<MultiPartUploadResponse> request = new GsonRequest<>(Request.Method.POST, url,
                MultiPartUploadResponse.class, reqId, fileResponseListener, userData, timeout.getTimeout(), timeout.getRetris(),
                timeout.getBackoffMult());
        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());

        // contentType was already rejected when empty, so this header is always set.
        if (!TextUtils.isEmpty(contentType)) {
            request.addHeader("x-upload-content-type", contentType);
        }

        request.setTag(requestTag);
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
    }
    /**
     * Get a multiChannelUploadKey for upload a  contents to private user's storage.
     *
     * @param client          Client instance created by SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param contentType     MIME type of file
     * @param folderName      Folder name to upload file
     * @param fileName        File name
     * @param fileLength      File size to upload
     * @param numOfMultiPart  Number of parts to upload (minimum: 1)
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     * @param targetCid       CID to use instead of the client's CID, if not empty.
     *
     * @see MultiPartUploadResponse
     * @see SsfClient
     * @see SsfListener
     */

    public static void getMultiPartUploadKey(SsfClient client, int reqId, Object requestTag, SsfListener listener, Bundle userData,
                                             String contentType, String folderName, String fileName,
                                             long fileLength, int numOfMultiPart, ConnectTimeout timeout, String targetCid) {
        CommonLog.i("File 3.9.1 MULTI CHANNEL UPLOAD KEY - start ", TAG);

        validateCommonParams(client, listener);
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("File name cannot be null or empty");
        }

        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("Content type cannot be null or empty");
        }

        // chunk_count must be at least 1.
        if (numOfMultiPart <= 0) {
            throw new IllegalArgumentException("NumofMultipart should be > 0");
        }
        if (fileLength <= 0) {
            throw new IllegalArgumentException("fileLength should be > 0");
        }

        FileResponseListener<MultiPartUploadResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the multipart upload start url. */
        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        builder.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_START);

        if (!TextUtils.isEmpty(folderName)) {
            builder.appendPath(folderName);
        }

        builder.appendPath(fileName)
                .appendQueryParameter("access_token", client.getAccessToken())
                .appendQueryParameter("uid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId())
                .appendQueryParameter("chunk_count", Integer.toString(numOfMultiPart))
                .appendQueryParameter("size", Long.toString(fileLength));

        // The cid is the one from targetCid when non-empty, and the client's CID otherwise.
        if (TextUtils.isEmpty(targetCid)) {
            builder.appendQueryParameter("cid", client.getCid());
        } else {
            builder.appendQueryParameter("cid", targetCid);
        }

        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }

        GsonRequest<MultiPartUploadResponse> request = new GsonRequest<>(Request.Method.POST, url,
                MultiPartUploadResponse.class, reqId, fileResponseListener, userData, timeout.getTimeout(), timeout.getRetris(),
                timeout.getBackoffMult());
        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());

        // contentType is already known to be non-empty here, so x-upload-content-type is always
        // sent.
        if (!TextUtils.isEmpty(contentType)) {
            request.addHeader("x-upload-content-type", contentType);
        }

        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
    }


    /**
     * Get multiChannelUploadKeys for a list of files in a folder.
     *
     * @param client          Client instance created by SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param uid             Group ID of SSFFolder
     * @param folderToken     FolderToken is an access token specific to SSFFolder.
     * @param requestBody     Request body for this API.
     * @param folderFileSurl  FileServer url for folderSync
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see MultiPartUploadListResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void getMultiPartMultiUploadKeysFolderSync(SsfClient client, int reqId, Object requestTag, SsfListener listener, Bundle userData, String uid,
                                                             String folderToken, MultiPartUploadList requestBody, String folderFileSurl, ConnectTimeout timeout) {

        CommonLog.i("File 3.9.1 MULTI CHANNEL UPLOAD - start(FolderSync) ", TAG);

        validateCommonParams(client, listener);



        // The body must hold at least one entry. A null body, a null list or an empty list is
        // rejected.
        if (null == requestBody || null == requestBody.getMuploadList() || 0 == requestBody.getMuploadList().size()) {
            throw new IllegalArgumentException("multiPartUploadList cannot be null or empty");
        }

        if (TextUtils.isEmpty(folderToken)) {
            throw new IllegalArgumentException("folder token cannot be null or empty.");
        }
        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("groupId cannot be null or empty.");
        }

        FileResponseListener<MultiPartUploadListResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the multipart upload start url. */
        Uri.Builder builder = Uri.parse(folderFileSurl).buildUpon();
        // No file path goes in this URL. The files to start are described by the JSON body set
        // below.
        builder.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_START)
                .appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());

        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }

        GsonRequest<MultiPartUploadListResponse> request = new GsonRequest<>(Request.Method.POST, url,
                MultiPartUploadListResponse.class, reqId, fileResponseListener, userData, timeout.getTimeout(), timeout.getRetris(),
                timeout.getBackoffMult());
        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        // The whole MultiPartUploadList is sent as the request body.
        request.setBody(requestBody);
        request.setTag(requestTag);
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Get a multiChannelUploadKeys to upload file to private user's storage.
     *
     * @param client          Client instance created by SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param requestBody     Request body for this API.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     * @param targetCid       CID to use instead of the client's CID, if not empty.
     *
     * @see MultiPartUploadListResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void getMultiPartMultiUploadKeys(SsfClient client, int reqId, Object requestTag, SsfListener listener, Bundle userData, MultiPartUploadList requestBody,
                                                   ConnectTimeout timeout, String targetCid) {

        CommonLog.i("File 3.9.1 MULTI CHANNEL UPLOAD KEYS - start ", TAG);


        validateCommonParams(client, listener);

        // Same rule as the FolderSync variant: the list must exist and be non-empty.
        if (null == requestBody || null == requestBody.getMuploadList() || 0 == requestBody.getMuploadList().size()) {
            throw new IllegalArgumentException("multiPartUploadList cannot be null or empty");
        }


        FileResponseListener<MultiPartUploadListResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the multipart upload start url. */
        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        // The URL has no file path. Each entry of the body describes one file to start.
        builder.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_START)
                .appendQueryParameter("access_token", client.getAccessToken())
                .appendQueryParameter("uid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());

        if (TextUtils.isEmpty(targetCid)) {
            builder.appendQueryParameter("cid", client.getCid());
        } else {
            builder.appendQueryParameter("cid", targetCid);
        }

        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }

        GsonRequest<MultiPartUploadListResponse> request = new GsonRequest<>(Request.Method.POST, url,
                MultiPartUploadListResponse.class, reqId, fileResponseListener, userData, timeout.getTimeout(), timeout.getRetris(),
                timeout.getBackoffMult());
        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setBody(requestBody);
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Upload a chunk of a  contents to private user's storage.
     *
     * @param client          Client instance created by SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param progressWhat    Id for upload progress
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param inputStream     Input stream of the chunk.
     * @param uploadKey       Unique upload key obtained in the previous initiation stage of multipart upload request.
     * @param chunkNumber     Number of the chunk.
     * @param chunkOffset     Offset of the chunk in the source.
     * @param chunkSize       Length of the chunk in bytes.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see MultiPart
     * @see SsfClient
     * @see SsfListener
     */
    public static void uploadMultiPart(SsfClient client, int reqId, int progressWhat, Object requestTag, SsfListener listener, Bundle userData,
                                       InputStream inputStream, String uploadKey, int chunkNumber,
                                       int chunkOffset, int chunkSize, ConnectTimeout timeout) {
        CommonLog.i("File 3.9.3 MULTI CHANNEL UPLOAD KEYS - CHUNK UPLOAD ", TAG);

        validateCommonParams(client, listener);

        // The chunk body is read from this stream, starting at chunkOffset for chunkSize bytes.
        if (null == inputStream) {
            throw new IllegalArgumentException("file cannot be null or empty.");
        }

        if (TextUtils.isEmpty(uploadKey)) {
            throw new IllegalArgumentException("uploadKey cannot be null or empty.");
        }
        // Chunk numbers start at 0. Only negative numbers are rejected.
        if (chunkNumber < 0) {
            throw new IllegalArgumentException("chunk_number cannot be < 0");
        }

        // Each chunk must have a positive size.
        if (chunkSize <= 0) {
            throw new IllegalArgumentException("length should be > 0");
        }

        FileResponseListener<MultiPart> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the chunk upload url. */
        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        // The path is built as mupload/chunk/uploadKey/chunkNumber. uploadKey is encoded as a
        // single segment.
        builder.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_MULTIPART).appendPath(uploadKey).appendPath(Integer.toString(chunkNumber))
                .appendQueryParameter("access_token", client.getAccessToken())
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());

        String url = builder.build().toString();

        GsonRequest<MultiPart> request = new GsonRequest<MultiPart>(Request.Method.PUT, url, MultiPart.class, reqId,
                fileResponseListener, userData) {
            @Override
            public Priority getPriority() {
                // Volley's queue serves higher-priority requests first, so chunk uploads wait
                // behind any queued request of higher priority.
                return Priority.LOW;
            }
        };

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setBodyContentType("application/octet-stream");
        request.setOffset(chunkOffset);
        request.setLength(chunkSize);
        request.setInputStream(inputStream);
        request.setProgressWhat(progressWhat);
        // The int priority is 0 minus nanoTime modulo 100. For example, a nanoTime ending in
        // ...937 gives -37, so for non-negative nanoTime the value falls in -99..0. Requests
        // queued close together get scattered values rather than one fixed value.
        request.setPriorityInt(ID_FOR_PROGRESS - (int) (System.nanoTime() % 100));
        request.setTag(requestTag);

        // The timeout is applied after construction. It must stay before add(), since the queue
        // may start the request at once.
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Upload a chunk of a  contents to private user's storage.
     *
     * @param client          Client instance created by SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param progressWhat    Id for upload progress
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param file            File instance to upload.
     * @param uploadKey       Unique upload key obtained in the previous initiation stage of multipart upload request.
     * @param chunkNumber     Number of the chunk.
     * @param chunkOffset     Offset of the chunk in the file.
     * @param chunkSize       Length of the chunk in bytes.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     * @param targetCid       CID to use instead of the client's CID, if not empty.
     *
     * @see MultiPart
     * @see SsfClient
     * @see SsfListener
     */
    public static void uploadMultiPart(SsfClient client, int reqId, int progressWhat, Object requestTag, SsfListener listener, Bundle userData,
                                       File file, String uploadKey, int chunkNumber,
                                       int chunkOffset, int chunkSize, ConnectTimeout timeout, String targetCid) {
        CommonLog.i("File 3.9.3 MULTI CHANNEL UPLOAD KEYS - CHUNK UPLOAD ", TAG);

        validateCommonParams(client, listener);

        // The file-based variant reads the chunk from the file at chunkOffset. The stream variant
        // takes an InputStream instead.
        if (null == file) {
            throw new IllegalArgumentException("file cannot be null or empty.");
        }

        if (TextUtils.isEmpty(uploadKey)) {
            throw new IllegalArgumentException("uploadKey cannot be null or empty.");
        }
        if (chunkNumber < 0) {
            throw new IllegalArgumentException("chunk_number cannot be < 0");
        }

        if (chunkSize <= 0) {
            throw new IllegalArgumentException("length should be > 0");
        }

        FileResponseListener<MultiPart> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the chunk upload url. */
        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        // Same path shape as the stream variant. The cid is chosen below from targetCid or the
        // client.
        builder.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_MULTIPART).appendPath(uploadKey).appendPath(Integer.toString(chunkNumber))
                .appendQueryParameter("access_token", client.getAccessToken())
                .appendQueryParameter("uid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());

        if (TextUtils.isEmpty(targetCid)) {
            builder.appendQueryParameter("cid", client.getCid());
        } else {
            builder.appendQueryParameter("cid", targetCid);
        }

        String url = builder.build().toString();

        GsonRequest<MultiPart> request = new GsonRequest<MultiPart>(Request.Method.PUT, url, MultiPart.class, reqId,
                fileResponseListener, userData) {
            @Override
            public Priority getPriority() {
                return Priority.LOW;
            }
        };

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setBodyContentType("application/octet-stream");
        request.setOffset(chunkOffset);
        request.setLength(chunkSize);
        request.setFile(file);
        request.setProgressWhat(progressWhat);
        // Same scattered priority as the stream variant: 0 minus the last two decimal digits of
        // nanoTime, for example -37 for ...937.
        request.setPriorityInt(ID_FOR_PROGRESS - (int) (System.nanoTime() % 100));
        request.setTag(requestTag);

        // The timeout must be set before the request is queued below.
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Upload a chunk of a  contents to private user's storage in a folder.
     *
     * @param client          Client instance created by SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param progressWhat    Id for upload progress
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param file            File instance to upload.
     * @param uploadKey       Unique upload key obtained in the previous initiation stage of multipart upload request.
     * @param chunkNumber     Number of the chunk.
     * @param chunkOffset     Offset of the chunk in the file.
     * @param chunkSize       Length of the chunk in bytes.
     * @param uid             Group ID of SSFFolder
     * @param folderToken     FolderToken is an access token specific to SSFFolder.
     * @param folderFileSurl  FileServer url for folderSync
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see MultiPart
     * @see SsfClient
     * @see SsfListener
     */
    public static void uploadMultiPartFolderSync(SsfClient client, int reqId, int progressWhat, Object requestTag, SsfListener listener, Bundle userData,
                                                 File file, String uploadKey, int chunkNumber,
                                                 int chunkOffset, int chunkSize, String uid, String folderToken,
                                                 String folderFileSurl, ConnectTimeout timeout) {
        CommonLog.i("File 3.9.3 MULTI CHANNEL UPLOAD KEYS - FolderSync ", TAG);

        validateCommonParams(client, listener);



        if (null == file) {
            throw new IllegalArgumentException("file cannot be null or empty.");
        }

        if (TextUtils.isEmpty(uploadKey)) {
            throw new IllegalArgumentException("uploadKey cannot be null or empty.");
        }
        if (chunkNumber < 0) {
            throw new IllegalArgumentException("chunk_number cannot be < 0");
        }

        if (chunkSize <= 0) {
            throw new IllegalArgumentException("length should be > 0");
        }
        // FolderSync chunks also require the folder token and group id, which are sent as
        // access_token and uid.
        if (TextUtils.isEmpty(folderToken)) {
            throw new IllegalArgumentException("folder token cannot be null or empty.");
        }
        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("groupId cannot be null or empty.");
        }

        FileResponseListener<MultiPart> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the chunk upload url. */
        Uri.Builder builder = Uri.parse(folderFileSurl).buildUpon();
        // The chunk URL is built on the folder server URL, with the folder token instead of the
        // client access token.
        builder.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_MULTIPART).appendPath(uploadKey).appendPath(Integer.toString(chunkNumber))
                .appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("did", client.getDeviceId());

        String url = builder.build().toString();

        GsonRequest<MultiPart> request = new GsonRequest<MultiPart>(Request.Method.PUT, url, MultiPart.class, reqId,
                fileResponseListener, userData) {
            @Override
            public Priority getPriority() {
                return Priority.LOW;
            }
        };

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setBodyContentType("application/octet-stream");
        request.setOffset(chunkOffset);
        request.setLength(chunkSize);
        request.setFile(file);
        request.setProgressWhat(progressWhat);
        // Same scattered priority as the other chunk uploads: 0 minus nanoTime modulo 100.
        request.setPriorityInt(ID_FOR_PROGRESS - (int) (System.nanoTime() % 100));
        request.setTag(requestTag);

        // As in the other chunk uploads, the timeout is applied before add().
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Notify the end of multichannel upload. Client has to call this API to merge all parts once upload is finished.
     *
     * @param client          Client instance created by SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param uploadKey       Unique upload key obtained in the previous initiation stage of multipart upload request.
     * @param publish         Set true if generate public-able URL.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     * @param targetCid       CID to use instead of the client's CID, if not empty.
     *
     * @see MultiPartUploadResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void endMultiPartUpload(SsfClient client, int reqId, Object requestTag, SsfListener listener, Bundle userData,
                                          String uploadKey, boolean publish, ConnectTimeout timeout, String targetCid) {
        CommonLog.i("File 3.9.4 MULTI CHANNEL UPLOAD KEYS - END ", TAG);

        validateCommonParams(client, listener);

        if (TextUtils.isEmpty(uploadKey)) {
            throw new IllegalArgumentException("uploadKey cannot be null or empty");
        }

        FileResponseListener<MultiPartUploadResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the multipart upload end url. */
        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        // The path is built as mupload/end/uploadKey. publish is always sent, as "true" or
        // "false".
        builder.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_END).appendPath(uploadKey)
                .appendQueryParameter("access_token", client.getAccessToken())
                .appendQueryParameter("uid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId())
                .appendQueryParameter("publish", Boolean.toString(publish));

        // The cid must match the one used when the upload key was issued. Here it is taken from
        // targetCid when non-empty, and from the client otherwise.
        if (TextUtils.isEmpty(targetCid)) {
            builder.appendQueryParameter("cid", client.getCid());
        } else {
            builder.appendQueryParameter("cid", targetCid);
        }

        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }

        GsonRequest<MultiPartUploadResponse> request = new GsonRequest<>(Request.Method.POST, url,
                MultiPartUploadResponse.class, reqId, fileResponseListener, userData, timeout.getTimeout(), timeout.getRetris(),
                timeout.getBackoffMult());
        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Notify the end of multichannel upload. Client has to call this API to merge all parts once upload is finished.
     *
     * @param client          Client instance created by SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param uid             Group ID of SSFFolder
     * @param folderToken     FolderToken is an access token specific to SSFFolder.
     * @param uploadKey       Unique upload key obtained in the previous initiation stage of multipart upload request.
     * @param publish         Set true if generate public-able URL.
     * @param push            Set true for push enabled objects.
     * @param fileServerUrl   FileServer url for folderSync
     * @param lockKey         Key to lock file
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see MultiPartUploadResponse
     * @see SsfClient
     * @see SsfListener
     */

    public static void endMultiPartUploadFolderSync(SsfClient client, int reqId, Object requestTag, SsfListener listener, Bundle userData, String uid,
                                                    String folderToken, String uploadKey, boolean publish, boolean push,
                                                    String fileServerUrl, String lockKey, ConnectTimeout timeout) {

        CommonLog.i("File 3.9.4 MULTI CHANNEL UPLOAD KEYS - END (FolderSync) ", TAG);

        validateCommonParams(client, listener);

        if (TextUtils.isEmpty(uploadKey)) {
            throw new IllegalArgumentException("uploadKey cannot be null or empty");
        }

        if (TextUtils.isEmpty(folderToken)) {
            throw new IllegalArgumentException("folder token cannot be null or empty.");
        }
        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("groupId cannot be null or empty.");
        }

        FileResponseListener<MultiPartUploadResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the multipart upload end url. */
        Uri.Builder builder = Uri.parse(fileServerUrl).buildUpon();
        builder.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_END).appendPath(uploadKey)
                .appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("did", client.getDeviceId())
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("publish", Boolean.toString(publish))
                .appendQueryParameter("push", Boolean.toString(push));

        // lockKey is sent only when non-empty.
        if (!TextUtils.isEmpty(lockKey))
            builder.appendQueryParameter("lockKey", lockKey);

        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }

        GsonRequest<MultiPartUploadResponse> request = new GsonRequest<>(Request.Method.POST, url,
                MultiPartUploadResponse.class, reqId, fileResponseListener, userData, timeout.getTimeout(), timeout.getRetris(),
                timeout.getBackoffMult());
        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setTag(requestTag);
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Download a file, either from a url or from the FolderSync file server.
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param progressWhat    Id for download progress
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param fileName        File path on the folder server, or the download url when no credentials are given.
     * @param offset          Offset to start downloading
     * @param length          Limit data length
     * @param thumbSize       Thumbnail size requested from the folder server.
     * @param folderSyncCredentials Folder credentials, or null to download from fileName as a url.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see SsfClient
     * @see SsfListener
     */
    public static void downloadFile(SsfClient client, int reqId, int progressWhat, Object requestTag, SsfListener listener, Bundle userData,
                                    String fileName, long offset, long length, String thumbSize,
                                    FolderSyncCredentials folderSyncCredentials, ConnectTimeout timeout) {
        validateCommonParams(client, listener);

        String downloadUrl;
        // Credentials decide the mode. With credentials, fileName is a path on the folder server.
        // Without them, fileName is used verbatim as the full URL and thumbSize is ignored.
        if (null != folderSyncCredentials) {
            if (TextUtils.isEmpty(folderSyncCredentials.folderToken)) {
                throw new IllegalArgumentException("folder token cannot be null or empty.");
            }
            if (TextUtils.isEmpty(folderSyncCredentials.groupId)) {
                throw new IllegalArgumentException("groupId cannot be null or empty.");
            }

            /* Build the file download url for FolderSync. */
            Uri.Builder builder = Uri.parse(folderSyncCredentials.folderORSUrl).buildUpon();
            // fileName goes through appendPath, so a "/" in it is encoded and the whole path is
            // one segment.
            builder.appendEncodedPath(PATH_ORS_DOWNLOAD_FILE)
                    .appendPath(fileName)
                    .appendQueryParameter("access_token", folderSyncCredentials.folderToken)
                    .appendQueryParameter("cid", client.getCid())
                    .appendQueryParameter("uid", folderSyncCredentials.groupId)
                    .appendQueryParameter("Duid", client.getDuid())
                    .appendQueryParameter("did", client.getDeviceId());
            // The thumbnail size is sent only when non-empty.
            if (!TextUtils.isEmpty(thumbSize)) {
                builder.appendQueryParameter("thumb", thumbSize);
            }
            downloadUrl = builder.build().toString();
        } else {
            if (TextUtils.isEmpty(fileName)) {
                throw new IllegalArgumentException("url cannot be null or empty.");
            }
            // With no credentials the URL is taken as given. No access token, cid or device query
            // is added.
            downloadUrl = fileName;
        }

        FileResponseListener<byte[]> fileResponseListener = new FileResponseListener<>(listener);
        FileRequest request = new FileRequest<byte[]>(Request.Method.GET, downloadUrl,
                reqId, fileResponseListener, userData) {
            @Override
            public Priority getPriority() {
                // Downloads are queued at LOW priority, so requests of higher priority on the same
                // queue are taken first.
                return Priority.LOW;
            }
        };

        request.addHeader("x-sc-appId", client.getAppId());
        StringBuilder builder = new StringBuilder();
        // The HTTP Range end is inclusive. Offset 100 with length 50 gives "bytes=100-149".
        builder.append("bytes=").append(offset).append("-");
        // When length is 0 or less, the end is left off. "bytes=100-" asks for everything from
        // offset 100, and "bytes=0-" asks for the whole file.
        if (length > 0) {
            builder.append((offset + length - 1));
        }
        // A Range header is always sent on this path, even for offset 0 with no length.
        request.addHeader("Range", builder.toString());

        /* Disable caching of the download for these sales codes. */
        if ("SPR".equals(client.getSalesCode()) || "XAS".equals(client.getSalesCode())
                || "BST".equals(client.getSalesCode())
                || "VMU".equals(client.getSalesCode())) {
            request.addHeader("Cache-Control", "no-cache");
            CommonLog.i("ssfclient getsalescode SPR", TAG);
        }

        // Same scattered priority as the chunk uploads: 0 minus nanoTime modulo 100, for example
        // -37 for a nanoTime ending in ...937.
        request.setPriorityInt(ID_FOR_PROGRESS - (int) (System.nanoTime() % 100));
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.setProgressWhat(progressWhat);
        request.setTag(requestTag);
        // isFolderORS is set on this request in both modes, including the plain-URL mode.
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Download the file from file server using public token.
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param progressWhat    The id of the download progress
     * @param requestTag      Tag used to cancel the request.
     * @param offset          The offset from the beginning of the file at which to start downloading
     * @param length          The max length to download
     * @param listener        Listener instance that receives response for this requested.
     * @param publicToken     Public token.
     * @param authCode        Authentication token.
     * @param thumbSize       Size of thumbnail
     * @param extension       extension of thumbnail or contents.
     * @param userData        Bundle that has extra information included in request.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see SsfClient
     * @see SsfListener
     */
    public static void downloadFileUsingPublicToken(SsfClient client, int reqId, int progressWhat, Object requestTag, long offset, long length,
                                                    SsfListener listener, String publicToken, String authCode,
                                                    String thumbSize, String extension, Bundle userData, ConnectTimeout timeout) {

        CommonLog.i("File 3.13 DOWNLOAD FILE USING PUBLIC TOKEN ", TAG);
        // The CID check is skipped because the public-token download URL carries auth_code, Duid
        // and uid but no cid.
        validateCommonParams(client, listener, false);


        if (TextUtils.isEmpty(publicToken)) {
            throw new IllegalArgumentException("publicToken cannot be null or empty");
        }
        if (TextUtils.isEmpty(authCode)) {
            throw new IllegalArgumentException("auth_code cannot be null or empty");
        }

        FileResponseListener<byte[]> fileResponseListener = new FileResponseListener<>(listener);

        // Uri.Builder keeps path and query apart. The token appended after the query parameters
        // still ends up as the last path segment, before the "?".
        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon()
                .appendEncodedPath(PATH_ORS_DOWNLOAD_FILE_PUBLIC_TOKEN)
                .appendQueryParameter("auth_code", authCode)
                .appendQueryParameter("Duid", client.getDuid())
                .appendEncodedPath(publicToken);
        // Passing UID is optional parameter

        String userId = client.getDuid();
        // uid is added only when the client has a DUID. Duid above is always added, even when
        // empty.
        if (!TextUtils.isEmpty(userId)) {
            builder.appendQueryParameter("uid", userId);
        }
        if (!TextUtils.isEmpty(thumbSize))
            builder.appendQueryParameter("thumb", thumbSize);

        if (!TextUtils.isEmpty(extension))
            builder.appendQueryParameter("ext", extension);

        String url = builder.build().toString();

        FileRequest<byte[]> request = new FileRequest<byte[]>(Request.Method.GET, url, reqId, fileResponseListener, userData) {
            @Override
            public Priority getPriority() {
                return Priority.LOW;
            }
        };

        request.addHeader("x-sc-appId", client.getAppId());

        // The offset is sent only together with a positive length. With length 0 or less no Range
        // header goes out, and the whole file is requested regardless of offset.
        if (length > 0) {
            // The inclusive end is offset + length - 1. Offset 0 with length 1024 gives
            // "bytes=0-1023".
            request.addHeader("Range", "bytes=" + offset + "-" + (offset + length - 1));
        }

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.setProgressWhat(progressWhat);
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Get files information using public token.
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param progressWhat    The id of the download progress
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param publicToken     Unique signed string provided by ORS when a new file is uploaded or a file is shared.
     * @param authCode        Authorization key for an endpoint to enforce restricted usage of public token
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see FileInfomationResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void getFileInfoUsingPublicToken(SsfClient client, int reqId, int progressWhat, Object requestTag, SsfListener listener,
                                                   String publicToken, String authCode, ConnectTimeout timeout) {
        CommonLog.i("File 3.12 GET FILE INFORMATION USING PUBLIC TOKEN ", TAG);

        // The CID check is skipped because this public-token URL has no cid parameter.
        validateCommonParams(client, listener, false);


        if (TextUtils.isEmpty(publicToken)) {
            throw new IllegalArgumentException("publicToken cannot be null or empty");
        }
        if (TextUtils.isEmpty(authCode)) {
            throw new IllegalArgumentException("authcode cannot be null or empty");
        }

        FileResponseListener<FileInfomationResponse> FileResponseListener = new FileResponseListener<>(listener);

        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon()
                .appendEncodedPath(PATH_ORS_GET_INFO_PUBLIC_TOKEN)
                .appendEncodedPath(publicToken);

        builder.appendQueryParameter("auth_code", authCode);
        String uid = client.getDuid();
        // uid is optional here and is omitted for a null or empty DUID.
        if (uid != null && !uid.isEmpty())
            builder.appendQueryParameter("uid", uid);

        String url = builder.build().toString();

        GsonRequest<FileInfomationResponse> request = new GsonRequest<>(Request.Method.GET, url, FileInfomationResponse.class, reqId, FileResponseListener);

        request.addHeader("x-sc-appId", client.getAppId());

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.setProgressWhat(progressWhat);
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Update public token.
     *
     * @param requestBody Update public token request.
     *
     * @see UpdatePublicTokenRequest
     * @see UpdatePublicTokensResponse
     */
    public static void updatePublicTokens(UpdatePublicTokenRequest requestBody) {
        CommonLog.i("File 3.23 UPDATE PUBLIC TOKENS ", TAG);


        // Client, callback and timeout all come from the request body.
        SsfClient client = requestBody.getSsfClient();
        SsfListener listener = requestBody.getCallback();
        ConnectTimeout timeout = requestBody.getTimeout();

        validateCommonParams(client, listener);

        FileResponseListener<UpdatePublicTokensResponse> fileResponseListener = new FileResponseListener<>(listener);

        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        // uid and access_token come from the request body, not from the client.
        builder.appendEncodedPath(PATH_ORS_UPDATE_PUBLICTOKENS)
                .appendQueryParameter("uid", requestBody.getUid())
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("access_token", requestBody.getAccessToken())
                .appendQueryParameter("touch", Boolean.toString(requestBody.isTouch()));

        // expiry is sent only when it is 0 or greater. Any negative value leaves it off.
        if (requestBody.getExpiry() > -1) {
            builder.appendQueryParameter("expiry", String.valueOf(requestBody.getExpiry()));
        }

        String url = builder.build().toString();

        // No tag is set on this request, so cancelOngoingRequest cannot reach it.
        GsonRequest<UpdatePublicTokensResponse> request = new GsonRequest<>(Request.Method.PUT, url, UpdatePublicTokensResponse.class,
                requestBody.getReqId(), fileResponseListener);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.addHeader("Content-Type","application/json");
        request.setBody(requestBody.getBody());

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * This API is used to link file in user storage that is uploaded from other client.
     *
     * @param requestBody Link file request.
     *
     * @see LinkFileRequest
     * @see LinkFileResponse
     */
    public static void linkFile(LinkFileRequest requestBody) {
        CommonLog.i("File 3.25 LINK FILE", TAG);

        SsfClient client = requestBody.getSsfClient();
        SsfListener listener = requestBody.getListener();
        String fileName = requestBody.getFileName();
        String folderName = requestBody.getFolderName();
        ConnectTimeout timeout = requestBody.getTimeout();
        validateCommonParams(client, listener);

        FileResponseListener<LinkFileResponse> fileResponseListener = new FileResponseListener<>(listener);

        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        // The path is built as link[/folder][/nanoTime]/fileName, the same shape as uploadFile.
        builder.appendEncodedPath(PATH_ORS_LINK_FILE);

        // The folder name is appended as encoded path, so a "/" in it makes nested segments.
        if (!TextUtils.isEmpty(folderName))
            builder.appendEncodedPath(folderName);

        // The nanoTime segment gives each link call its own path, as in uploadFile.
        if (requestBody.isInsertFolder())
            builder.appendPath(Long.toString(System.nanoTime()));

        builder.appendPath(fileName)
                .appendQueryParameter("access_token", requestBody.getSsfClient().getAccessToken())
                .appendQueryParameter("target_cid", requestBody.getTargetCid())
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId())
                .appendQueryParameter("publish", Boolean.toString(requestBody.isPublishUrl()));

        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        GsonRequest<LinkFileResponse> request = new GsonRequest<LinkFileResponse>(Request.Method.POST, url, LinkFileResponse.class,
                requestBody.getReqId(), fileResponseListener, requestBody.getUserData(), timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.addHeader("Content-Type", "application/json");

        request.setBody(requestBody.getBody());
        request.setTag(requestBody.getRequestTag());

        RequestManager.getRequestQueue().add(request);
    }


    /**
     * Delete the file from user storage.
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param folderName      Folder name where the file is saved.
     * @param fileName        File name to delete.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see DeleteFileResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void deleteFile(SsfClient client, int reqId, Object requestTag, SsfListener listener, Bundle userData,
                                  String folderName, String fileName, ConnectTimeout timeout) {
        CommonLog.i("File 3.6 DELETE FILE Normal", TAG);

        validateCommonParams(client, listener);
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("fileName cannot be null or empty");
        }
        FileResponseListener<DeleteFileResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the file deletion url. */
        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        builder.appendEncodedPath(PATH_ORS_DELETE_FILE);
        // The folder is optional for private delete. Without it the file is addressed directly
        // under rm.
        if (!TextUtils.isEmpty(folderName))
            builder.appendPath(folderName);

        builder.appendPath(fileName)
                .appendQueryParameter("access_token", client.getAccessToken())
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());
        String url = builder.build().toString();

        GsonRequest<DeleteFileResponse> request = new GsonRequest<>(Request.Method.DELETE, url, DeleteFileResponse.class,
                reqId, fileResponseListener, userData);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());

        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
    }


    /**
     * Delete the file from SSF or user storage.
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param folderName      Folder path where the file is saved.
     * @param fileName        File name to delete.
     * @param uid             Group ID of SSFFolder
     * @param folderToken     FolderToken is an access token specific to SSFFolder.
     * @param push            Set true for push enabled objects.
     * @param folderFileSurl  FileServer url for folderSync
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see DeleteFileResponse
     * @see SsfClient
     * @see SsfListener

     */
    public static void deleteFile(SsfClient client, int reqId, Object requestTag, SsfListener listener, Bundle userData,
                                  String folderName, String fileName, String uid, String folderToken, boolean push, String folderFileSurl,
                                  ConnectTimeout timeout) {
        CommonLog.i("File 3.6 DELETE FILE in Folder", TAG);

        validateCommonParams(client, listener);

        // For folder delete the folder path is required, while fileName is optional.
        if (TextUtils.isEmpty(folderName)) {
            throw new IllegalArgumentException("folderPath cannot be null or empty");
        }
        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("groupId cannot be null or empty");
        }
        if (TextUtils.isEmpty(folderToken)) {
            throw new IllegalArgumentException("Folder token cannot be null or empty");
        }

        FileResponseListener<DeleteFileResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the file deletion url. */
        Uri.Builder builder = Uri.parse(folderFileSurl).buildUpon();
        builder.appendEncodedPath(PATH_ORS_DELETE_FILE);
        builder.appendPath(folderName);
        // Without a fileName the URL ends at the folder itself.
        if (!TextUtils.isEmpty(fileName)) {
            builder.appendPath(fileName);
        }

        builder.appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("push", Boolean.toString(push))
                .appendQueryParameter("did", client.getDeviceId());

        String url = builder.build().toString();

        GsonRequest<DeleteFileResponse> request = new GsonRequest<>(Request.Method.DELETE, url, DeleteFileResponse.class,
                reqId, fileResponseListener, userData);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setTag(requestTag);
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Fetch the list of files from user storage.
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param token           FolderToken is an access token specific to SSFFolder.
     * @param groupId         Group ID of SSFFolder
     * @param timestamp       If not 0, only items modified after this timestamp are listed
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param folderName      Folder name where the list of file need to be fetched
     * @param subPath         Path segment appended after the folder name
     * @param start           Start position of the listing
     * @param count           Number of items to list, if &gt; 0
     * @param revision        Revision to list, if &gt; 0
     * @param deleted         When false, deleted=false is added to the query
     * @param path            FileServer url for folderSync
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see ListDirectoryResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static boolean listDirectoryContent(SsfClient client, int reqId, String token, String groupId, long timestamp, Object requestTag, SsfListener listener,
                                               String folderName, String subPath, String start, int count, int revision, boolean deleted, String path,
                                               ConnectTimeout timeout) {
        CommonLog.i("File 3.3 LIST DIRECTORY ", TAG);

        validateCommonParams(client, listener);

        // Only null is rejected. Empty strings are sent as empty access_token or uid values.
        if (null == token || null == groupId) {
            throw new IllegalArgumentException("folderToken or groupId cannot be null or empty");
        }

        FileResponseListener<ListDirectoryResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the directory listing url. */
        Uri.Builder builder = Uri.parse(path).buildUpon();
        builder.appendEncodedPath(PATH_ORS_LIST_DIRECTORY);
        // folderName and subPath are each encoded as one segment, so a "/" inside them becomes
        // %2F. Both are skipped only when null, and empty strings still go through appendPath.
        if (null != folderName) {
            builder.appendPath(folderName);
        }
        if (null != subPath) {
            builder.appendPath(subPath);
        }
        // A timestamp of 0 means no modified_after filter. Any other value, including a negative
        // one, is sent.
        if (0 != timestamp) {
            builder.appendQueryParameter("modified_after", String.valueOf(timestamp));
        }
        builder.appendQueryParameter("access_token", token)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", groupId)
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());

        if (!TextUtils.isEmpty(start)) {
            builder.appendQueryParameter("start", start);
        }
        // count and revision are sent only when positive. 0 leaves the server default.
        if (0 < count) {
            builder.appendQueryParameter("count", String.valueOf(count));
        }
        if (0 < revision) {
            builder.appendQueryParameter("revision", String.valueOf(revision));
        }
        // deleted is sent only when false, as "deleted=false". When true the parameter is omitted.
        if (!deleted) {
            builder.appendQueryParameter("deleted", String.valueOf(deleted));
        }
        String url = builder.build().toString();

        GsonRequest<ListDirectoryResponse> request = new GsonRequest<>(Request.Method.GET, url,
                ListDirectoryResponse.class, reqId, fileResponseListener);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.isFolderORS = true;
        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());

        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
        // Always true once the request is queued. Invalid arguments throw rather than return
        // false.
        return true;
    }

    /**
     * Delete a directory from private user storage.
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param folderName      Folder name to delete.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see RemoveDirectoryResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static boolean removeDirectoryPrivate(SsfClient client, int reqId, Object requestTag, SsfListener listener,
                                                 Bundle userData, String folderName, ConnectTimeout timeout) {
        CommonLog.i("File 3.2 REMOVE DIRECTORY FOR PRIVATE", TAG);


        validateCommonParams(client, listener);
        if (TextUtils.isEmpty(folderName)) {
            throw new IllegalArgumentException("folderName cannot be null or empty");
        }
        FileResponseListener<RemoveDirectoryResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the directory deletion url. */
        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        // folderName is encoded as one segment, so nested paths cannot be expressed with "/".
        builder.appendEncodedPath(PATH_ORS_REMOVE_DIRECTORY).appendPath(folderName)
                .appendQueryParameter("access_token", client.getAccessToken())
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());

        String url = builder.build().toString();

        GsonRequest<RemoveDirectoryResponse> request = new GsonRequest<>(Request.Method.DELETE, url,
                RemoveDirectoryResponse.class, reqId, fileResponseListener, userData);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
        // Returns true whenever the request is queued. Argument errors throw instead.
        return true;
    }

    /**
     * Delete a directory from SSF storage.
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param folderName      Folder name to delete, or null.
     * @param folderToken     FolderToken is an access token specific to SSFFolder.
     * @param uid        Group ID of SSFFolder
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see RemoveDirectoryResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static boolean removeDirectoryPublic(SsfClient client, int reqId, Object requestTag, SsfListener listener,
                                                Bundle userData, String folderName, String folderToken, String uid,
                                                ConnectTimeout timeout) {
        CommonLog.i("File 3.2 REMOVE DIRECTORY FOR PUBLIC", TAG);

        validateCommonParams(client, listener);

        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("groupId cannot be null or empty");
        }

        if (TextUtils.isEmpty(folderToken)) {
            throw new IllegalArgumentException("Folder token cannot be null or empty");
        }

        FileResponseListener<RemoveDirectoryResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the directory deletion url. */
        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        // Only null takes this branch, which removes the target given by the token and uid alone.
        // An empty folderName still goes through appendPath.
        if (null == folderName) {
            builder.appendEncodedPath(PATH_ORS_REMOVE_DIRECTORY)
                    .appendQueryParameter("access_token", folderToken)
                    .appendQueryParameter("cid", client.getCid())
                    .appendQueryParameter("uid", uid)
                    .appendQueryParameter("Duid", client.getDuid())
                    .appendQueryParameter("did", client.getDeviceId());
        } else {
            builder.appendEncodedPath(PATH_ORS_REMOVE_DIRECTORY)
                    .appendPath(folderName)
                    .appendQueryParameter("access_token", folderToken)
                    .appendQueryParameter("cid", client.getCid())
                    .appendQueryParameter("uid", uid)
                    .appendQueryParameter("Duid", client.getDuid())
                    .appendQueryParameter("did", client.getDeviceId());
        }

        String url = builder.build().toString();

        GsonRequest<RemoveDirectoryResponse> request = new GsonRequest<>(Request.Method.DELETE, url,
                RemoveDirectoryResponse.class, reqId, fileResponseListener, userData);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
        return true;
    }

    /**
     * The user can get file server's policy.
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param listener        Listener instance that receives response for this requested.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see GetOrsPolicyResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void getOrsPolicy(SsfClient client, int reqId, SsfListener listener, ConnectTimeout timeout) {
        CommonLog.i("File 3.17 GET POLICY ", TAG);


        validateCommonParams(client, listener);
        FileResponseListener<GetOrsPolicyResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the policy url. */
        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        // uid and Duid both carry client.getDuid().
        builder.appendEncodedPath(PATH_ORS_GET_POLICY)
                .appendQueryParameter("uid", client.getDuid())
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("access_token",client.getAccessToken());

        String url = builder.build().toString();

        // No tag is set, so cancelOngoingRequest cannot cancel this request.
        GsonRequest<GetOrsPolicyResponse> request = new GsonRequest<>(Request.Method.GET, url,
                GetOrsPolicyResponse.class, reqId, fileResponseListener);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        Log.i(TAG, "ORS 3.17 GET POLICY");
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * The user can get file server's policy.
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param listener        Listener instance that receives the response for this requested.
     * @param folderToken     FolderToken is an access token specific to SSFFolder.
     * @param uid             Group ID of SSFFolder
     * @param folderFileSurl  FileServer url for folderSync
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see GetOrsPolicyResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void getOrsPolicy(SsfClient client, int reqId, SsfListener listener, String
            folderToken, String uid, String folderFileSurl, ConnectTimeout timeout) {
        CommonLog.i("File 3.17 GET POLICY ", TAG);


        validateCommonParams(client, listener);
        FileResponseListener<GetOrsPolicyResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the policy url. */
        Uri.Builder builder = Uri.parse(folderFileSurl).buildUpon();
        // uid carries the group id and Duid carries the client's own DUID.
        builder.appendEncodedPath(PATH_ORS_GET_POLICY)
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("access_token",folderToken);

        String url = builder.build().toString();

        GsonRequest<GetOrsPolicyResponse> request = new GsonRequest<>(Request.Method.GET, url,
                GetOrsPolicyResponse.class, reqId, fileResponseListener);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.isFolderORS = true;
        Log.i(TAG, "ORS 3.17 GET POLICY");
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Get the timestamp value on ORS.
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param folderToken     FolderToken is an access token specific to SSFFolder.
     * @param uid             Group ID of SSFFolder
     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param folderFileSurl  FileServer url for folderSync
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see TimeStampResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static boolean getTimeStamp(SsfClient client, String folderToken, String uid, int reqId, Object requestTag, SsfListener listener, String folderFileSurl,
                                       ConnectTimeout timeout) {
        CommonLog.i("File 3.11 GET TIMESTAMP ", TAG);


        validateCommonParams(client, listener);
        // Only null is rejected. Empty values are sent in the query as they are.
        if ((null == folderToken) || (null == uid)) {
            throw new IllegalArgumentException("folderToken or groupId cannot be null or empty");
        }
        FileResponseListener<TimeStampResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the timestamp url. */
        Uri.Builder builder = Uri.parse(folderFileSurl).buildUpon();
        builder.appendEncodedPath(PATH_ORS_GET_TIMESTAMP)
                .appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());

        String url = builder.build().toString();

        GsonRequest<TimeStampResponse> request = new GsonRequest<>(Request.Method.GET, url,
                TimeStampResponse.class, reqId, fileResponseListener);
        // The flag is set before queuing, like the other FolderSync requests.
        request.isFolderORS = true;
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
        // Always true once queued.
        return true;
    }

    /**
     * Locks an object
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param folderName      If not empty, a "/" segment is added to the path
     * @param objectName      Object name to be locked
     * @param lockKey         key to lock an file
     * @param folderToken     FolderToken is an access token specific to SSFFolder.
     * @param uid             Group ID of SSFFolder
     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param folderFileSurl  FileServer url for folderSync
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see LockObjectResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static boolean lockObject(SsfClient client, String folderName, String objectName, String lockKey, String folderToken, String uid,
                                     int reqId, Object requestTag, SsfListener listener, String folderFileSurl, ConnectTimeout timeout) {
        CommonLog.i("File 3.21 LOCK OBJECT TO RESTRICT MODIFICATION ", TAG);

        validateCommonParams(client, listener);

        FileResponseListener<LockObjectResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the lock url. */
        Uri.Builder builder = Uri.parse(folderFileSurl).buildUpon();
        builder.appendEncodedPath(PATH_ORS_LOCK_OBJECT);
        // A non-empty folderName adds only a "/" segment. The folder name's own text is not placed
        // in the URL.
        if ((null != folderName) && !(TextUtils.isEmpty(folderName)))
            builder.appendPath("/");

        // The object name is one encoded segment and is skipped when empty.
        if (!TextUtils.isEmpty(objectName)) {
            builder.appendPath(objectName);
        }

        // lockKey goes in the query here, unlike touchObject, which puts it in the path.
        if (!TextUtils.isEmpty(lockKey)) {
            builder.appendQueryParameter("lockKey", lockKey);
        }
        // access_token and uid are appended even when null. No null check is made on them in this
        // method.
        builder.appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());

        String url = builder.build().toString();
        GsonRequest<LockObjectResponse> request = new GsonRequest<>(Request.Method.PUT, url,
                LockObjectResponse.class, reqId, fileResponseListener);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setTag(requestTag);

        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
        // Always true once queued.
        return true;
    }

    /**
     * Unlocks an object
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param folderName      If not empty, a "/" segment is added to the path
     * @param objectName      Object name to be unlocked
     * @param lockKey         key to lock an file
     * @param folderToken     FolderToken is an access token specific to SSFFolder.
     * @param uid             Group ID of SSFFolder
     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param folderFileSurl  FileServer url for folderSync
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see LockObjectResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static boolean unlockObject(SsfClient client, String folderName, String objectName, String lockKey,
                                       String folderToken, String uid, int reqId, Object requestTag, SsfListener listener, String folderFileSurl,
                                       ConnectTimeout timeout) {
        CommonLog.i("File 3.22 UNLOCK OBJECT  ", TAG);


        validateCommonParams(client, listener);
        FileResponseListener<LockObjectResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the unlock url. */
        Uri.Builder builder = Uri.parse(folderFileSurl).buildUpon();
        builder.appendEncodedPath(PATH_ORS_UNLOCK_OBJECT);

        // As in lockObject, a non-empty folderName adds only a "/" segment.
        if ((null != folderName) && !(TextUtils.isEmpty(folderName)))
            builder.appendPath("/");

        if (!TextUtils.isEmpty(objectName)) {
            builder.appendPath(objectName);
        }

        // lockKey is sent in the query only when non-empty.
        if (!TextUtils.isEmpty(lockKey)) {
            builder.appendQueryParameter("lockKey", lockKey);
        }
        builder.appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());

        String url = builder.build().toString();
        GsonRequest<LockObjectResponse> request = new GsonRequest<>(Request.Method.PUT, url,
                LockObjectResponse.class, reqId, fileResponseListener);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setTag(requestTag);
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
        // Always true once queued.
        return true;
    }

    /**
     * touch an object
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param folderName      If not empty, a "/" segment is added to the path
     * @param objectName      Object name to be touched
     * @param lockKey         Path segment appended after the object name, if not empty
     * @param folderToken     FolderToken is an access token specific to SSFFolder.
     * @param uid             Group ID of SSFFolder
     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param folderFileSurl  FileServer url for folderSync
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see TouchObjectResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static boolean touchObject(SsfClient client, String folderName, String objectName, String lockKey, String folderToken, String uid,
                                      int reqId, Object requestTag, SsfListener listener, String folderFileSurl, ConnectTimeout timeout) {


        CommonLog.i("File 3.23 TOUCH OBJECT TO EXTEND EXPIRY ", TAG);


        validateCommonParams(client, listener);
        FileResponseListener<TouchObjectResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the touch url. */
        Uri.Builder builder = Uri.parse(folderFileSurl).buildUpon();
        builder.appendEncodedPath(PATH_ORS_TOUCH_OBJECT);
        // A non-empty folderName adds only a "/" segment, as in lock and unlock.
        if ((null != folderName) && !(TextUtils.isEmpty(folderName)))
            builder.appendPath("/");

        if (!TextUtils.isEmpty(objectName)) {
            builder.appendPath(objectName);
        }
        // Here lockKey is appended as a path segment after the object name, not as a query
        // parameter.
        if (!TextUtils.isEmpty(lockKey)) {
            builder.appendPath(lockKey);
        }
        builder.appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());

        String url = builder.build().toString();
        GsonRequest<TouchObjectResponse> request = new GsonRequest<>(Request.Method.PUT, url,
                TouchObjectResponse.class, reqId, fileResponseListener);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());

        request.setTag(requestTag);
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
        // Always true once queued.
        return true;
    }


    /**
     * Start uploading file.
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see UploadStartResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void startUploading(SsfClient client, int reqId, Object requestTag, SsfListener listener,
                                      Bundle userData, ConnectTimeout timeout) {
        CommonLog.i("File 3.10.1 START TRANSACTION ", TAG);

        validateCommonParams(client, listener);
        FileResponseListener<UploadStartResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the transaction start url. */
        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        // This is the start of a transaction. The response's key is what the tx/upload and tx/end
        // calls expect.
        builder.appendEncodedPath(PATH_ORS_TRX_START);
        builder.appendQueryParameter("access_token", client.getAccessToken())
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());

        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        GsonRequest<UploadStartResponse> request = new GsonRequest<>(Request.Method.POST, url,
                UploadStartResponse.class, reqId, fileResponseListener, userData, timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Start uploading file.
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param folderToken     FolderToken is an access token specific to folder resource after folderJoin.
     * @param uid             Group ID of SSFFolder.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param folderFileSurl  FileServer url for folderSync
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see UploadStartResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void startUploadinginFolder(SsfClient client, int reqId, String folderToken, String uid, Object requestTag,
                                              SsfListener listener, Bundle userData, String folderFileSurl, ConnectTimeout timeout) {
        CommonLog.i("File 3.10.1 START TRANSACTION ", TAG);

        validateCommonParams(client, listener);

        // Only null is rejected. Empty token or group id strings are sent as they are.
        if (null == folderToken) {
            throw new IllegalArgumentException("Folder token cannot be null");
        }
        if (null == uid) {
            throw new IllegalArgumentException("groupID cannot be null");
        }

        FileResponseListener<UploadStartResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the transaction start url. */
        Uri.Builder builder = Uri.parse(folderFileSurl).buildUpon();
        builder.appendEncodedPath(PATH_ORS_TRX_START);
        builder.appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());
        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        GsonRequest<UploadStartResponse> request = new GsonRequest<>(Request.Method.POST, url,
                UploadStartResponse.class, reqId, fileResponseListener, userData, timeout.getTimeout(), timeout.getRetris(),
                timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Finish uploading all files in transaction.
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param txKey           ID of upload transaction
     * @param txCount         number of files that have been sent in this transaction
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see UploadCancelOrEndResponse
     * @see SsfClient
     * @see SsfListener
     */

    public static void finishUploading(SsfClient client, int reqId, String txKey, int txCount, Object requestTag,
                                       SsfListener listener, Bundle userData, ConnectTimeout timeout) {
        CommonLog.i("File 3.10.5 END OF TRANSACTION ", TAG);

        validateCommonParams(client, listener);
        if (TextUtils.isEmpty(txKey)) {
            throw new IllegalArgumentException("tx_key cannot be null or empty");
        }

        // tx_count must be 0 or more. 0 is accepted and sent as "tx_count=0".
        if (-1 >= txCount) {
            throw new IllegalArgumentException("tx_count cannot be <= -1");
        }


        FileResponseListener<UploadCancelOrEndResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the transaction end url. */
        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        builder.appendEncodedPath(PATH_ORS_TRX_END);
        // The key is encoded as one segment, so tx/end/abc stays one segment even if the key has
        // reserved characters.
        builder.appendPath(txKey);

        builder.appendQueryParameter("access_token", client.getAccessToken())
                .appendQueryParameter("tx_count", Integer.toString(txCount))
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());

        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        // Ending a transaction uses POST on tx/end. Cancelling uses DELETE on the same path.
        GsonRequest<UploadCancelOrEndResponse> request = new GsonRequest<>(Request.Method.POST, url,
                UploadCancelOrEndResponse.class, reqId, fileResponseListener, userData, timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
    }


    /**
     * Finish uploading all files in transaction.
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param folderToken     FolderToken is an access token specific to SSFFolder.
     * @param txKey           ID of upload transaction
     * @param txCount         number of files that have been sent in this transaction
     * @param uid             Group ID of SSFFolder
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param folderFileSurl  FileServer url for folderSync
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see UploadCancelOrEndResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void finishUploadinginFolder(SsfClient client, int reqId, String folderToken, String txKey, int txCount, String uid,
                                               Object requestTag, SsfListener listener, Bundle userData, String folderFileSurl,
                                               ConnectTimeout timeout) {
        CommonLog.i("File 3.10.5 END OF TRANSACTION - FOLDERSYNC", TAG);

        validateCommonParams(client, listener);

        if (null == folderToken) {
            throw new IllegalArgumentException("Folder token cannot be null");
        }
        if (null == uid) {
            throw new IllegalArgumentException("groupID cannot be null");
        }
        if (TextUtils.isEmpty(txKey)) {
            throw new IllegalArgumentException("tx_key cannot be null or empty");
        }

        // As in finishUploading, a count of 0 is allowed and negatives are rejected.
        if (-1 >= txCount) {
            throw new IllegalArgumentException("tx_count cannot be <= -1");
        }

        FileResponseListener<UploadCancelOrEndResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the transaction end url. */
        Uri.Builder builder = Uri.parse(folderFileSurl).buildUpon();
        builder.appendEncodedPath(PATH_ORS_TRX_END);
        builder.appendPath(txKey);

        builder.appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("tx_count", Integer.toString(txCount))
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());

        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        // POST on tx/end commits the transaction. The cancel variant sends DELETE to the same URL
        // shape.
        GsonRequest<UploadCancelOrEndResponse> request = new GsonRequest<>(Request.Method.POST, url,
                UploadCancelOrEndResponse.class, reqId, fileResponseListener, userData, timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);

    }

    /**
     * Cancel uploading all files in transaction. This is only for file transaction
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param txKey           ID of upload transaction
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see UploadCancelOrEndResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void cancelUploading(SsfClient client, int reqId, String txKey, Object requestTag, SsfListener listener,
                                       Bundle userData, ConnectTimeout timeout) {
        CommonLog.i("File 3.10.5 END OF TRANSACTION ", TAG);

        validateCommonParams(client, listener);

        if (TextUtils.isEmpty(txKey)) {
            throw new IllegalArgumentException("tx_key cannot be null or empty");
        }


        FileResponseListener<UploadCancelOrEndResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the transaction end url. */
        Uri.Builder builder = Uri.parse(client.getFileServerUrl()).buildUpon();
        // Cancel shares the tx/end path with finish. Only the DELETE method and the absence of
        // tx_count set it apart.
        builder.appendEncodedPath(PATH_ORS_TRX_END);
        builder.appendPath(txKey);

        builder.appendQueryParameter("access_token", client.getAccessToken())
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());

        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        // DELETE on tx/end is what makes this a cancel rather than a finish.
        GsonRequest<UploadCancelOrEndResponse> request = new GsonRequest<>(Request.Method.DELETE, url,
                UploadCancelOrEndResponse.class, reqId, fileResponseListener, userData, timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Cancel uploading all files in folder transaction. This is only for file transaction
     *
     * @param client          Client instance created by the SsfClientBuilder class.

     * @param reqId           Specific id to identify the response which belongs to this request. This value is also returned in the response.
     * @param folderToken     FolderToken is an access token specific to SSFFolder.
     * @param txKey           ID of upload transaction
     * @param uid             Group ID of SSFFolder.
     * @param requestTag      Tag used to cancel the request.
     * @param listener        Listener instance that receives response for this requested.
     * @param userData        Bundle that has extra information included in request.
     * @param folderFileSurl  FileServer url for folderSync
     * @param timeout         ConnectTimeout instance that define timeout seconds and retries.
     *
     * @see UploadCancelOrEndResponse
     * @see SsfClient
     * @see SsfListener
     */
    public static void cancelUploadinginFolder(SsfClient client, int reqId, String folderToken, String txKey, String uid,
                                               Object requestTag, SsfListener listener, Bundle userData, String folderFileSurl, ConnectTimeout timeout) {
        CommonLog.i("File 3.10.5 END OF TRANSACTION FOLDERSYNC ", TAG);

        validateCommonParams(client, listener);

        if (null == folderToken) {
            throw new IllegalArgumentException("Folder token cannot be null");
        }
        if (null == uid) {
            throw new IllegalArgumentException("groupID cannot be null");
        }

        if (TextUtils.isEmpty(txKey)) {
            throw new IllegalArgumentException("tx_key cannot be null or empty");
        }


        FileResponseListener<UploadCancelOrEndResponse> fileResponseListener = new FileResponseListener<>(listener);

        /* Build the transaction end url. */
        Uri.Builder builder = Uri.parse(folderFileSurl).buildUpon();
        // Same path as finishUploadinginFolder. The DELETE method below marks it as a cancel.
        builder.appendEncodedPath(PATH_ORS_TRX_END);
        builder.appendPath(txKey);

        builder.appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", client.getCid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("Duid", client.getDuid())
                .appendQueryParameter("did", client.getDeviceId());

        String url = builder.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        // DELETE, not POST, so the transaction is cancelled rather than ended.
        GsonRequest<UploadCancelOrEndResponse> request = new GsonRequest<>(Request.Method.DELETE, url,
                UploadCancelOrEndResponse.class, reqId, fileResponseListener, userData, timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", client.getUserAgent());
        request.addHeader("x-sc-appId", client.getAppId());
        request.setTag(requestTag);
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
    }

    public static DownloadFileResponse downloadFile(SsfClient ssfClient, Object requestTag, String url, long offset, long length, ConnectTimeout timeout) throws InterruptedException, ExecutionException {

        CommonLog.i("File 3.5 DOWNLOAD FILE Synchronous()  ", TAG);
        // This check runs before any argument check, so a call on the main thread fails with
        // NetworkOnMainThreadException even when its arguments are invalid. future.get() below
        // would otherwise block the UI thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // raise exception here if called on the main thread
            throw new NetworkOnMainThreadException();
        }

        // The synchronous download does not call validateCommonParams. It checks only the client
        // and its app id, because there is no listener.
        if (null == ssfClient) {
            throw new IllegalArgumentException("SsfClient instance cannot be null");
        }
        // The app id is required because it is the only header sent besides Range.
        if (TextUtils.isEmpty(ssfClient.getAppId())) {
            throw new IllegalArgumentException("appId cannot be null or empty");
        }
        // The URL is used verbatim. No access token or device parameters are added.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url cannot be null or empty");
        }

        RequestFuture<DownloadFileResponse> future = RequestFuture.newFuture();

        // This listener completes the future instead of calling an SsfListener. That is why no
        // listener is validated in this method.
        FileResponseListener<DownloadFileResponse> fileResponseListener = new FileResponseListener<>(future, DownloadFileResponse.class);

        FileRequest<DownloadFileResponse> request = new FileRequest<DownloadFileResponse>(Request.Method.GET, url,
                -1, fileResponseListener) {
            @Override
            public Priority getPriority() {
                return Priority.LOW;
            }
        };

        request.addHeader("x-sc-appId", ssfClient.getAppId());

        // As with the public-token download, the offset is used only when length is positive.
        // Otherwise the full resource is fetched.
        if (length > 0) {
            request.addHeader("Range", "bytes=" + offset + "-" + (offset + length - 1));
        }

        // Same scattered priority as the asynchronous downloads. nanoTime modulo 100 is subtracted
        // from 0.
        request.setPriorityInt(ID_FOR_PROGRESS - (int) (System.nanoTime() % 100));

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.setTag(requestTag);
        RequestManager.getRequestQueue().add(request);

        try {

            // get() has no timeout of its own. It returns once the listener completes the future
            // with a response, and it throws once the listener completes it with an error. The
            // request timeout and retries are what bound the wait.
            return future.get(); // this will block
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The exception is rethrown unchanged, so the caller sees the interruption.
            // printStackTrace only adds a log line.
            throw e;
        } catch (ExecutionException e) {
            e.printStackTrace();
            // The ExecutionException carries the request's failure as its cause. It is passed on
            // as-is after logging.
            throw e;
        }

    }

    public static DownloadFileResponse downloadContentSync(SsfClient ssfClient, Object requestTag, String folderToken, String uid, String path, long offset, long length, String folderFileSurl, ConnectTimeout timeout) throws InterruptedException, ExecutionException {

        CommonLog.i("File 3.5 DOWNLOAD FILE Synchronous()  ", TAG);
        // The main-thread check comes first, as in the synchronous downloadFile. The blocking
        // get() must not run on the UI thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // raise exception here if called on the main thread
            throw new NetworkOnMainThreadException();
        }

        if (null == ssfClient) {
            throw new IllegalArgumentException("SsfClient instance cannot be null");
        }
        if (TextUtils.isEmpty(ssfClient.getAppId())) {
            throw new IllegalArgumentException("appId cannot be null or empty");
        }
        // Unlike the asynchronous folder download, empty token, group id and path are all rejected
        // here.
        if (TextUtils.isEmpty(folderToken)) {
            throw new IllegalArgumentException("folder token cannot be null or empty.");
        }
        if (TextUtils.isEmpty(uid)) {
            throw new IllegalArgumentException("groupId cannot be null or empty.");
        }
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path cannot be null or empty.");
        }
        Uri.Builder builder = Uri.parse(folderFileSurl).buildUpon();
        // path is encoded as one segment, so a "/" inside it becomes %2F.
        builder.appendEncodedPath(PATH_ORS_DOWNLOAD_FILE)
                .appendPath(path)
                .appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("Duid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());

        // The future must exist before the listener that completes it is built.
        RequestFuture<DownloadFileResponse> future = RequestFuture.newFuture();

        String url = builder.build().toString();
        // The listener feeds the future that get() waits on below.
        FileResponseListener<DownloadFileResponse> fileResponseListener = new FileResponseListener<>(future, DownloadFileResponse.class);

        FileRequest<DownloadFileResponse> request = new FileRequest<DownloadFileResponse>(Request.Method.GET, url,
                -1, fileResponseListener) {
            @Override
            public Priority getPriority() {
                return Priority.LOW;
            }
        };

        request.addHeader("x-sc-appId", ssfClient.getAppId());

        // The offset is sent only with a positive length, for example "bytes=200-299" for offset
        // 200 and length 100. Otherwise the whole object is requested.
        if (length > 0) {
            request.addHeader("Range", "bytes=" + offset + "-" + (offset + length - 1));
        }

        // Same scattered priority as the other downloads: 0 minus nanoTime modulo 100.
        request.setPriorityInt(ID_FOR_PROGRESS - (int) (System.nanoTime() % 100));

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0F);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.setTag(requestTag);
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);

        try {

            // Blocks the worker thread until the future is completed by the listener. The wait is
            // bounded only by the request timeout and retries.
            return future.get(); // this will block
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The interruption is rethrown so the caller still learns of it.
            throw e;
        } catch (ExecutionException e) {
            e.printStackTrace();
            // The request's failure is the cause of this ExecutionException and reaches the caller
            // unchanged.
            throw e;
        }

    }

    /**
     * Cancel the given request(s)
     *
     * @param tag The private tag object. It is used to identify the cancel(or already added)
     *            request(s) uniquely
     */
    public static void cancelOngoingRequest(Object tag) {
        // Long tags are matched by value, since long tags are boxed into fresh objects. Other tags
        // go to Volley's cancelAll(Object), which matches requests whose tag is the very same
        // object (==), not an equal one. A request queued without a tag is never reached by this
        // call, and passing a null tag makes Volley throw.
        if (tag instanceof Long) {
            final Object longTag = tag;
            RequestManager.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return longTag.equals(request.getTag());
                }
            });
        } else {
            RequestManager.getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * Helper function to validate the passed parameters to SSF calls. This private function to ensure
     * the list of generic parameters like ssf instance and ssf listener non null and valid
     *
     * @param client   SSF instance used to interact with SSF server
     * @param listener SSF listener to receive the response
     */
    private static void validateCommonParams(SsfClient client, SsfListener listener) {
        // A client is rejected when it is null or when validateInstance() returns true. Both cases
        // raise the same "cannot be null" message.
        if (null == client || client.validateInstance()) {
            throw new IllegalArgumentException("SsfClient instance cannot be null");
        }
        if (null == listener) {
            throw new IllegalArgumentException("SsfListener instance cannot be null");
        }
        // In this two-argument form the CID is always mandatory. Every call that uses it puts a
        // cid on the URL or depends on it.
        if (TextUtils.isEmpty(client.getCid())) {
            throw new IllegalArgumentException("CID cannot be null or empty");
        }


    }

    /**
     * Same checks as the two-argument form, except that the CID test can be switched off. The
     * public-token calls pass false because their URLs carry no cid.
     */
    private static void validateCommonParams(SsfClient client, SsfListener listener, boolean isCIDMandtory) {
        if (null == client || client.validateInstance()) {
            throw new IllegalArgumentException("SsfClient instance cannot be null");
        }
        if (null == listener) {
            throw new IllegalArgumentException("SsfListener instance cannot be null");
        }
        // The CID is checked only when isCIDMandtory is true. Client and listener are still
        // required either way.
        if (isCIDMandtory && TextUtils.isEmpty(client.getCid())) {
            throw new IllegalArgumentException("CID cannot be null or empty");
        }


    }
}
