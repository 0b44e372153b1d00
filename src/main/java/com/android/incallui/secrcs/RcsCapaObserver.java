/*
 * Two content observers that watch an RCS service provider for one phone number. The outer
 * observer watches the SIP URI for that number, and an inner anonymous observer watches the
 * provider's own-service URI. Both send every change to updateUI. registerSelfAsObserver and
 * unregisterSelfAsObseverAndCloseCursor share the mRegistered flag, which keeps either call from
 * repeating its work.
 */
package com.android.incallui.secrcs;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

public class RcsCapaObserver extends ContentObserver {

    private static final String LOG_TAG = RcsCapaObserver.class.getSimpleName();

    private boolean mIsOwnFtCapable = false;
    /**
     * True from the first registerSelfAsObserver call until the next unregister. It guards both
     * observers together.
     */
    private boolean mRegistered;
    private ContentObserver mRcsServiceOwnObserver;
    private Context mContext;
    private String number;


    public RcsCapaObserver(Handler handle, Context context, String num) {

        super(handle);
        Log.v(LOG_TAG, "RcsCapaObserver()::");
        mRegistered = false;
        this.mContext = context;
        this.number = num;

        // Handler() with no arguments binds to the constructing thread's Looper, so this
        // constructor must run on a thread that has one, such as the main thread.
        mRcsServiceOwnObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {

                Log.d(LOG_TAG, "RcsCapaObserver::onChange");
                updateUI();

            }
        };
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.d(LOG_TAG, "RcsCapaObserver::onChange()");
        if (!selfChange) {
            Log.d(LOG_TAG, "RcsCapaObserver::calling update option menu");
        }
        // updateUI runs whether or not the change came from this observer. selfChange only decides
        // the extra log line.
        updateUI();
        super.onChange(selfChange);
        return;
    }

    public void registerSelfAsObserver(ContentResolver contentResolver) {
        Log.d(LOG_TAG, "RcsCapaObserver::registerSelfAsObserver()");
        if (mRegistered) {
            return;
        } else {
            // The flag is set before the number check. With an empty or null number, nothing is
            // registered, yet later calls still return early until unregister clears the flag.
            mRegistered = true;
            String num = this.number;
            if (!TextUtils.isEmpty(num)) {
                // The number becomes an extra path segment, so 5551234 watches SIP_URI/5551234.
                // Passing true also reports changes under that path.
                contentResolver.registerContentObserver(RcsTransferConstants.SIP_URI.buildUpon()
                                .appendPath(num)
                                .build(), true, this);

                contentResolver.registerContentObserver(RcsTransferConstants.SERVICE_OWN_URI,
                        true, mRcsServiceOwnObserver);
                return;
            } else {
                return;
            }
        }
    }

    public void unregisterSelfAsObseverAndCloseCursor() {
        Log.d(LOG_TAG, "RcsCapaObserver::unregisterSelfAsObseverAndCloseCursor()");
        if (mRegistered) {
            mRegistered = false;
            // Unregistering goes through the context's resolver, not the one that was passed to
            // registerSelfAsObserver.
            ContentResolver contentResolver = mContext.getContentResolver();
            contentResolver.unregisterContentObserver(this);
            contentResolver.unregisterContentObserver(mRcsServiceOwnObserver);
            return;
        }
        return;
    }

    /**
     * Shared endpoint for changes on both watched URIs.
     */
    public void updateUI() {
        Log.d(LOG_TAG, "RcsCapaObserver::updateUI");
        return;
    }
}
