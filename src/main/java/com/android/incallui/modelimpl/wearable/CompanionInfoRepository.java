/*
 * Answers two questions about the paired companion device by reading values through CompanionInfo
 * with the app's ContentResolver: whether its vendor string matches the constant vendor name,
 * ignoring case, and which SDK version it reports. Both methods log the value they return.
 */
package com.android.incallui.modelimpl.wearable;

import android.content.ContentResolver;
import android.content.Context;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.wearable.CompanionInfoDataSource;
import com.samsung.android.wcs.extension.provider.CompanionInfo;

public class CompanionInfoRepository implements CompanionInfoDataSource
{
    private static final String TAG = "CompanionInfoRepository";
    private static final String VENDOR_NAME_SAMSUNG = "samsung";
    private final ContentResolver mContentResolver;

    public CompanionInfoRepository(Context context) {
        mContentResolver = context.getContentResolver();
    }

    @Override
    public boolean isSamsungVendor() {
        // Calling equalsIgnoreCase on the constant means a null vendor value yields false instead
        // of throwing, and any letter case matches.
        boolean isSamsungVendor = VENDOR_NAME_SAMSUNG.equalsIgnoreCase(
                CompanionInfo.getString(mContentResolver, "vendor"));
        Logger.dbg(TAG,"isSamsungVendor : " + isSamsungVendor);
        return isSamsungVendor;
    }

    @Override
    public int getSdkVersion() {
        int sdkVersion = CompanionInfo.getInt(mContentResolver, "sdk_version");
        Logger.dbg(TAG,"sdkVersion : " + sdkVersion);
        return sdkVersion;
    }
}
