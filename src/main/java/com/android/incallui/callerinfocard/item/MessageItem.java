/*
 * Last-message entry that reads the first row of a message cursor and branches on transport_type.
 * MMS rows combine subject and body and give dates in seconds, while other rows use the body and
 * millisecond dates. Afterwards needTochangeContent may replace the text with a generic title,
 * either when the device is locked without private notifications allowed or when a messaging
 * preference disables previews.
 */
package com.android.incallui.callerinfocard.item;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.wrapper.EncodedStringValueWrapper;
import com.android.incallui.wrapper.PduPersisterWrapper;

public class MessageItem extends CallerInfoCardItem {
    private static final String TAG = "MessageItem";

    public MessageItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        super(context, uri, cursor, cookie);
    }

    /**
     * Returns true as soon as either reason to hide the text is found; a null cursor, no rows, a
     * nonzero value or a query exception all fall through to false. The query passes the selection
     * "BOOLEAN" with the preference key and the string "false" as arguments, then reads the first
     * column of the first row.
     */
    private boolean needTochangeContent(Context context) {
        boolean needToChangeContent = false;
        Uri preferenceUri = Uri.parse("content://com.android.mms.csc.PreferenceProvider/key");
        String preferenceKey = "pref_key_enable_statusbar_preview_message";
        String[] selectionArg = { preferenceKey, String.valueOf(false) };

        if (SystemServiceUtils.isKeyguardLocked(context)) {
            if (!InCallUISystemDB.isAllowPrivateforNotification()) {
                Log.d(TAG, "needToChangeContent privNoti", true);
                return true;
            }
        }

        Cursor cursor = context.getContentResolver().query(preferenceUri, null, "BOOLEAN", selectionArg, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int value = cursor.getInt(0);
                    if (value == 0) {
                        Log.d(TAG, "needToChangeContent pref", true);
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "needTochangeContent: " + e, true);
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        return needToChangeContent;
    }

    /**
     * Trims the text and turns each newline into a space, so "Hi\nthere " becomes "Hi there"; a
     * null value or absent column leaves mContent unchanged.
     */
    private void setContent(Cursor cursor, String content) {
        int contentIdx = cursor.getColumnIndex(content);

        if (contentIdx != -1) {
            String mmsContent = cursor.getString(contentIdx);
            if (mmsContent != null) {
                mContent = cursor.getString(contentIdx).trim();
                mContent = mContent.replace("\n", " ");
            }
        }
    }

    private void setContent(Cursor cursor, String mmsSubject, String mmsBody) {
        // for mms
        String subject = null;
        String body = null;

        // MMS only
        int charset = 0;
        int subCsIdx = cursor.getColumnIndexOrThrow("sub_cs");
        if (subCsIdx != -1) {
            charset = cursor.getInt(subCsIdx);
        }

        int subIdx = cursor.getColumnIndexOrThrow(mmsSubject);
        if (subIdx != -1) {
            subject = cursor.getString(subIdx);
        }

        // A nonzero sub_cs charset means the subject is decoded again from its raw bytes through
        // EncodedStringValueWrapper; zero keeps the string as read.
        if (charset != 0 && subject != null) {
            subject = new EncodedStringValueWrapper(charset, PduPersisterWrapper.getBytes(subject)).getString();
        }

        int textIdx = cursor.getColumnIndex(mmsBody);
        if (textIdx != -1) {
            body = cursor.getString(textIdx);
        }

        // if only subject exists, use only subject
        if (!TextUtils.isEmpty(subject)) {
            // Subject "Hi" with body "Yo" gives "<Hi> Yo", and with no body gives "<Hi>"; an empty
            // subject leaves just the body, which may be null.
            mContent = body == null ? "<" + subject + ">" : "<" + subject + "> " + body;
        } else {
            mContent = body;
        }
    }

    @Override
    protected void setItem(Context context, Uri uri, Cursor cursor, Object cookie) {

        if (cursor == null) {
            Log.d(TAG, "cursor is null");
            mDeleted = true;
            return;
        } else if (cursor.getCount() == 0) {
            Log.d(TAG, "cursor count is 0. return false");
            cursor.close();
            mDeleted = true;
            return;
        }

        mIconRes = R.drawable.voicecall_info_ic_message;
        cursor.moveToFirst();

        int idx;

        idx = cursor.getColumnIndex("transport_type");
        // Without a transport_type column neither date nor content is read, and the defaults
        // remain.
        if (idx != -1) {
            String transportType = cursor.getString(idx);
            Log.d(TAG, "transportType: " + transportType);
            if ("mms".equals(transportType)) {
                idx = cursor.getColumnIndex("date");
                if (idx != -1) {
                    // MMS dates are in seconds, so 5 becomes 5000 ms before reaching the shared
                    // formatter, which expects milliseconds like the SMS branch.
                    mUpdateTime = cursor.getLong(idx) * 1000;
                    mDate = getUpdateTimeString(context, mUpdateTime);
                }

                setContent(cursor, "sub", "text");
            } else {
                idx = cursor.getColumnIndex("date");
                if (idx != -1) {
                    mUpdateTime = cursor.getLong(idx);
                    mDate = getUpdateTimeString(context, mUpdateTime);
                }

                setContent(cursor, "body");
            }
        }

        // Runs after the content is set, so the generic title overrides any message text; the
        // check is made again for every message item.
        if (needTochangeContent(context)) {
            mContent = context.getString(R.string.caller_info_card_last_message_title);
        }

        cursor.close();
    }

}
