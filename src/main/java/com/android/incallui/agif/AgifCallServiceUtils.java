/*
 * Gathers static helpers that decide whether the animated call-sticker feature may appear during a
 * call and keep its usage records. Two gate checks walk an ordered chain of device, mode and call
 * conditions, where the first failing condition fixes a numeric cause that is only logged.
 * Counters and the update-popup throttle live in the app's default SharedPreferences and are read
 * back by matching getters. Per-number sent counts are kept through a content provider:
 * insertStickerSentLog checks for an existing row, then updates or inserts it. A
 * network-permission dialog records consent in a system setting and starts server sync.
 */
package com.android.incallui.agif;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.icu.util.Calendar;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;

import com.android.incallui.AgifPresenter;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.coreapps.CoreAppsManager;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.MultiCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SpamCallUtils;

import java.util.Date;

public class AgifCallServiceUtils {
    private static final String TAG = "AgifCallServiceUtils";

    public static final int BUBBLE_TIP_LIMITED_COUNT = 10;
    public static final int BUBBLE_TIP_MAX_COUNT = 3;
    public static final int INCOMING_AGIF_LIMITED_COUNT = 10;
    public static final int INCOMING_AGIF_MAX_COUNT = 3;

    /**
     * Measured in whole days, as returned by getCalculatedDate; together with the count below it
     * throttles the update popup to at most four showings, each at least seven days after the
     * previous one.
     */
    private static final long POPUP_SHOW_INTERVAL = 7;
    private static final int POPUP_SHOW_MAX_COUNT = 4;

    private static final String INCOMING_AGIF_CALL_COUNT = "incoming_agif_call_count";
    private static final String OUTGOING_AGIF_CALL_COUNT = "outgoing_agif_call_count";

    // Received network permission allowed or not.
    private static final String NETWORK_PERMISSION_STATUS = "network_permission_status";
    private static final String LAST_UPDATE_POPUP_DATE = "last_update_popup_date";
    private static final String LAST_UPDATE_POPUP_COUNT = "last_update_popup_count";
    private static final String SAMSUNG_APPS_PACKAGE_NAME = "com.sec.android.app.samsungapps";

    /**
     * Returns an empty string when there is no package manager or no application info for the
     * package, so callers can format it into a message without a null check.
     */
    private static String getAppName(Context context, String packageName) {
        String appName = "";
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && PackageHelpers.getAppInfo(packageManager, packageName) != null) {
            appName = packageManager.getApplicationLabel(
                    PackageHelpers.getAppInfo(packageManager, packageName)).toString();
        }
        return appName;
    }

    /**
     * Counts whole days from lastDate to now by integer division of the millisecond difference, so
     * partial days are dropped. For example, 36 hours is 129,600,000 ms, then 129,600 s, and
     * 129,600 / 86,400 gives 1. A lastDate of 0 yields a very large count, and a future date
     * yields zero or a negative value.
     */
    public static long getCalculatedDate(long lastDate) {
        Calendar lastCalendar = Calendar.getInstance();
        Calendar todayCalendar = Calendar.getInstance();
        lastCalendar.setTimeInMillis(lastDate);
        long diffTime = todayCalendar.getTimeInMillis() - lastCalendar.getTimeInMillis();
        long diffDays = diffTime / 1000 / (24 * 60 * 60);
        Log.d(TAG, "getCalculatedDate() = " + diffDays);
        return diffDays;
    }

    /**
     * Returns 0 when the key was never written. The getInt default is never used because key
     * presence is checked first, so the first value a caller sees after setIncomingAgifCount is 1.
     */
    public static int getIncomingAgifCount() {
        SharedPreferences shardPrefs =
                PreferenceManager.getDefaultSharedPreferences(
                        InCallApp.getInstance().getApplicationContext());
        int count = 0;
        if (!shardPrefs.contains(INCOMING_AGIF_CALL_COUNT)) {
            Log.i(TAG, "The agif key does not contained in sharedPreferences.");
        } else {
            count = shardPrefs.getInt(INCOMING_AGIF_CALL_COUNT, INCOMING_AGIF_MAX_COUNT);
            Log.i(TAG, "getIncomingAgifCount() count = " + count);
        }
        return count;
    }

    /**
     * Mirrors getIncomingAgifCount for the outgoing counter: 0 when absent, otherwise the stored
     * value. Here too the getInt default cannot apply because the key's presence is checked first.
     */
    public static int getOutgoingAgifCallCount() {
        SharedPreferences shardPrefs =
                PreferenceManager.getDefaultSharedPreferences(
                        InCallApp.getInstance().getApplicationContext());
        int count = 0;
        if (!shardPrefs.contains(OUTGOING_AGIF_CALL_COUNT)) {
            Log.i(TAG, "The agif key does not contained in sharedPreferences.");
        } else {
            count = shardPrefs.getInt(OUTGOING_AGIF_CALL_COUNT, INCOMING_AGIF_MAX_COUNT);
            Log.i(TAG, "getOutgoingAgifCallCount() count = " + count);
        }
        return count;
    }

    /**
     * Reads sent_count only from the first row matching the number. It returns 0 when the cursor
     * is null, has no rows, or when any exception is thrown during the query or read.
     */
    public static int getSentCountFromStickerLog(Context context, String phoneNumber) {
        int sendcount = 0;
        Cursor logCursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String selection = "(number=?)";
            String[] params = new String[] {
                phoneNumber
            };
            logCursor = cr.query(AgifConstant.Uris.CONTENT_URI_STICKER_LOG,
                    null, selection, params, null);
            // moveToNext positions a fresh cursor on its first row, so this both checks for a
            // match and prepares the read.
            if (logCursor != null && logCursor.moveToNext()) {
                sendcount = logCursor
                        .getInt(logCursor
                                .getColumnIndex("sent_count"));
                Log.d(TAG, "getSentCountFromStickerLog, sentCount = " + sendcount);
            }
        } catch (Exception e) {
            Log.d(TAG, "getSentCountFromStickerLog, query error." + e);
            e.printStackTrace();
        } finally {
            if (logCursor != null) {
                logCursor.close();
            }
        }
        return sendcount;
    }

    /**
     * Current wall-clock time in epoch milliseconds, not midnight, so day differences computed
     * later depend on the time of day as well.
     */
    private static long getTodayDate() {
        Calendar calendar = Calendar.getInstance(); 
        Date todayDate = calendar.getTime();
        Log.d(TAG, "getTodayDate() = " + todayDate.getTime());
        return todayDate.getTime();
    }

    /**
     * Creates a new row with sent_count 1 and last_date now. Only disk I/O failures are caught and
     * logged; any other exception reaches the caller.
     */
    public static void insertStickerLog(Context context, String phoneNumber) {
        Log.d(TAG, "insertStickerLog = " + phoneNumber);
        ContentValues values = new ContentValues();
        ContentResolver cr = context.getContentResolver();
        values.put("number", phoneNumber);
        values.put("sent_count", 1);
        values.put("last_date", getTodayDate());
        try {
            Uri result = cr.insert(AgifConstant.Uris.CONTENT_URI_STICKER_LOG, values);
            Log.d(TAG, "insertStickerLog uri = " + result);
        } catch (SQLiteDiskIOException e) {
            Log.d(TAG, "insertStickerLog e = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Strips separators from the displayed call's number so that existence checks, updates and
     * inserts all use the same stored form of the number. The existence check decides between
     * incrementing an existing row and creating the first one.
     */
    public static void insertStickerSentLog(Context context) {
        Log.d(TAG, "insertStickerSentLog()");
        String phoneNumber =
                PhoneNumberUtils.stripSeparators(NameNumberUtils.getPhoneNumber());
        if (isAlreadyStickerLog(context, phoneNumber)) {
            updateStickerLog(context, phoneNumber);
        } else {
            insertStickerLog(context, phoneNumber);
        }
    }

    /**
     * True when at least one row matches the number. A null cursor or any query exception gives
     * false, which sends insertStickerSentLog down the insert path.
     */
    public static boolean isAlreadyStickerLog(Context context, String phoneNumber) {
        boolean result = false;
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] param = new String[] {
                phoneNumber
            };
            cursor = cr.query(AgifConstant.Uris.CONTENT_URI_STICKER_LOG, null, "(number=?)",
                    param, null);
            if (cursor != null) {
                result = cursor.getCount() != 0;
            }
        } catch (Exception e) {
            Log.d(TAG, "isAlreadyStickerLog, query error.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Evaluates the call chosen for display, not a call passed in, and returns true only when
     * every check passes and the cover is open. The first condition that matches sets the logged
     * cause: 90 for no call, 91 to 98 in the order shown. Reordering the branches changes which
     * cause is logged, but not the result.
     */
    public static boolean isAvailableAgifCallService(Context context) {
        boolean result = false;
        int cause = 0;
        Call mCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        // Null case - no current call
        if (mCall != null) {
            if (!InCallUIFeature.hasFeature("agif_call_service")) {
                cause = 91;
            } else if (PhoneModeUtils.isEmergencyMode()) {
                cause = 92;
            } else if (UiAdapter.getInstance().isInMultiWindowMode() ||
                    InCallUtils.isMobileKeyboardCovered() ||
                    InCallUtils.isEasyMode()) {
                cause = 93;
            } else if (InCallUIFeature.hasFeature("support_smart_call") &&
                    SmartCallUtil.getSmartCallState(mCall) >= 2) {
                cause = 94;
            } else if (InCallUIFeature.hasFeature("support_spam_call") &&
                    SpamCallUtils.getIsSpam(context)) {
                cause = 95;
            } else if (DesktopModeManager.isDesktopMode()) {
                cause = 96;
            } else if (CallList.getInstance().hasIncomingCall() &&
                    !InCallUIFeature.hasFeature("agif_reject_service")) {
                cause = 97;
            } else if (!AccessoryEventHandler.getInstance().isCoverClosed()) {
                Log.i(TAG, "isAvailableAgifCallService: Available");
                result = true;
            } else {
                cause = 98;
            }
        } else {
            cause = 90;
        }
        if (!result) {
            Log.i(TAG, "isAvailableAgifCallService: Not Available cause-" + cause);
        }
        return result;
    }

    /**
     * Convenience overload that takes the call chosen for display; with no such call, the
     * two-argument form returns false without logging.
     */
    public static boolean needToShowAgifFragment(Context context) {
        return needToShowAgifFragment(context,
                InCallUtils.getCallToDisplay(CallList.getInstance(), null, false));
    }

    /**
     * Runs an ordered chain of vetoes on the given call, each setting a cause code that is logged
     * when the result is false. Cause 0 is used both for the initial value and for a missing
     * calling-service feature. When the earlier checks pass, it delegates to
     * isAvailableAgifCallService, which re-fetches the displayed call on its own. Only then does
     * it apply the conference, answer-memo guidance and bike-mode checks, which give causes 12 to
     * 14.
     */
    public static boolean needToShowAgifFragment(Context context, Call mCall) {
        boolean result = false;
        int cause = 0;
        if (mCall != null) {
            CallList callList = CallList.getInstance();
            if (!InCallUIFeature.hasFeature("agif_calling_service")) {
                cause = 0;
            } else if (!InCallUISystemDB.isShowCallStickersEnabled()) {
                cause = 1;
            } else if (!CoreAppsManager.getInstance().isAgifEnabledWithOpponent(mCall)) {
                cause = 2;
            } else if (UiAdapter.getInstance().isInMultiWindowMode()) {
                cause = 3;
            } else if (CallTypeUtils.hasVideoState(mCall)) {
                cause = 4;
            } else if (mCall.getState() == Call.State.DISCONNECTING ||
                    mCall.getState() == Call.State.DISCONNECTED) {
                cause = 5;
            } else if (CallList.getInstance().hasIncomingCall()) {
                cause = 6;
            } else if ((!Call.State.isDialing(mCall.getState()) &&
                    callList.getLiveCallCounts() > 1) ||
                    MultiCallUtils.needToShowMultiParty()) {
                cause = 7;
            } else if (UiAdapter.getInstance().isShowVZWInfoBanner()) {
                cause = 8;
            } else if (isAvailableAgifCallService(context)) {
                if (callList.isConferenceCall(mCall)) {
                    cause = 12;
                } else if (AnswerMemoUtils.isGuidancePlaying()) {
                    cause = 13;
                } else if (InCallUIFeature.hasFeature("bike_mode") &&
                        BikeModeUtils.isBikeModeOn()) {
                    cause = 14;
                } else {
                    Log.i(TAG, "needToShowAgifFragment: Available");
                    result = true;
                }
            } else {
                cause = 9;
            }
            if (!result) {
                Log.i(TAG, "needToShowAgifFragment: Not Available cause-" + cause);
            }
        }
        return result;
    }

    /**
     * Shows the popup when neither key exists yet. Once either key is present, it shows the popup
     * only if at least 7 days have passed and fewer than 4 showings are recorded. For example,
     * last shown 3 days ago with count 1 gives 3 < 7, so false; 8 days ago with count 2 gives
     * true; count 4 gives false at any age.
     */
    public static boolean needToShowAppUpdateDialog() {
        boolean result = true;
        SharedPreferences shardPrefs =
                PreferenceManager.getDefaultSharedPreferences(
                        InCallApp.getInstance().getApplicationContext());
        if (!shardPrefs.contains(LAST_UPDATE_POPUP_DATE) &&
                !shardPrefs.contains(LAST_UPDATE_POPUP_COUNT)) {
            Log.i(TAG, "The agif keys does not contained in sharedPreferences.");
        } else {
            // If only one key is present, the defaults decide the result: a missing date of 0
            // makes the elapsed days huge, while a missing count defaults to the maximum and
            // blocks the popup.
            long lastDate = shardPrefs.getLong(LAST_UPDATE_POPUP_DATE, 0);
            int count = shardPrefs.getInt(LAST_UPDATE_POPUP_COUNT, POPUP_SHOW_MAX_COUNT);
            long calculatedDate = getCalculatedDate(lastDate);
            Log.i(TAG, "needToShowAppUpdateDialog() calculatedDate = " + calculatedDate +
                    ", count = " + count);
            if (calculatedDate < POPUP_SHOW_INTERVAL || count >= POPUP_SHOW_MAX_COUNT) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Removes both throttle keys, so the next needToShowAppUpdateDialog call returns true again.
     * apply writes asynchronously.
     */
    public static void resetAppUpdateDialogInfo() {
        Log.i(TAG, "resetAppUpdateDialogInfo()");
        SharedPreferences.Editor edit =
                PreferenceManager.getDefaultSharedPreferences(
                        InCallApp.getInstance().getApplicationContext()).edit();

        edit.remove(LAST_UPDATE_POPUP_DATE);
        edit.remove(LAST_UPDATE_POPUP_COUNT);
        edit.apply();
    }

    /**
     * Records a showing: it stamps the current time and increments the count from 0. After four
     * calls, needToShowAppUpdateDialog stays false until resetAppUpdateDialogInfo clears the keys.
     */
    public static void setAppUpdateDialogInfo() {
        SharedPreferences shardPrefs =
                PreferenceManager.getDefaultSharedPreferences(
                        InCallApp.getInstance().getApplicationContext());
        SharedPreferences.Editor edit = shardPrefs.edit();
        long todayDate = getTodayDate();
        int count = shardPrefs.getInt(LAST_UPDATE_POPUP_COUNT, 0) + 1;
        Log.i(TAG, "setAppUpdateDialogInfo() todayDate = " + todayDate + ", count = " + count);
        edit.putLong(LAST_UPDATE_POPUP_DATE, todayDate);
        edit.putInt(LAST_UPDATE_POPUP_COUNT, count);
        edit.apply();
    }

    /**
     * Increments from 0 when the key is absent, so the first call stores 1. The read and the write
     * are separate steps, and apply commits asynchronously.
     */
    public static void setIncomingAgifCount() {
        SharedPreferences shardPrefs =
                PreferenceManager.getDefaultSharedPreferences(
                        InCallApp.getInstance().getApplicationContext());
        SharedPreferences.Editor edit = shardPrefs.edit();
        int count = shardPrefs.getInt(INCOMING_AGIF_CALL_COUNT, 0) + 1;
        Log.i(TAG, "setIncomingAgifCount() count = " + count);
        edit.putInt(INCOMING_AGIF_CALL_COUNT, count);
        edit.apply();
    }

    /**
     * Same increment pattern as setIncomingAgifCount, applied to the outgoing counter.
     */
    public static void setOutgoingAgifCallCount() {
        SharedPreferences shardPrefs =
                PreferenceManager.getDefaultSharedPreferences(
                        InCallApp.getInstance().getApplicationContext());
        SharedPreferences.Editor edit = shardPrefs.edit();
        int count = shardPrefs.getInt(OUTGOING_AGIF_CALL_COUNT, 0) + 1;
        Log.i(TAG, "setOutgoingAgifCallCount() count = " + count);
        edit.putInt(OUTGOING_AGIF_CALL_COUNT, count);
        edit.apply();
    }

    /**
     * Builds the dialog but does not show it, so the caller can show or configure it;
     * showNetworkConnectionAllowDialog does both in one step. The message embeds the app label
     * from getAppName, which may be empty.
     */
    public static AlertDialog getNetworkConnectionAllowDialog(Context context) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.network_connection_allow_title);
        builder.setMessage(context.getString(R.string.network_connection_allow_msg,
                getAppName(context, AgifConstant.INCALLUI_PACKAGE_NAME)));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            // The listener's dialog parameter shadows the outer local and is the one dismissed
            // here.
            public void onClick(DialogInterface dialog, int which) {
                // Accepting stores the permission flag as 1 and then starts the server sync. The
                // recommend page is opened only when an in-call activity and a sticker UI
                // currently exist.
                InCallUISystemDB.setSettingDB("agif_network_permission_status", 1);
                AgifLoader.getInstance().startSyncServer();
                if (UiAdapter.getInstance() != null &&
                        UiAdapter.getInstance().getInCallActivity() != null) {
                    AgifPresenter.AgifUi agifUi = UiAdapter.getInstance().getAgifUi();
                    if (agifUi != null) {
                        agifUi.showRecommendPage(true);
                    }
                }
                dialog.dismiss();
            }
        });
        // Cancel only dismisses, leaving the permission setting unchanged.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        return dialog;
    }

    public static void showNetworkConnectionAllowDialog(Context context) {
        getNetworkConnectionAllowDialog(context).show();
    }

    /**
     * Increments the stored count by reading it first. If no row exists, the read yields 0, so the
     * value written would be 1, but update changes only rows that already match the number. It
     * also refreshes last_date to the current time.
     */
    public static void updateStickerLog(Context context, String phoneNumber) {
        Log.d(TAG, "updateStickerLog = " + phoneNumber);
        int sentCount = getSentCountFromStickerLog(context, phoneNumber) + 1;
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("sent_count", sentCount);
        values.put("last_date", getTodayDate());
        cr.update(AgifConstant.Uris.CONTENT_URI_STICKER_LOG, values, "number=?",
                new String[] { phoneNumber });
    }
}
