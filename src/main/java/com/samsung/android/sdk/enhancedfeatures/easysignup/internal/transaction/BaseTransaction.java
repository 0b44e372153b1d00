/*
 * Shared base of the account transactions. It checks that a usable account is stored for an IMSI
 * and turns error codes into EnhancedAccountErrorResponse callbacks. As an SsfListener, a subclass
 * passes itself to the account managers and handles the reply in onResponse. notifyError has an
 * overload for each listener type, since these listeners share no common interface. The
 * code-taking overloads build an error with a null message and skip a null listener; a second
 * AuthInfo overload forwards a ready response instead.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccount2FAAuthConfirmListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccount2FARequestListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountActivateUserListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAppInfoListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAuthInfoListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountMessageListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountNoticeListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountPreviousDeviceListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountTNCCheckListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountUserListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.ssf.SsfListener;

/**
 * Base of the account transactions: each sends its request through the account managers with
 * itself as the SsfListener and reports to the caller's listener.
 */
public abstract class BaseTransaction extends SsfListener {
    private static final String TAG = "BaseTransaction";
    /** checkAuthentication results: no IMSI, no account for the IMSI, no access token. */
    public static final int ERROR_NO_IMSI = 101;
    /**
     * These codes sit apart from 0, the value checkAuthentication returns when every check passes.
     */
    public static final int ERROR_NOT_REGISTERED = 102;
    public static final int ERROR_NO_ACCESS_TOKEN = 103;

    /**
     * Kept for subclasses; nothing in this class reads it.
     */
    protected Context mContext;

    public BaseTransaction(Context context) {
        mContext = context;
    }

    /**
     * 0 when an account with an access token is stored for imsi, else the error code.
     */
    protected int checkAuthentication(String imsi) {
        // The checks run in order and stop at the first failure, so a null or empty IMSI gives 101
        // before the database is read.
        if (TextUtils.isEmpty(imsi)) {
            return ERROR_NO_IMSI;
        }
        // An account counts as registered only when a non-empty duid is stored for the IMSI.
        if (TextUtils.isEmpty(AccountDBMgr.getDuid(imsi))) {
            return ERROR_NOT_REGISTERED;
        }
        // This is reached only when a duid is present, so 103 means registered but without a
        // token. For example, a stored duid with an empty token gives 103.
        if (TextUtils.isEmpty(AccountDBMgr.getAccessToken(imsi))) {
            return ERROR_NO_ACCESS_TOKEN;
        }
        return 0;
    }

    /**
     * Every code-only error gets a null message, and the code is logged before the response is
     * built.
     */
    private static EnhancedAccountErrorResponse error(int errorCode) {
        ELog.i("notifyError " + errorCode, TAG);
        return new EnhancedAccountErrorResponse(errorCode, null);
    }

    /**
     * Skips a null listener, so a subclass can pass its listener field without checking it first;
     * the same holds for every overload below.
     */
    protected void notifyError(EnhancedAccountListener listener, int errorCode) {
        if (listener != null) {
            listener.onError(error(errorCode));
        }
    }

    /**
     * Same as the overload above, but for the two-factor request listener: one overload per
     * listener type because the listeners share no supertype.
     */
    protected void notifyError(EnhancedAccount2FARequestListener listener, int errorCode) {
        if (listener != null) {
            listener.onError(error(errorCode));
        }
    }

    protected void notifyError(EnhancedAccount2FAAuthConfirmListener listener, int errorCode) {
        if (listener != null) {
            listener.onError(error(errorCode));
        }
    }

    protected void notifyError(EnhancedAccountActivateUserListener listener, int errorCode) {
        if (listener != null) {
            listener.onError(error(errorCode));
        }
    }

    protected void notifyError(EnhancedAccountAppInfoListener listener, int errorCode) {
        if (listener != null) {
            listener.onError(error(errorCode));
        }
    }

    protected void notifyError(EnhancedAccountAuthInfoListener listener, int errorCode) {
        if (listener != null) {
            listener.onError(error(errorCode));
        }
    }

    protected void notifyError(EnhancedAccountMessageListener listener, int errorCode) {
        if (listener != null) {
            listener.onError(error(errorCode));
        }
    }

    protected void notifyError(EnhancedAccountNoticeListener listener, int errorCode) {
        if (listener != null) {
            listener.onError(error(errorCode));
        }
    }

    protected void notifyError(EnhancedAccountPreviousDeviceListener listener, int errorCode) {
        if (listener != null) {
            listener.onError(error(errorCode));
        }
    }

    protected void notifyError(EnhancedAccountTNCCheckListener listener, int errorCode) {
        if (listener != null) {
            listener.onError(error(errorCode));
        }
    }

    protected void notifyError(EnhancedAccountUserListener listener, int errorCode) {
        if (listener != null) {
            listener.onError(error(errorCode));
        }
    }

    /**
     * Forwards a response built elsewhere without change, so its message can be non-null, unlike
     * the code-only overloads; nothing is logged on this path.
     */
    protected void notifyError(EnhancedAccountAuthInfoListener listener, EnhancedAccountErrorResponse error) {
        if (listener != null) {
            listener.onError(error);
        }
    }
}
