/*
 * Lets the user block or unblock a phone number for calls and, when the messaging app is enabled,
 * for messages. onCreate reads the number and report flag from the intent, finishes at once on a
 * missing or unknown number, strips separators and dismisses an insecure keyguard. Each onResume
 * re-reads both block states from their providers, then either asks for confirmation (report mode)
 * or toggles the state at once with a toast. Call blocks go into the platform blocked-numbers
 * provider, message filters go to the messaging app as broadcasts, and each change is reported
 * through the shared SmartCallManager's sendBlockEvent before the activity finishes.
 */
package com.android.incallui.smartcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.SemStatusBarManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BlockedNumberContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.R;
import com.android.incallui.common.MoreStrings;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.SystemServiceUtils;

public class SmartCallBlockActivity extends Activity {
    private static final String TAG = SmartCallBlockActivity.class.getSimpleName();

    /**
     * Holds the number from the "number" extra with separators stripped in onCreate; every lookup,
     * insert, delete and broadcast below uses this stripped form, so stored and queried entries
     * match.
     */
    private String mBlockNumber = null;
    private Context mContext;
    private SemStatusBarManager mStatusBarManager;
    private SmartCallServiceMgr mSmartService;

    private static final String AUTHORITY = "com.android.phone.callsettings";
    private static final Uri AUTOREJECT_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/reject_num");
    public static final Uri SPAMFILTER_CONTENT_URI = Uri
            .parse("content://mms-sms/spam-filter");
    private static final String AUTOREJECT_NUMBER = "reject_number";
    private static final String SPAMFILTER_NUMBER = "filter";
    private static final String[] PROJECTION_REJECT_NUMBER = new String[] { AUTOREJECT_NUMBER };
    private static final String[] PROJECTION_SPAM_NUMBER = new String[] { SPAMFILTER_NUMBER };
    private static final String AUTOREJECT_CHECKED = "reject_checked";
    private static final String AUTOREJECT_MATCH = "reject_match";
    private final int MATCH_EQUAL = 0;

    private static final int autoreject_maxcount = 100;
    private static final int MAX_LENGTH = 160;

    /**
     * Snapshots taken in each onResume and read by the add and delete helpers to decide whether to
     * act, so they must be current before setBlockNumber or setUnBlockNumber runs.
     */
    private boolean isAlreadyBlockCall;
    private boolean isAlreadyBlockMsg;

    /**
     * Read from the "isReport" extra; true selects the confirmation dialog, false the immediate
     * toggle with a toast.
     */
    private boolean isReport = false;
    /**
     * Cleared in onCreate when the messaging app is disabled; the spam-filter broadcasts are then
     * skipped and the no_message_app strings are shown instead.
     */
    private boolean canMessageBlock = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent leaves mBlockNumber null, which the check below treats like an empty or
        // unknown number.
        if (getIntent() != null) {
            mBlockNumber = getIntent().getStringExtra("number");
            isReport = getIntent().getBooleanExtra("isReport", false);
        }
        Log.d(TAG, "SmartCallBlockActivity");
        // finish() inside onCreate skips onStart and onResume, so the lookups in onResume never
        // run with the null mContext or number this branch leaves behind.
        if (mBlockNumber == null || TextUtils.isEmpty(mBlockNumber)
                || NameNumberUtils.isUnknownNumber(mBlockNumber)) {
            Log.d(TAG, "SmartCallBlockActivity : number is null.");
            finish();
        } else {
            mContext = InCallApp.getInstance().getApplicationContext();

            // Example: "(201) 555-0123" becomes "2015550123".
            mBlockNumber = PhoneNumberUtils.stripSeparators(mBlockNumber);

            dismissKeyguard();

            mSmartService = SmartCallServiceMgr.getInstance();

            // Message blocking needs the messaging app to be enabled
            if (!InCallUIFeature.isApplicationEnabled(InCallUIFeature.getMessagePackageName())) {
                canMessageBlock = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including the early finish from onCreate.
        SmartCallServiceMgr.destorySmartCallManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar service may be absent; collapsing only happens when it is returned.
        mStatusBarManager = (SemStatusBarManager) getSystemService("sem_statusbar");
        if (mStatusBarManager != null) {
            mStatusBarManager.collapsePanels();
        }
        // Both states are re-read on each resume, so a change made elsewhere while this activity
        // was paused is seen before acting.
        isAlreadyBlockCall = SmartCallUtil.checkAlreadyCallBlocked(mContext, mBlockNumber);
        isAlreadyBlockMsg = checkAlreadyMessageBlocked();
        // Report mode with the call already blocked has nothing to confirm and just finishes;
        // report mode otherwise asks first; without the flag the block state toggles right away.
        if(isReport && isAlreadyBlockCall) {
            finish();
        } else if (isReport) {
            showSmartCallBlockDialog();
        } else {
            showSmartCallBlockToast();
        }
    }

    /**
     * Blocks messages (when the app allows) then calls, and finishes; each helper skips its
     * channel if that channel is already blocked.
     */
    private void setBlockNumber() {
        if (canMessageBlock) {
            addSpamFilterNumber();
        }
        addAutoRejectNumber();
        finish();
    }

    /**
     * Each delete helper runs only for a channel that is currently blocked, then the activity
     * finishes.
     */
    private void setUnBlockNumber() {
        if (canMessageBlock) {
            deleteSpamFilterNumber();
        }
        deleteAutoRejectNumber();
        finish();
    }

    private void showSmartCallBlockToast() {
        int resId;

        // The call state alone picks the direction: with the call blocked but messages not
        // filtered, the unblock toast shows and the message delete is skipped because
        // isAlreadyBlockMsg is false.
        if (isAlreadyBlockCall) {
            if (!canMessageBlock) {
                resId = R.string.smart_call_unblock_dialog_message_no_message_app;
            } else {
                resId = R.string.smart_call_unblock_dialog_message;
            }
            InCallUtils.displayToast(resId);
            setUnBlockNumber();
        } else {
            if (!canMessageBlock) {
                resId = R.string.smart_call_block_dialog_message_no_message_app;
            } else {
                resId = R.string.smart_call_block_dialog_message;
            }
            InCallUtils.displayToast(resId);
            setBlockNumber();
        }
    }

    /**
     * Every way out of the dialog (OK, Cancel, back key, dismissal) reaches finish(); only OK
     * blocks first.
     */
    private void showSmartCallBlockDialog() {
        int resId;
        if (!canMessageBlock) {
            resId = R.string.smart_call_block_dialog_message_no_message_app;
        } else {
            resId = R.string.smart_call_block_dialog_message;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dailog = builder
                .setTitle(R.string.smart_call_block_dialog_title)
                .setCancelable(true)
                .setTitle(R.string.smart_call_block_dialog_title)
                .setMessage(resId)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setBlockNumber();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .create();

        // Touches outside the dialog do not close it, so the user must pick a button or press
        // back.
        dailog.setCanceledOnTouchOutside(false);
        dailog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dailog.show();
        // The buttons are only available once show() has built the dialog, so their colour is set
        // afterwards.
        dailog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                getResources().getColor(R.color.sec_incall_color_primary_dark));
        dailog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                getResources().getColor(R.color.sec_incall_color_primary_dark));
    }

    /**
     * Queries the spam-filter provider for rows whose filter equals the stripped number with
     * filter_type 0; any row means blocked, and a null cursor counts as not blocked.
     */
    private boolean checkAlreadyMessageBlocked() {
        String phoneNumber = mBlockNumber;

        boolean isAlreadyBlocked = false;
        String where = SPAMFILTER_NUMBER + "=? AND filter_type=0";
        Cursor c = getContentResolver().query(SPAMFILTER_CONTENT_URI,
                PROJECTION_SPAM_NUMBER, where, new String[] { phoneNumber }, null);

        if (c != null) {
            Log.d(TAG, "checkAlreadyMessageBlocked : cursor count = " + c.getCount());

            if (c.getCount() != 0) {
                isAlreadyBlocked = true;
            }
            c.close();
        } else {
            Log.d(TAG, "checkAlreadyMessageBlocked : cursor is null");
        }

        return isAlreadyBlocked;
    }

    /**
     * Broadcasts an insert with filter_type 0, the same type checkAlreadyMessageBlocked queries,
     * then reports a message block event with true; nothing is sent when messages are already
     * filtered.
     */
    private void addSpamFilterNumber() {
        if (isAlreadyBlockMsg) {
            Log.d(TAG, "addSpamFilterNumber number is null or unknown number");
        } else {
            Log.d(TAG, "addSpamFilterNumber ");
            Intent insertFlag = new Intent("com.samsung.mms.intent.action.SPAM_FILTER_INSERT");
            insertFlag.putExtra("filter_type", 0);
            insertFlag.putExtra("filter", mBlockNumber);
            insertFlag.putExtra("enable", 1);
            insertFlag.putExtra("criterica", 0);
            sendBroadcast(insertFlag);

            SmartCallController.getInstance().getSmartCallManager().sendBlockEvent(
                    SmartCallContract.BlockEvent.INTERACTION_TYPE_MESSAGE, mBlockNumber, true);
        }
    }

    /**
     * Sends the matching delete broadcast and reports false only when the number is currently
     * filtered.
     */
    private void deleteSpamFilterNumber() {
        if (isAlreadyBlockMsg) {
            Log.d(TAG, "deleteSpamFilterNumber ");
            Intent deleteFlag = new Intent("com.samsung.mms.intent.action.SPAM_FILTER_DELETE");
            deleteFlag.putExtra("filter_type", 0);
            deleteFlag.putExtra("filter", mBlockNumber);
            deleteFlag.putExtra("enable", 0);
            deleteFlag.putExtra("criterica", 0);
            sendBroadcast(deleteFlag);

            SmartCallController.getInstance().getSmartCallManager().sendBlockEvent(
                    SmartCallContract.BlockEvent.INTERACTION_TYPE_MESSAGE, mBlockNumber, false);
        }
    }

    /**
     * Inserts the number as COLUMN_ORIGINAL_NUMBER into the platform blocked-numbers provider and
     * reports a call block event with true; skipped when the call is already blocked.
     */
    private void addAutoRejectNumber() {
        if (isAlreadyBlockCall) {
            Log.d(TAG, "addAutoRejectNumber number is null or unknown number");
        } else {
            Log.d(TAG, "addAutoRejectNumber ");
            ContentResolver contentResolver = mContext.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER, mBlockNumber);
            contentResolver.insert(BlockedNumberContract.BlockedNumbers.CONTENT_URI, cv);
            SmartCallController.getInstance().getSmartCallManager().sendBlockEvent(
                    SmartCallContract.BlockEvent.INTERACTION_TYPE_CALL, mBlockNumber, true);
        }
    }

    /**
     * Removes rows matching the original number, and also the E.164 form when one can be built, so
     * an entry stored in either form is cleared.
     */
    private void deleteAutoRejectNumber() {
        if (!isAlreadyBlockCall) {
            Log.d(TAG, "deleteAutoRejectNumber number is null or unknown number");
        } else {
            Log.d(TAG, "deleteAutoRejectNumber ");
            ContentResolver contentResolver = mContext.getContentResolver();
            StringBuilder where = new StringBuilder(
                    BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER + "=?");
            String args[] = {mBlockNumber};
            String e164number = getE164Number(mContext, mBlockNumber);
            Log.d(TAG, "deleteAutoRejectNumber : " + MoreStrings.toSafeString(mBlockNumber)
                    + " e164Number = " + MoreStrings.toSafeString(e164number));
            // Example: with country ISO "US", "2015550123" gives "+12015550123" and the clause
            // becomes original_number=? or e164_number=? with both arguments; an empty result
            // keeps the one-argument clause.
            if (!TextUtils.isEmpty(e164number)) {
                where.append(" or " + BlockedNumberContract.BlockedNumbers.COLUMN_E164_NUMBER + "=?");
                args = new String[]{mBlockNumber, e164number};
            }
            contentResolver.delete(BlockedNumberContract.BlockedNumbers.CONTENT_URI,
                    where.toString(),
                    args);
            SmartCallController.getInstance().getSmartCallManager().sendBlockEvent(
                    SmartCallContract.BlockEvent.INTERACTION_TYPE_CALL, mBlockNumber, false);
        }
    }

    /**
     * A secure keyguard (PIN, pattern, password) is left in place; the null callback means the
     * dismissal result is not observed.
     */
    private void dismissKeyguard() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager.isKeyguardLocked() && !keyguardManager.isKeyguardSecure()) {
            keyguardManager.requestDismissKeyguard(this, null);
            Log.d(TAG, "dismissKeyguard");
        }
    }

    /**
     * Returns a number containing "@" unchanged, "" for null or empty input or when formatting
     * fails, and otherwise the E.164 form for the device's country ISO; the result is never null.
     */
    public static String getE164Number(Context context, String number) {
        String e164Number = "";
        if (number != null && number.contains("@")) {
            e164Number = number;
        } else if (TextUtils.isEmpty(number)) {
            return "";
        } else {
            e164Number = PhoneNumberUtils.formatNumberToE164(number,
                    SystemServiceUtils.getCountryIso(context));
            if (e164Number == null) {
                return "";
            }
        }
        return e164Number;
    }
}
