/*
 * Static helpers for the native block list and for choosing where a number's block status comes
 * from. Add and delete send the number, stripped of separators, to a phone settings provider
 * through ContentResolver.call. A shared preference flag records whether native blocking is in
 * use. getNumberBlockStatus2 reads that flag to ask either the platform blocked-number store or
 * NameIdHelper.
 */
package com.galvanor.nameid;

import android.content.Context;
import android.net.Uri;
import android.provider.BlockedNumberContract;
import android.telephony.PhoneNumberUtils;

import com.android.incallui.InCallApp;
import com.android.incallui.Log;

public class CallProtectUtils {

    private static final String TAG = CallProtectUtils.class.getSimpleName();

    public static void addNativeBlockNumber(String number) {
        // stripSeparators keeps only dialable characters, so "(555) 123-4567" becomes
        // "5551234567".
        String firmenNumber = PhoneNumberUtils.stripSeparators(number);
        Log.d(TAG, "addNativeBlockNumber : " + firmenNumber);
        // The provider method name selects the action, and the number goes as the string argument
        // with no extras.
        InCallApp.getInstance().getContentResolver().call(
                Uri.parse("content://com.android.phone.callsettings"),
                "blocking_provider_number", firmenNumber, null);
    }

    /**
     * commit writes synchronously, so a read that follows sees the new value.
     */
    public static void setUsingNativeBlock(boolean value) {
        Log.d(TAG, "setIsUsingNativeBlock(), value = " + value);
        InCallApp.getInstance()
                .getSharedPreferences("call_protect_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_using_native_block", value).commit();
    }

    /**
     * Defaults to false when the flag was never stored, which sends status checks to the network
     * path.
     */
    public static boolean isUsingNativeBlock2() {
        boolean isUsingNativeBlock = InCallApp.getInstance()
                .getSharedPreferences("call_protect_pref", Context.MODE_PRIVATE)
                .getBoolean("is_using_native_block", false);
        Log.d(TAG, "isUsingNativeBlock(), value = " + isUsingNativeBlock);
        return isUsingNativeBlock;
    }

    public static void deleteNativeBlockNumber(String number) {
        // Uses the same normalisation as addNativeBlockNumber, so the provider receives the same
        // digits it got on add.
        String firmenNumber = PhoneNumberUtils.stripSeparators(number);
        Log.d(TAG, "deleteNativeBlockNumber : " + firmenNumber);
        InCallApp.getInstance().getContentResolver().call(
                Uri.parse("content://com.android.phone.callsettings"),
                "unblocking_provider_number", firmenNumber, null);

    }

    public static boolean getNumberBlockStatus2(String number) {
        boolean blockStatus;
        // For example, with the flag true and the number in the platform store the result is true;
        // with the flag false the answer comes entirely from NameIdHelper.
        if (isUsingNativeBlock2()) {
            blockStatus = isBlockedByProvider(number);
        } else {
            blockStatus = getNetworkBlockStatus(number);
        }
        Log.d(TAG, "getNumberBlockStatus(), blockStatus = " + blockStatus);
        return blockStatus;
    }

    /**
     * Returns false when the current user may not block numbers, or when the check throws
     * IllegalArgumentException.
     */
    private static boolean isBlockedByProvider(String number) {
        try {
            if (BlockedNumberContract.canCurrentUserBlockNumbers(InCallApp.getInstance())) {
                return BlockedNumberContract.isBlocked(InCallApp.getInstance(), number);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException ");
        }
        return false;
    }

    private static boolean getNetworkBlockStatus(String number) {
        Log.d(TAG, "getCallProtectNetworkBlockStatus(), number = " + number);
        // The comparison ignores case, so "blocked" and "BLOCKED" both count as blocked; any other
        // status gives false.
        return NameIdHelper.getBlockStatus2(number).equalsIgnoreCase("BLOCKED") ? true : false;
    }
}
