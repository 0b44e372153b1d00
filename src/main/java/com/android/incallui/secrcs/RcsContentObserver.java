/*
 * Refreshes the in-call buttons whenever the RCS in-call service table changes. The observer
 * registers once on INCALL_SERVICE_PRVIDER_URI, including descendant URIs. On each change it asks
 * the current CallButtonPresenter to run its resume path. The mRegistered flag makes repeated
 * register and unregister calls harmless.
 */
package com.android.incallui.secrcs;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.android.incallui.CallButtonPresenter;
import com.android.incallui.Log;
import com.android.incallui.UiAdapter;

public class RcsContentObserver extends ContentObserver {

    private static final String LOG_TAG = RcsContentObserver.class.getSimpleName();

    private boolean mRegistered;
    private Context mContext;

    public RcsContentObserver(Handler h, Context context) {
        super(h);
        Log.v(LOG_TAG, "RcsContentObserver()");
        mRegistered = false;
        this.mContext = context;
    }

    /**
     * Reuses onUiResume as the refresh for the buttons. If UiAdapter has no presenter yet, the
     * change is skipped with no retry.
     */
    public void onChange(boolean selfChange) {
        Log.d(LOG_TAG, "RcsContentObserver::onChange()");
        if (!selfChange) {
            Log.d(LOG_TAG, "calling update on buttons");
        }
        CallButtonPresenter callButtonPresenter = UiAdapter.getInstance().getCallButtonPresenter();
        if (callButtonPresenter != null) {
            callButtonPresenter.onUiResume();
        }
        Log.d(LOG_TAG, "RcsContentObserver: calling update option menu");
        super.onChange(selfChange);
        return;
    }

    public void registerSelfAsObserver(ContentResolver contentResolver) {
        Log.d(LOG_TAG, "RcsContentObserver::registerSelfAsObserver()jdoe");
        // A second call while registered does nothing, so the observer is never added twice.
        if (!mRegistered) {
            mRegistered = true;
            contentResolver.registerContentObserver(RcsTransferConstants.INCALL_SERVICE_PRVIDER_URI,
                    true, this);
            return;
        }
    }

    public void unregisterSelfAsObseverAndCloseCursor() {
        Log.d(LOG_TAG, "RcsContentObserver::unregisterSelfAsObseverAndCloseCursor()jdoe");
        if (mRegistered) {
            mRegistered = false;
            // Uses the context's resolver for removal, not the one that was passed at
            // registration.
            ContentResolver contentResolver = mContext.getContentResolver();
            contentResolver.unregisterContentObserver(this);
        }
    }
}
