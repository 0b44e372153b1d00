/*
 * Instance wrapper for token expiry, login, GCM ID update and heartbeat start, with no state of
 * its own. Each listener-based method builds an Intent keyed by the current IMSI and hands it to a
 * new transaction object. A SecurityException becomes a posted error with code 104, but only when
 * a listener is given. startHeartBeat instead resets a stored timestamp and starts
 * HeartBeatTransaction as a service.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.ExpireToken;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.LoginTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.UpdateTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;

public class EnhancedAccountManager {
    /**
     * Log tag passed to every SDKLog call in this class.
     */
    private static final String TAG = EnhancedAccountManager.class.getSimpleName();

    public EnhancedAccountManager() {

    }

    /**
     * The "type" extra tells ExpireToken which token to expire. invalidateRefreshAccessToken
     * differs only in sending "refresh_token" instead of "access_token".
     */
    public void invalidateAccessToken(Context context, EnhancedAccountListener listener) {
        try {
            Intent intent = new Intent();
            intent.putExtra("imsi", SimUtil.getIMSI());
            intent.putExtra("type", "access_token");

            ExpireToken expireToken = new ExpireToken(context);
            expireToken.expireToken(intent, listener);
        } catch (SecurityException ex) {
            SDKLog.e("security exception at invalidateAccessToken " + ex.getMessage(), TAG);
            final EnhancedAccountListener accountListener = listener;
            if (accountListener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        accountListener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    /**
     * Sends the same ACTION_LOGIN request as the listener form of
     * EnhancedAccountEx.refreshAccessToken, but takes a raw Context. Unlike that method, it does
     * not catch NullPointerException.
     */
    public void login(Context context, EnhancedAccountListener listener) {
        try {
            Intent requestIntent = new Intent();
            requestIntent.setAction("com.samsung.android.coreapps.easysignup.ACTION_LOGIN");
            requestIntent.putExtra("accessToken", AccountDBMgr.getAccessToken(SimUtil.getIMSI()));

            LoginTransaction loginTransaction = new LoginTransaction(context);
            loginTransaction.login(requestIntent, listener);
        } catch (SecurityException ex) {
            SDKLog.e("security exception at invalidateRefreshAccessToken " + ex.getMessage(), TAG);
            final EnhancedAccountListener accountListener = listener;
            if (accountListener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        accountListener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    public void invalidateRefreshAccessToken(Context context, EnhancedAccountListener listener) {
        try {
            Intent intent = new Intent();
            intent.putExtra("imsi", SimUtil.getIMSI());
            intent.putExtra("type", "refresh_token");

            ExpireToken expireToken = new ExpireToken(context);
            expireToken.expireToken(intent, listener);
        } catch (SecurityException ex) {
            SDKLog.e("security exception at invalidateRefreshAccessToken " + ex.getMessage(), TAG);
            final EnhancedAccountListener accountListener = listener;
            if (accountListener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        accountListener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }

    public void startHeartBeat(Context context) {
        // The last heartbeat time is written as 0 before startService is called, so the service
        // starts with that value already stored.
        EPref.putLong("last_heart_beat_time", 0L);

        // Because this intent names the class explicitly, HeartBeatTransaction must be a Service
        // component that startService can resolve.
        Intent requestIntent = new Intent(context, HeartBeatTransaction.class);
        requestIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.startService(requestIntent);
    }

    /**
     * Sends only the IMSI. UpdateTransaction reports the outcome of the GCM ID update to the
     * listener.
     */
    public void updateGcmId(Context context, EnhancedAccountListener listener) {
        try {
            Intent intent = new Intent();
            intent.putExtra("imsi", SimUtil.getIMSI());

            UpdateTransaction updateTransaction = new UpdateTransaction(context);
            updateTransaction.update(intent, listener);
        } catch (SecurityException ex) {
            SDKLog.e("security exception at invalidateRefreshAccessToken " + ex.getMessage(), TAG);
            final EnhancedAccountListener accountListener = listener;
            if (accountListener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        accountListener.onError(new EnhancedAccountErrorResponse(104, null));
                    }
                });
            }
        }
    }
}
