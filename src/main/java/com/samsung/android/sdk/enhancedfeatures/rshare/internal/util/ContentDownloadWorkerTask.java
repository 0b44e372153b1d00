/*
 * Runs on an AsyncTask background thread and checks the shared TransactionMap for the request
 * token. A busy token is reported through onError; otherwise it builds a DownloadTransaction,
 * registers it under the token and starts it. The map, wake lock and listener are passed on to the
 * transaction.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.DownloadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.DownloadTransaction;

/**
 * Starts the download of a request off the caller's thread. The request token is the transaction
 * id, so a second download with the same token is refused while the first runs.
 */
public class ContentDownloadWorkerTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = ContentDownloadWorkerTask.class.getSimpleName();

    private final Context mContext;
    private final PowerManager.WakeLock mWakeLock;
    private final TransactionMap mTrBusyMap;
    private final DownloadContentsRequest mRequest;
    private final DownloadContentsListener mListener;

    public ContentDownloadWorkerTask(Context context, PowerManager.WakeLock wakeLock, TransactionMap busyMap,
            DownloadContentsRequest request, DownloadContentsListener listener) {
        mContext = context;
        mWakeLock = wakeLock;
        mTrBusyMap = busyMap;
        mRequest = request;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final long id = mRequest.getRequestToken();
        // A token already in the map means another transaction holds that id; this request is
        // turned down without touching the running one.
        if (mTrBusyMap.containsKey(id)) {
            RLog.i("transaction already started = " + id, TAG);
            // Error code -9, with the request token set so the caller can match the failure to its
            // request.
            final EnhancedShareErrorResponse error = Utils.getError(-9, "transaction already started");
            error.setRequestToken(id);
            // The listener is called from a Runnable handed to CommonApplication.post, not
            // directly on this background thread.
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(error);
                }
            });
            return null;
        }
        DownloadTransaction transaction = new DownloadTransaction(mContext, mRequest, id, mListener,
                mRequest.getUserData(), mTrBusyMap, mWakeLock);
        // Registered before start(), so a repeated request with the same token that arrives while
        // this one runs takes the branch above.
        mTrBusyMap.add(id, transaction);
        transaction.start();
        return null;
    }
}
