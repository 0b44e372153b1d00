/*
 * Starts a file share by handing all work to an UploadTransaction built in the constructor. The
 * upload gets the same context, media id, listener, media data, busy map and wake lock, plus a
 * true flag. start, cancel and pause forward the call, with its token, unchanged to that single
 * upload object.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;

public class FileShareTransaction extends Transaction {

    private final Bundle mMediaData;
    private UploadShareContentsListener mListener;

    /**
     * Created once in the constructor; every forwarded call reaches this same instance.
     */
    private Transaction upload = null;

    private final static String TAG = FileShareTransaction.class.getSimpleName();
    /**
     * @param mediaId id of the media
     * @param map resource busy map
     * @param wl wake-lock
     */
    public FileShareTransaction(Context context, long mediaId,
                                UploadShareContentsListener listener,
                                Bundle mediaData,
                                TransactionMap map,
                                PowerManager.WakeLock wl) {

        super(context, mediaId);

        // mContext is assigned here so the upload built next gets the same context.
        mContext = context;
        mListener = listener;
        mMediaData = mediaData;

        upload = new UploadTransaction(mContext, mediaId, mListener, mediaData, map, wl, true);

    }

    @Override
    public void cancel(int tokenId) {

        upload.cancel(tokenId);
    }

    @Override
    public void pause(int tokenId) {

        upload.pause(tokenId);
    }

    @Override
    public void start() {

        upload.start();
    }

}
