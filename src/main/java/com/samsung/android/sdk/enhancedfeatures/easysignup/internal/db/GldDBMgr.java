/*
 * Replaces the stored server list. setGldData empties the gld table through EasySignUpDBHelper,
 * then inserts the given ServerInfo entries through EasySignUpDBHandler, and reports whether every
 * insert produced a row id.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.ssf.account.io.ServerInfo;

public class GldDBMgr {
    private static final String TAG = "GldDBMgr";

    public static synchronized boolean setGldData(Context ctx, ServerInfo[] servers) {
        boolean success = false;
        ELog.i("setGldData start", TAG);
        EasySignUpDBHandler handler = EasySignUpDBHandler.getInstance(ctx);
        // Without a handler the gld table is left untouched and false is returned.
        if (handler == null) {
            ELog.e("setGldData. cannot get DBHandler, failed to update server", TAG);
        } else {
            EasySignUpDBHelper.getInstance(ctx).clearTable(EasySignUpDBHelper.Tables.TABLE_GLD);
            success = isValidQueryResult(handler.insertServerInfo(servers));
        }
        return success;
    }

    /**
     * True only for a non-null array with no -1 entry. A null array fails, while an empty array
     * passes because the loop finds nothing to reject.
     */
    private static boolean isValidQueryResult(long[] resultList) {
        boolean result = false;
        if (resultList != null) {
            result = true;
            for (long id : resultList) {
                if (id == -1) {
                    result = false;
                    break;
                }
            }
            ELog.i("query result validation : " + result, TAG);
        }
        return result;
    }
}
