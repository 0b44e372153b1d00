/*
 * Keeps one application context and three database handlers in static fields. Each getter opens
 * its handler from the stored context on first call and then returns that same instance. init must
 * therefore run before the first getter, for example before RShare.Address.getAddress is called.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQuotaDbHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RSettingDbHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RShareDbHandler;

public class RShareApplication {
    public static final String RQUOTA_AUTHORITY = "com.samsung.android.coreapps.rshare.quota";
    public static final String RSETTING_AUTHORITY = "com.samsung.android.coreapps.rshare.setting";
    /**
     * Both constants hold the same text as RShare.AUTHORITY.
     */
    public static final String RSHARE_AUTHORITY = "com.samsung.android.coreapps.rshare";
    public static final String RSHAREPROVIDER_AUTHORITY = "com.samsung.android.coreapps.rshare";
    private static Context mContext;
    private static RQuotaDbHandler mQuotaDbHandler;
    private static RSettingDbHandler mSettingDbHandler;
    private static RShareDbHandler mShareDbHandler;

    public static Context getContext() {
        return mContext;
    }

    public static RQuotaDbHandler getRQuotaDbHandler() {
        if (mQuotaDbHandler == null) {
            mQuotaDbHandler = RQuotaDbHandler.open(mContext);
        }
        return mQuotaDbHandler;
    }

    public static RSettingDbHandler getRSettingDbHandler() {
        if (mSettingDbHandler == null) {
            mSettingDbHandler = RSettingDbHandler.open(mContext);
        }
        return mSettingDbHandler;
    }

    public static RShareDbHandler getRShareDbHandler() {
        if (mShareDbHandler == null) {
            mShareDbHandler = RShareDbHandler.open(mContext);
        }
        return mShareDbHandler;
    }

    /**
     * Only stores the context. A handler already opened keeps the context it was opened with, even
     * if init is called again later.
     */
    public static void init(Context ctx) {
        mContext = ctx;
    }
}
