/*
 * Runs a ContactSyncAdapter sync pass on an AsyncTask background thread and turns its
 * ContactSyncResponse into a ProfileSyncListener callback on the main thread. Call execute with a
 * Bundle of sync extras; only the first Bundle is used.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.ProfileSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.response.ContactSyncResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;

/**
 * Runs one profile sync pass (ContactSyncAdapter.onPerformSync with the given extras) off the main
 * thread and reports its result code to the listener: 0 as success, anything else as an error.
 */
public class ProfileSyncTask extends AsyncTask<Bundle, Void, ContactSyncResponse> {
    private static final String TAG = ProfileSyncTask.class.getSimpleName();

    private final Context mContext;
    private final ProfileSyncListener mProfileSyncListener;

    public ProfileSyncTask(Context context, ProfileSyncListener profileSyncListener) {
        mContext = context;
        mProfileSyncListener = profileSyncListener;
    }

    @Override
    protected ContactSyncResponse doInBackground(Bundle... bundles) {
        // Only bundles[0] is read, so an execute call with no Bundle throws
        // ArrayIndexOutOfBoundsException here.
        return new ContactSyncAdapter(mContext).onPerformSync(bundles[0]);
    }

    @Override
    protected void onPostExecute(ContactSyncResponse response) {
        // The result is logged even when no listener is set.
        CLog.i("profile sync result : " + response.getResultCode() + " " + response.getResultMessage(), TAG);
        if (mProfileSyncListener == null) {
            return;
        }
        // Only code 0 counts as success. Any other code, negative or positive, goes to onError
        // with its message unchanged; for example, code -1 becomes ProfileErrorResponse(-1,
        // message).
        if (response.getResultCode() == 0) {
            mProfileSyncListener.onSuccess(new ProfileBaseResponse());
        } else {
            mProfileSyncListener.onError(new ProfileErrorResponse(response.getResultCode(), response.getResultMessage()));
        }
    }
}
