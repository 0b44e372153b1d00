/*
 * Uploads a batch of share contents to cloud storage as a chain of child transactions, where each
 * step is started from the listener callback of the step before it. start sorts the request into
 * cloud files, partly uploaded local files and new local files. It then links each cloud file,
 * looks up the new local files on the server, resumes each partial upload (query uploaded bytes,
 * send the rest, hash, link), and finally uploads or links each new local file. Shared index
 * fields track the position in each list, and mStepTransaction holds the one child in flight. The
 * wake lock and input streams are released on success or cancel, and added quota is subtracted
 * again on cancel and on errors other than code -10, but not on pause.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadBinaryListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadSamsungCloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CloudFile;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CloudInfo;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GetUploadedBytesRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.LocalFile;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.LookUpFilesInServerRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadBinaryRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContent;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsFromSamsungCloudRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsToSamsungCloudRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadTokenUrl;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadBinaryResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadShareContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.listener.LinkFileListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.listener.SamsungCloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.common.util.HashUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadContentsToSamsungCloudTransaction extends Transaction {
    /**
     * Serves both as the log tag and as the wake lock tag.
     */
    private final static String TAG = "UploadContentsToSamsungCloudTransaction";
    /**
     * Every list index starts here so that the first pre-increment in a step method yields index
     * 0.
     */
    private final static int INVALID_INDEX = -1;

    /**
     * mStep records the current phase for logging. runStepTransaction sets it to the phase of the
     * child just created, uploadLocalFileList sets UPLOAD_FILE_LIST itself, and PREPARE only lasts
     * until the first child step.
     */
    private enum Step {
        PREPARE, UPLOAD_CLOUD_FILE, LOOK_UP_FILES_IN_SERVER, GET_UPLOADED_BYTES, UPLOAD_FILE_LIST, UPLOAD_FILE, LINK_FILE
    }

    private final UploadSamsungCloudListener mListener;
    private final UploadContentsToSamsungCloudRequest mRequest;
    /**
     * Server answer from the lookup step, null until that step succeeds. It is indexed by
     * mLocalIndex in parallel with mLocalFileList and with the lookup request's file data list.
     */
    private List<UploadBinaryResponse.File> mUploadFileList;

    private Step mStep;
    /**
     * The single child transaction in flight. Each step overwrites it, and cancel forwards to
     * whichever child is current.
     */
    private Transaction mStepTransaction;

    /**
     * Kept after the lookup so uploadFile can fetch the stream or file for mLocalIndex.
     */
    private LookUpFilesInServerRequest mLookUpFilesInServerRequest;

    /**
     * Each index is -1 before its phase starts and equals its list size once the phase is done,
     * which is what the isFinished checks compare by equality.
     */
    private int mCloudIndex = INVALID_INDEX;
    private int mLocalIndex = INVALID_INDEX;
    private int mLocalOnProgressIndex = INVALID_INDEX;
    private final long mTransactionId;
    /**
     * Partial wake lock acquired in start and released in success or cancel, so the CPU stays on
     * for the whole chain.
     */
    private final PowerManager.WakeLock mWakeLock;
    /**
     * Collects every per-file response and is handed whole to onSuccess.
     */
    private List<UploadContentsResponse> mResponseList = new ArrayList<UploadContentsResponse>();
    private List<CloudFile> mCloudFileList = new ArrayList<CloudFile>();
    private List<LocalFile> mLocalFileList = new ArrayList<LocalFile>();
    /**
     * Local files in ON_PROGRESS state, whose earlier upload is resumed from the server's byte
     * count.
     */
    private List<LocalFile> mLocalOnProgressList = new ArrayList<LocalFile>();
    private final long mRequestToken;
    private boolean mCancel = false;
    /**
     * Decides whether cancel subtracts mTotalQuota. It is true from the constructor, set from the
     * error code by stopByError, cleared by pause, and cleared by cancel after one restore.
     */
    private boolean mRestore;
    private int mTotalSize = 0;
    /**
     * Running byte count for progress reports, seeded in arrangeRequest with the sizes of contents
     * already completed.
     */
    private int mProgress = 0;

    /**
     * At most one hashing task exists at a time. It is cleared on completion and on cancel.
     */
    private HashUtils.Sha256HashAsyncTask mHashingAsyncTask;

    /*
     * Whether the total quota of the request is added to the quota usage
     */
    private boolean mAddQuota = false;
    /*
     * Find total quota to be added or subtracted
     */
    private long mTotalQuota = 0;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread. The hashing
     * callbacks post here to continue the chain on that thread, so the transaction must be built
     * on a thread with a Looper.
     */
    private Handler mHandler;

    /**
     * Only sets up state. Nothing is partitioned or sent until start is called.
     */
    public UploadContentsToSamsungCloudTransaction(Context context, long transactionId,
            UploadContentsToSamsungCloudRequest request, UploadSamsungCloudListener listener) {
        super(context);
        mTransactionId = transactionId;
        mRequest = request;
        mListener = listener;
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mStep = Step.PREPARE;
        mRequestToken = mRequest.getRequestToken();
        mRestore = true;

        mAddQuota = request.isAddQuota();

        mHandler = new Handler();
    }

    /**
     * Fallback when linking a cloud file fails with -38. It reopens the file's origin URI through
     * the content resolver, appends it to mLocalFileList so the lookup and upload phases send it
     * as a local file, then moves on to the next cloud file. If the URI cannot be opened, the
     * original link error is reported, not the FileNotFoundException.
     */
    private void addLocalFileFromCloudFile(EnhancedShareErrorResponse response) {
        LocalFile.Builder localFileBuilder = new LocalFile.Builder();
        CloudFile cloudFile = mCloudFileList.get(mCloudIndex);
        try {
            InputStream is = mContext.getContentResolver().openInputStream(cloudFile.getOriginUri());
            localFileBuilder.setInputStream(is).extractCloudFile(cloudFile);
            mLocalFileList.add(localFileBuilder.build());
            uploadCloudFile();
        } catch (FileNotFoundException e) {
            RLog.e("addLocalFileFromCloudFile FileNotFoundException", e, TAG);
            stopByError(response);
        }
    }

    /**
     * Example: contents of 100 bytes COMPLETED, 200 bytes CloudFile, 300 bytes ON_PROGRESS
     * LocalFile and 400 bytes new LocalFile give mProgress 100, one entry in each list and
     * mTotalQuota 1000. Because the CloudFile test comes before the ON_PROGRESS test, a cloud file
     * in ON_PROGRESS state still goes to the cloud list. Any other non-completed content is cast
     * to LocalFile.
     */
    private void arrangeRequest() {
        RLog.i("arrangeRequest id : " + mTransactionId, TAG);
        for (UploadContent uploadContent : mRequest.getUploadContentList()) {
            if (uploadContent.getState() == UploadContent.State.COMPLETED) {
                mProgress += uploadContent.getFileSize();
            } else if (uploadContent instanceof CloudFile) {
                mCloudFileList.add((CloudFile) uploadContent);
            } else if ((uploadContent.getState() == UploadContent.State.ON_PROGRESS)) {
                mLocalOnProgressList.add((LocalFile) uploadContent);
            } else {
                mLocalFileList.add((LocalFile) uploadContent);
            }

            /* Quota Cases */
            mTotalQuota += uploadContent.getFileSize();
        }

        RLog.i("total request : " + mRequest.getUploadContentList().size() + " /cloud request : "
                + mCloudFileList.size() + " /localOnProgress request : " + mLocalOnProgressList.size()
                + " /localFile request : " + mLocalFileList.size(), TAG);

        // Quota is charged up front, before any bytes are sent.
        if (mAddQuota) {
            RLog.i("add total quota : " + mTotalQuota, TAG);
            updateQuota();
        }
    }

    private void closeInputStream() {
        RLog.i("closeInputStream id : " + mTransactionId + "/" + mStep.name(), TAG);
        // Merges both local lists into one copy. A failed close on one stream is logged and the
        // loop goes on with the rest.
        List<LocalFile> files = new ArrayList<LocalFile>(mLocalFileList);
        files.addAll(mLocalOnProgressList);
        for (LocalFile localFile : files) {
            if (localFile.isUseInputStream()) {
                try {
                    localFile.getInputStream().close();
                } catch (IOException ioe) {
                    RLog.w("closeInputStream error : " + localFile.getFileName(), TAG);
                }
            }
        }
    }

    /**
     * Stamps the request token and the entry's tag on the response and appends it to mResponseList
     * before posting. The listener gets the same object that ends up in the final list.
     */
    private void fileUploaded(final UploadContentsResponse fileUploadedResponse, final UploadContent entry) {
        fileUploadedResponse.setRequestToken(mRequestToken);
        fileUploadedResponse.setTag(entry.getTag());
        mResponseList.add(fileUploadedResponse);

        CommonApplication.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFileUploaded(mRequestToken, fileUploadedResponse);
            }
        });

        RLog.i("::fileUploaded:: " + mProgress + "/" + mStep.name() + "/" + mTransactionId, TAG);
    }

    private void getHashToLinkPartialFile() {
        // Reuses an existing task only if it has not been cleared yet.
        if (mHashingAsyncTask == null) {
            mHashingAsyncTask = new HashUtils.Sha256HashAsyncTask(hashingListener);
        }

        HashUtils.HashInputStream hashInputStream = null;

        try {
            LocalFile file = mLocalOnProgressList.get(mLocalOnProgressIndex);
            if (file.isUseInputStream()) {
                InputStream inputStream = file.getInputStream();
                if (inputStream == null) {
                    throw new IOException();
                }
                // Rewinds the stream to its mark so hashing reads the bytes that were just
                // uploaded. reset throws IOException when the stream has no valid mark, and that
                // ends in error -30.
                inputStream.reset();
                hashInputStream = new HashUtils.HashInputStream(inputStream);
            } else {
                hashInputStream = new HashUtils.HashInputStream(file.getFile());
            }
        } catch (IOException e) {
            stopByError(Utils.getError(-30, "IO Exception while opening file input stream"));
            // stopByError cancels this transaction and clears the hashing task
            return;
        }
        // The hash result comes back through hashingListener, which then links the file.
        mHashingAsyncTask.execute(hashInputStream);
    }

    /**
     * Lazily sums the sizes of all contents, completed ones included, to match how mProgress is
     * seeded. For example, 100+200+300+400 gives 1000. A sum of zero is recomputed on every call.
     */
    private int getTotalSize() {
        if (mTotalSize == 0) {
            for (UploadContent uploadContent : mRequest.getUploadContentList()) {
                mTotalSize += uploadContent.getFileSize();
            }
        }
        return mTotalSize;
    }

    private boolean isCanceled() {
        return mCancel;
    }

    private boolean isFinishedCloudUpload() {
        return mCloudFileList.size() == mCloudIndex;
    }

    private boolean isFinishedLocalUpload() {
        return mLocalFileList.size() == mLocalIndex;
    }

    private boolean isFinishedUploadOnProgress() {
        return mLocalOnProgressIndex == mLocalOnProgressList.size();
    }

    /**
     * Links the server's entry at mLocalIndex, using its name, hash and size rather than the
     * LocalFile's, into the request's upload directory for the current client cid.
     */
    private void linkFile() {
        RLog.i("uploadLocalFileList linkFile transaction id : " + mTransactionId + "/" + mLocalIndex, TAG);

        CloudInfo cloudInfo = new CloudInfo();
        UploadBinaryResponse.File file = mUploadFileList.get(mLocalIndex);
        cloudInfo.setTargetCid(CommonApplication.getSsfClient(null).getCid());
        cloudInfo.setFilename(file.getName());
        cloudInfo.setHash(file.getHash());
        cloudInfo.setSize(file.getSize());

        serverRequestLinkFile(cloudInfo, mLinkFileListener, Step.LINK_FILE);
    }

    /**
     * Requires a non-empty hash. A missing hash throws IllegalStateException out of the handler
     * callback instead of going through stopByError.
     */
    private void linkPartialFile(String hash) {
        if (TextUtils.isEmpty(hash)) {
            throw new IllegalStateException("Hash value for a local file is missing ");
        }

        CloudInfo cloudInfo = new CloudInfo();
        LocalFile file = mLocalOnProgressList.get(mLocalOnProgressIndex);
        cloudInfo.setTargetCid(CommonApplication.getSsfClient(null).getCid());
        cloudInfo.setFilename(file.getFileName());
        cloudInfo.setHash(hash);
        cloudInfo.setSize(file.getFileSize());

        UploadContentsFromSamsungCloudRequest.Builder builder = new UploadContentsFromSamsungCloudRequest.Builder();
        builder.addCloudContent(cloudInfo).setUploadDirectory(mRequest.getUploadDirectory());
        // Builds the same one-item link request as serverRequestLinkFile, but the result goes to
        // mLinkPartialListener.
        mStepTransaction =
                new UploadContentsFromSamsungCloudTransaction(mContext, builder.build(), mLinkPartialListener,
                        mTransactionId);
        runStepTransaction(Step.LINK_FILE);
    }

    /**
     * There are three outcomes. New local files start a server lookup. With no new local files and
     * no partial ones, the run succeeds right after the cloud phase. With only partial ones, it
     * goes straight to resuming them.
     */
    private void lookUpFilesInServer() {
        RLog.i("lookUpFilesInServer transaction id : " + mTransactionId, TAG);
        mLookUpFilesInServerRequest = new LookUpFilesInServerRequest();
        for (LocalFile localFile : mLocalFileList) {
            mLookUpFilesInServerRequest.addFileData(new LookUpFilesInServerRequest.FileData(localFile));
        }
        if (!mLookUpFilesInServerRequest.getFileDataList().isEmpty()) {
            mStepTransaction =
                    new LookUpFilesInServerTransaction(mContext, mLookUpFilesInServerRequest,
                            mLookUpFilesInServerListener, mTransactionId);
            runStepTransaction(Step.LOOK_UP_FILES_IN_SERVER);
        } else if (mLocalOnProgressList.isEmpty()) {
            RLog.i("lookUpFilesInServer finished transaction id : " + mTransactionId, TAG);
            success();
        } else {
            RLog.i("lookUpFilesInServer request resume step id : " + mTransactionId, TAG);
            uploadOnProgress();
        }
    }

    /**
     * Resumes from the offset and length the server reported. For example, a total length of 1000
     * and a length of 400 add 600 to mProgress at once as bytes already held, and the remaining
     * 400 are added chunk by chunk through onProgress.
     */
    private void partialUpload(UploadBinaryResponse response) {
        LocalFile localFile = mLocalOnProgressList.get(mLocalOnProgressIndex);
        UploadBinaryRequest uploadBinaryRequest = new UploadBinaryRequest(localFile);
        uploadBinaryRequest.setOffset(response.getContentOffset());
        uploadBinaryRequest.setLength(response.getContentLength());
        mProgress += response.getContentTotalLength() - response.getContentLength();
        mStepTransaction = new UploadBinayTransaction(mContext, uploadBinaryRequest, mPartialUploadListener, mTransactionId);
        runStepTransaction(Step.UPLOAD_FILE);
    }

    /**
     * Adds len immediately on the calling thread. The posted runnable reads mProgress only when it
     * runs, so a report can already include bytes added after this call.
     */
    private void progress(int len, final UploadContent uploadContent) {
        mProgress += len;
        CommonApplication.post(new Runnable() {
            @Override
            public void run() {
                ProgressResponse progressResponse = new ProgressResponse();
                progressResponse.setShareId(mTransactionId);
                progressResponse.setCurrentProgressFileName(uploadContent.getFileName());
                progressResponse.setOverallProgressBytes(mProgress);
                progressResponse.setOverallTotalBytes(getTotalSize());
                progressResponse.setRequestToken(mRequestToken);
                mListener.onProgress(mRequestToken, progressResponse);
            }
        });
        RLog.i("::progress:: " + mProgress + "/" + mStep.name() + "/" + mTransactionId, TAG);
    }

    /**
     * Subtracts the batch total from the cached usage, clamped at zero. For example, a usage of
     * 500 minus 800 gives -300, which is stored as 0. Without a cached quota Bundle nothing
     * changes.
     */
    private void restoreQuota() {
        Bundle quota = RQuota.get();
        if (quota != null) {
            long size = quota.getLong("byte_usage") - mTotalQuota;
            RQuota.putQuota(size <= 0 ? 0 : size, null);
        }
    }

    private void runStepTransaction(Step step) {
        // mStep is set even after cancel, but the child is not started then, so the chain stops at
        // this step.
        mStep = step;
        if (!isCanceled()) {
            RLog.i("::runStepTransaction:: " + mProgress + "/" + mStep.name() + "/" + mTransactionId, TAG);
            mStepTransaction.start();
        }
    }

    /**
     * Links one item into the request's upload directory. The given listener decides which step
     * follows.
     */
    private void serverRequestLinkFile(CloudInfo cloudInfo, LinkFileListener listener, Step step) {
        UploadContentsFromSamsungCloudRequest.Builder builder = new UploadContentsFromSamsungCloudRequest.Builder();
        builder.addCloudContent(cloudInfo).setUploadDirectory(mRequest.getUploadDirectory());
        mStepTransaction =
                new UploadContentsFromSamsungCloudTransaction(mContext, builder.build(), listener, mTransactionId);
        runStepTransaction(step);
    }

    private void stopByError(final EnhancedShareErrorResponse errorResponse) {
        // A zero error code is replaced with -11 so the listener never receives 0.
        if (errorResponse.getErrorCode() == 0) {
            errorResponse.setErrorCode(-11);
            RLog.e("server error step is " + mStep.name(), TAG);
        }
        errorResponse.setRequestToken(mRequestToken);

        // Error -10 keeps the charged quota. For example, -10 makes mRestore false, so cancel
        // skips restoreQuota, while any other code subtracts mTotalQuota.
        mRestore = errorResponse.getErrorCode() != -10;

        // Stops the child, the hashing task and the wake lock before onError is delivered.
        cancel();
        CommonApplication.post(new Runnable() {
            @Override
            public void run() {
                mListener.onError(mRequestToken, errorResponse);
            }
        });
    }

    /**
     * Posts the collected responses, then releases the wake lock and closes the streams. Quota is
     * left charged, since the batch now occupies it.
     */
    private void success() {
        CommonApplication.post(new Runnable() {
            @Override
            public void run() {
                mListener.onSuccess(mRequestToken, mResponseList);
            }
        });

        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        closeInputStream();
        RLog.i("::success:: " + mProgress + "/" + mStep.name() + "/" + mTransactionId, TAG);
    }

    // Updating quota
    private void updateQuota() {
        // Adds the batch total to the cached usage. For example, 1000 plus 300 stores 1300.
        // Without a cached quota Bundle nothing changes.
        Bundle quota = RQuota.get();
        if (quota != null) {
            long size = quota.getLong("byte_usage");
            RQuota.putQuota(size += mTotalQuota, null);
        }
    }

    /**
     * Drives the cloud phase. It is called from start for the first item, and from
     * mCloudFileListener.onSuccess and addLocalFileFromCloudFile for each next one. Once the index
     * reaches the list size, it hands over to the lookup.
     */
    private void uploadCloudFile() {
        mCloudIndex++;
        RLog.i("uploadCloudFile id : " + mTransactionId + "/" + mCloudIndex, TAG);
        if (!isFinishedCloudUpload() && !mCloudFileList.isEmpty()) {
            CloudInfo cloudInfo = mCloudFileList.get(mCloudIndex).toCloudInfo();
            serverRequestLinkFile(cloudInfo, mCloudFileListener, Step.UPLOAD_CLOUD_FILE);
        } else {
            RLog.i("uploadCloudFile finished : " + mTransactionId + "/" + mCloudIndex, TAG);
            lookUpFilesInServer();
        }
    }

    /**
     * Depends on the lookup having succeeded. The stream path passes the size explicitly, while
     * the file path passes the file.
     */
    private void uploadFile() {
        LookUpFilesInServerRequest.FileData fileData = mLookUpFilesInServerRequest.getFileDataList().get(mLocalIndex);
        UploadBinaryRequest uploadRequest;
        if (fileData.isUseInputStream()) {
            uploadRequest =
                    new UploadBinaryRequest(mUploadFileList.get(mLocalIndex), fileData.getInputStream(),
                            fileData.getFileSize());
        } else {
            uploadRequest = new UploadBinaryRequest(mUploadFileList.get(mLocalIndex), fileData.getFile());
        }
        mStepTransaction = new UploadBinayTransaction(mContext, uploadRequest, mUploadFileListener, mTransactionId);
        runStepTransaction(Step.UPLOAD_FILE);
    }

    /**
     * Entered from uploadOnProgress when the partial phase ends, then from
     * mLinkFileListener.onSuccess after each link. A file the server already holds is counted as
     * progress at its full server size and only linked. After cancel nothing new starts and
     * success is not reported.
     */
    private void uploadLocalFileList() {
        mStep = Step.UPLOAD_FILE_LIST;
        mLocalIndex++;
        RLog.i("uploadLocalFileList transaction id : " + mTransactionId + "/" + mLocalIndex, TAG);
        if (isFinishedLocalUpload()) {
            RLog.i("uploadLocalFileList finished id : " + mTransactionId + "/" + mLocalIndex, TAG);
            success();
        } else if (!isCanceled()) {
            UploadBinaryResponse.File file = mUploadFileList.get(mLocalIndex);
            if (file.isExistServer()) {
                RLog.i("uploadLocalFileList isExistServer transaction id : " + mTransactionId + "/" + mLocalIndex, TAG);
                progress(file.getSize(), mLocalFileList.get(mLocalIndex));
                linkFile();
            } else {
                RLog.i("uploadLocalFileList uploadFile transaction id : " + mTransactionId + "/" + mLocalIndex, TAG);
                uploadFile();
            }
        }
    }

    /**
     * Advances to the next partial file and asks the server how much of it arrived. After the last
     * one it starts the new local upload phase.
     */
    private void uploadOnProgress() {
        mLocalOnProgressIndex++;
        RLog.i("uploadOnProgress start transaction id : " + mTransactionId + "/" + mLocalOnProgressIndex, TAG);
        if (!isFinishedUploadOnProgress() && !mLocalOnProgressList.isEmpty()) {
            GetUploadedBytesRequest getUploadedBytesRequest = new GetUploadedBytesRequest();
            // Uses the upload URL stored on the LocalFile to query the server's byte count.
            getUploadedBytesRequest.setUrl(mLocalOnProgressList.get(mLocalOnProgressIndex).getUploadUrl());
            mStepTransaction =
                    new GetUploadedBytesTransaction(mContext, getUploadedBytesRequest, mGetUploadedBytesListener);
            runStepTransaction(Step.GET_UPLOADED_BYTES);
        } else {
            RLog.i("uploadOnProgress finished transaction id : " + mTransactionId + "/" + mLocalOnProgressIndex, TAG);
            uploadLocalFileList();
        }
    }

    /**
     * The cancel flag is set first so runStepTransaction starts no further children. Then the
     * hashing task, wake lock, child transaction and streams are stopped, and the quota is
     * restored at most once.
     */
    @Override
    public void cancel() {
        super.cancel();
        mCancel = true;
        if (mHashingAsyncTask != null) {
            mHashingAsyncTask.cancel(true);
            mHashingAsyncTask = null;
        }
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        RLog.i("canceled transaction id : " + mTransactionId + "/" + mStep.name(), TAG);
        mStepTransaction.cancel();
        closeInputStream();
        if (mRestore) {
            // Cleared before restoring so a second cancel cannot subtract the total twice.
            mRestore = false;
            restoreQuota();
        }
    }

    @Override
    public void cancel(int reason) {
        super.cancel(reason);
        restoreQuota();
    }

    private LinkFileListener mCloudFileListener = new LinkFileListener() {
        @Override
        public void onError(EnhancedShareErrorResponse errorResponse) {
            super.onError(errorResponse);
            RLog.e("uploadCloudFile fileUploaded error id : " + mTransactionId + "/" + mCloudIndex, TAG);
            // -38 sends the cloud file down the local upload path instead of failing the whole
            // batch.
            if (errorResponse.getErrorCode() == -38) {
                RLog.w("linkFile error ++ result_resource_does_not_exist ++ add local file list", TAG);
                addLocalFileFromCloudFile(errorResponse);
            } else {
                stopByError(errorResponse);
            }
        }

        @Override
        public void onFileUploaded(UploadContentsResponse fileUploadedResponse) {
            super.onFileUploaded(fileUploadedResponse);
            RLog.i("uploadCloudFile fileUploaded id : " + mTransactionId + "/" + mCloudIndex, TAG);
            CloudFile cloudFile = mCloudFileList.get(mCloudIndex);
            fileUploaded(fileUploadedResponse, cloudFile);
            // The whole cloud file counts as progress at once, since no bytes are transferred for
            // it.
            progress(cloudFile.getFileSize(), cloudFile);
        }

        @Override
        public void onSuccess(UploadShareContentsResponse response) {
            super.onSuccess(response);
            RLog.i("uploadCloudFile onSuccess id : " + mTransactionId + "/" + mCloudIndex, TAG);
            uploadCloudFile();
        }
    };

    private SamsungCloudListener mLookUpFilesInServerListener = new SamsungCloudListener() {
        @Override
        public void onError(EnhancedShareErrorResponse errorResponse) {
            super.onError(errorResponse);
            stopByError(errorResponse);
        }

        @Override
        public void onSuccess(UploadBinaryResponse uploadBinaryResponse) {
            super.onSuccess(uploadBinaryResponse);
            mUploadFileList = uploadBinaryResponse.getFileList();
            RLog.i("lookUpFilesInServer onSuccess transaction id : " + mTransactionId + "/" + mUploadFileList.size(),
                    TAG);

            List<UploadTokenUrl> tokenUrlList = new ArrayList<UploadTokenUrl>();
            // Pairs tags with upload URLs by position. This relies on the server list having the
            // same order as mLocalFileList and not being longer than it.
            for (int i = 0; i < mUploadFileList.size(); i++) {
                tokenUrlList.add(new UploadTokenUrl(mLocalFileList.get(i).getTag(), mUploadFileList.get(i).getUrl()));
            }
            // Called directly on the current thread, unlike the other listener callbacks, which
            // are posted.
            mListener.onReceivedUploadTokenUrl(mRequestToken, tokenUrlList);
            // Partial uploads are resumed before any new local file is uploaded.
            uploadOnProgress();
        }
    };

    private SamsungCloudListener mGetUploadedBytesListener = new SamsungCloudListener() {
        @Override
        public void onError(EnhancedShareErrorResponse errorResponse) {
            super.onError(errorResponse);
            stopByError(errorResponse);
        }

        @Override
        public void onSuccess(UploadBinaryResponse response) {
            super.onSuccess(response);
            RLog.i("uploadOnProgress GetUploadedBytes success transaction id : " + mTransactionId, TAG);
            partialUpload(response);
        }
    };

    private UploadBinaryListener mPartialUploadListener = new UploadBinaryListener() {
        @Override
        public void onError(EnhancedShareErrorResponse errorResponse) {
            stopByError(errorResponse);
        }

        @Override
        public void onProgress(int length) {
            // Each chunk counts against the partial file at the current index.
            progress(length, mLocalOnProgressList.get(mLocalOnProgressIndex));
        }

        @Override
        public void onSuccess(UploadBinaryResponse uploadBinaryResponse) {
            RLog.i("uploadOnProgress partialUpload finished transaction id : " + mTransactionId + "/"
                    + mLocalOnProgressIndex, TAG);
            // The whole file is hashed once the rest is uploaded, because the link request needs
            // its hash.
            getHashToLinkPartialFile();
        }

    };

    /**
     * Hashing results arrive off the chain's thread, so both result paths post to mHandler.
     */
    private HashUtils.HashingListener hashingListener = new HashUtils.HashingListener() {
        @Override
        public void onHashingComplete(final List<String> results) {
            // Triggered when hash calculation is complete, get it to the calling thread again
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // A finished task cannot be executed again, so the next file gets a new one.
                    mHashingAsyncTask = null;
                    try {
                        LocalFile file = mLocalOnProgressList.get(mLocalOnProgressIndex);
                        if (file.isUseInputStream()) {
                            InputStream inputStream = file.getInputStream();
                            // Rewinds the stream again after hashing has read it, leaving it back
                            // at its mark.
                            inputStream.reset();
                        }

                        linkPartialFile(results.get(0));
                    } catch (IOException ioe) {
                        RLog.e("Error while resetting input stream", TAG);
                        stopByError(Utils.getError(-30, "IO Exception while resetting input stream"));
                    }
                }
            });
        }

        // Nothing to do here, because cancel has already dropped the task and stopped the chain.
        @Override
        public void onCancelled() {
        }

        @Override
        public void onError(String message) {
            // Any hashing failure ends the batch with error -30.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    EnhancedShareErrorResponse errorResponse =
                            Utils.getError(-30, "File hashing failed");
                    stopByError(errorResponse);
                }
            });
        }
    };

    private LinkFileListener mLinkPartialListener = new LinkFileListener() {
        @Override
        public void onError(EnhancedShareErrorResponse errorResponse) {
            super.onError(errorResponse);
            stopByError(errorResponse);
        }

        @Override
        public void onFileUploaded(UploadContentsResponse fileUploadedResponse) {
            super.onFileUploaded(fileUploadedResponse);
            RLog.i("linkPartialFile onFileUploaded id : " + mTransactionId + "/" + mLocalOnProgressIndex, TAG);
            // Records the partial file's link result under that file's tag.
            fileUploaded(fileUploadedResponse, mLocalOnProgressList.get(mLocalOnProgressIndex));
        }

        @Override
        public void onSuccess(UploadShareContentsResponse response) {
            super.onSuccess(response);
            RLog.i("linkPartialFile onSuccess id : " + mTransactionId + "/" + mLocalOnProgressIndex, TAG);
            // Moves on to the next partial file, or to the new local files when none are left.
            uploadOnProgress();
        }
    };

    private UploadBinaryListener mUploadFileListener = new UploadBinaryListener() {
        @Override
        public void onError(EnhancedShareErrorResponse errorResponse) {
            stopByError(errorResponse);
        }

        @Override
        public void onProgress(int length) {
            // Each uploaded chunk counts against the local file at mLocalIndex.
            progress(length, mLocalFileList.get(mLocalIndex));
        }

        @Override
        public void onSuccess(UploadBinaryResponse uploadBinaryResponse) {
            RLog.i("uploadLocalFileList onSuccess transaction id : " + mTransactionId + "/" + mLocalIndex, TAG);
            // Once the bytes are on the server, the file still has to be linked into the upload
            // directory.
            linkFile();
        }
    };

    private LinkFileListener mLinkFileListener = new LinkFileListener() {
        @Override
        public void onError(EnhancedShareErrorResponse errorResponse) {
            super.onError(errorResponse);
            stopByError(errorResponse);
        }

        @Override
        public void onFileUploaded(UploadContentsResponse fileUploadedResponse) {
            super.onFileUploaded(fileUploadedResponse);
            RLog.i("uploadLocalFileList linkFile fileUploaded transaction id : " + mTransactionId + "/" + mLocalIndex, TAG);
            // Records the local file's link result under that file's tag.
            fileUploaded(fileUploadedResponse, mLocalFileList.get(mLocalIndex));
        }

        @Override
        public void onSuccess(UploadShareContentsResponse response) {
            super.onSuccess(response);
            RLog.i("uploadLocalFileList linkFile onSuccess transaction id : " + mTransactionId + "/" + mLocalIndex, TAG);
            // Advances to the next local file, or reports success after the last one.
            uploadLocalFileList();
        }
    };

    @Override
    public void pause(int errorCode) {
        // Clearing mRestore before cancel keeps the charged quota, so a paused batch holds its
        // quota.
        super.pause(errorCode);
        RLog.i("UploadContentsToSamsungCloudTransaction pause !!!", TAG);
        // cancel
        mRestore = false;
        cancel();
    }

    @Override
    public void start() {
        // The wake lock is taken before any work. arrangeRequest must fill the lists before
        // uploadCloudFile reads them.
        mWakeLock.acquire();
        arrangeRequest();
        uploadCloudFile();
    }
}
