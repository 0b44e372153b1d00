/*
 * Runs a ContactSingleSyncAdapter pass on an AsyncTask background thread and reports its
 * ContactSyncResponse to a ContactSyncListener on the main thread. The DownloadImageListener goes
 * to the adapter's constructor. The sync listener is set on the adapter before the pass and is
 * also called here with the final result.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.ContactSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.DownloadImageListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.response.ContactSyncResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;

/**
 * Runs one contact sync pass off the main thread with the sync extras given to execute, and
 * reports its result code to the listener: 0 as success, anything else as an error.
 */
public class SyncTask extends AsyncTask<Bundle, Void, ContactSyncResponse> {
    private static final String TAG = SyncTask.class.getSimpleName();

    private final Context mContext;
    /**
     * Used twice: handed to the adapter in doInBackground, and called in onPostExecute with
     * success or error.
     */
    private final ContactSyncListener mContactSyncListener;
    private final DownloadImageListener mDownloadImageListener;

    public SyncTask(Context context, ContactSyncListener contactSyncListener,
            DownloadImageListener downloadImageListener) {
        mContext = context;
        mContactSyncListener = contactSyncListener;
        mDownloadImageListener = downloadImageListener;
    }

    @Override
    protected ContactSyncResponse doInBackground(Bundle... bundles) {
        ContactSingleSyncAdapter adapter = new ContactSingleSyncAdapter(mContext, mDownloadImageListener);
        // The listener is set before onPerformSync, so the adapter already holds it when the pass
        // starts.
        adapter.setSyncListener(mContactSyncListener);
        // Only bundles[0] is read; an execute call without a Bundle throws
        // ArrayIndexOutOfBoundsException.
        return adapter.onPerformSync(bundles[0]);
    }

    @Override
    protected void onPostExecute(ContactSyncResponse response) {
        // The result is logged before the null-listener check, so it is logged even when no
        // listener is set.
        CLog.i("sync result : " + response.getResultCode() + " " + response.getResultMessage(), TAG);
        if (mContactSyncListener == null) {
            return;
        }
        // Only code 0 is success. Every other code reaches onError with the adapter's message; for
        // example, code 5 becomes ProfileErrorResponse(5, message).
        if (response.getResultCode() == 0) {
            mContactSyncListener.onSuccess(new ProfileBaseResponse());
        } else {
            mContactSyncListener.onError(new ProfileErrorResponse(response.getResultCode(), response.getResultMessage()));
        }
    }
}
