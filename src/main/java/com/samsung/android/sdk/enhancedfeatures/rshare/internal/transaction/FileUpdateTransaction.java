/*
 * Updates existing content by running an UploadTransaction for its media id. The constructor only
 * stores the arguments. Each start first runs the base start, then builds and starts a new upload
 * from the stored values with the flag true. cancel and pause go only to the base class.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;

/**
 * mediaId is the id of the content that is updated
 */
public class FileUpdateTransaction extends Transaction {

    private Bundle mMediaData;
    private final TransactionMap mTrBusyMap;
    private final PowerManager.WakeLock mWakeLock;
    private UploadShareContentsListener mListener;

    public FileUpdateTransaction(Context context, UploadShareContentsListener uploadlisten,
                                 long mediaId, Bundle mediaData, TransactionMap map,
                                 PowerManager.WakeLock wl) {

        super(context, mediaId);

        mMediaData = mediaData;
        mTrBusyMap = map;
        mWakeLock = wl;
        mListener = uploadlisten;
    }

    @Override
    public void cancel(int tokenId) {

        super.cancel(tokenId);
    }

    @Override
    public void pause(int tokenId) {

        super.pause(tokenId);
    }

    @Override
    public void start() {

        super.start();

        long mediaId = mMediaId;
        // mMediaId is copied to a local before use; each start call creates a separate upload
        // object, and none is kept in a field.
        new UploadTransaction(mContext, mediaId, mListener, mMediaData, mTrBusyMap, mWakeLock, true).start();
    }

}
