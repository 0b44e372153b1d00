/*
 * Reads call-screen and auto-call settings from a content provider: a bitmask of call-screen
 * controls to disable, the numbers set for automatic calling, each number's delay and answer mode,
 * and a pickup state. Each getter queries a fixed content URI with a method-name constant as the
 * selection string. It then reads the column of that same name from the first row, or from every
 * row for the number list. The cursor is closed in a finally block. A null context, null resolver,
 * null cursor or empty result yields the getter's default.
 */
package com.android.incallui.wrapper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.incallui.Log;

import java.util.ArrayList;
import java.util.List;

public class KnoxCustomManagerWrapper {

    private static final String LOG_TAG = "KnoxCustomManagerWrapper";

    /**
     * Bit flags for getCallScreenDisabledItems, whose result combines them. For example, 17 = 1 |
     * 16 means the in-call menu and mute controls are disabled.
     */
    public static final int CALL_SCREEN_NONE = 0;
    public static final int CALL_SCREEN_INCALL_MENU = 1;
    public static final int CALL_SCREEN_INCALL_EXTRA_VOLUME = 1 << 1;
    public static final int CALL_SCREEN_INCALL_ADD_CALL = 1 << 2;
    public static final int CALL_SCREEN_INCALL_SPEAKER = 1 << 3;
    public static final int CALL_SCREEN_INCALL_MUTE = 1 << 4;
    public static final int CALL_SCREEN_INCALL_BLUETOOTH = 1 << 5;
    public static final int CALL_SCREEN_ENDCALL_CONTACTS = 1 << 6;
    public static final int CALL_SCREEN_ENDCALL_CALL_BUTTONS = 1 << 7;
    /**
     * All eight flags ORed together, covering bits 0 to 7, which gives 255.
     */
    public static final int CALL_SCREEN_ALL = CALL_SCREEN_INCALL_MENU |
            CALL_SCREEN_INCALL_EXTRA_VOLUME |
            CALL_SCREEN_INCALL_MUTE |
            CALL_SCREEN_INCALL_SPEAKER |
            CALL_SCREEN_INCALL_ADD_CALL |
            CALL_SCREEN_INCALL_BLUETOOTH |
            CALL_SCREEN_ENDCALL_CONTACTS |
            CALL_SCREEN_ENDCALL_CALL_BUTTONS;

    /**
     * Values getAutoCallPickupState returns; DISABLE is also its default when nothing is read.
     */
    public static final int ENABLE = 1;
    public static final int DISABLE = 0;

    /**
     * Each name is sent as the query selection and also used as the column to read, so the
     * provider's column must carry the same string.
     */
    public static final String KNOXCUSTOMMANAGERSERVICE_CALLSCREENDISABLEDITEMS_METHOD = "getCallScreenDisabledItems";
    public static final String KNOXCUSTOMMANAGERSERVICE_AUTOCALLNUMBERLIST_METHOD = "getAutoCallNumberList";
    public static final String KNOXCUSTOMMANAGERSERVICE_AUTOCALLNUMBERDELAY_METHOD = "getAutoCallNumberDelay";
    public static final String KNOXCUSTOMMANAGERSERVICE_AUTOCALLNUMBERANSWERMODE_METHOD = "getAutoCallNumberAnswerMode";
    public static final String KNOXCUSTOMMANAGERSERVICE_AUTOCALLPICKUPSTATE_METHOD = "getAutoCallPickupState";

    /**
     * Default for the per-number delay and answer-mode getters when no row is read.
     */
    public static final int FAIL = -1;

    /**
     * Answer modes from getAutoCallNumberAnswerMode. The provider's value is returned unchecked,
     * and FAIL means no value was read.
     */
    public static final int ANSWER_MODE_DEFAULT = 0;
    public static final int ANSWER_MODE_SPEAKER = 1;

    public static int getCallScreenDisabledItems(Context context) {
        // Starts as CALL_SCREEN_NONE, so a setting that cannot be read means no controls are
        // disabled.
        int returnValue = CALL_SCREEN_NONE;

        final String KNOXCUSTOMMANAGERSERVICE_AUTHORITY_CALLSCREEN = "content://com.sec.knox.provider2/KnoxCustomManagerService1";
        Uri callScreenUri = Uri.parse(KNOXCUSTOMMANAGERSERVICE_AUTHORITY_CALLSCREEN);
        Cursor c = null;

        // Without a context or resolver no query runs and c stays null, so the try block falls
        // through to the default.
        if(context != null && context.getContentResolver() != null) {
            c = context.getContentResolver().query(callScreenUri, null,
                    KNOXCUSTOMMANAGERSERVICE_CALLSCREENDISABLEDITEMS_METHOD, null, null);
        }
        try {
            if (c != null) {
                // Only the first row is read; any further rows are ignored.
                if(c.moveToFirst()) {
                    returnValue = c.getInt(c.getColumnIndex(KNOXCUSTOMMANAGERSERVICE_CALLSCREENDISABLEDITEMS_METHOD));
                    Log.d(LOG_TAG, "getCallScreenDisabledItems: " + returnValue, true);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return returnValue;
    }

    public static List<String> getAutoCallNumberList(Context context) {
        final String KNOXCUSTOMMANAGERSERVICE_AUTHORITY_AUTOCALL = "content://com.sec.knox.provider2/KnoxCustomManagerService2";
        Uri autoCallUri = Uri.parse(KNOXCUSTOMMANAGERSERVICE_AUTHORITY_AUTOCALL);
        // Returned even when nothing is read, so callers get an empty list rather than null.
        List<String> phoneList = new ArrayList<String>();
        String returnNumber = null;

        Cursor c = null;
        if(context != null && context.getContentResolver() != null) {
            c = context.getContentResolver().query(autoCallUri, null,
                    KNOXCUSTOMMANAGERSERVICE_AUTOCALLNUMBERLIST_METHOD, null, null);
        }
        try {
            if (c != null) {
                // On an empty cursor isAfterLast is true at once, so the loop never runs and the
                // list stays empty. Otherwise each row adds one entry, including null strings.
                c.moveToFirst();
                while(!c.isAfterLast()) {
                    returnNumber = c.getString(c.getColumnIndex(KNOXCUSTOMMANAGERSERVICE_AUTOCALLNUMBERLIST_METHOD));
                    phoneList.add(returnNumber);
                    c.moveToNext();
                }
                Log.d(LOG_TAG, "getAutoCallNumberList: "+phoneList, true);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return phoneList;
    }

    public static int getAutoCallNumberDelay(Context context, String number) {
        // FAIL (-1) comes back when the number has no row or no query could run.
        int returnValue = FAIL;

        final String KNOXCUSTOMMANAGERSERVICE_AUTHORITY_AUTOCALL = "content://com.sec.knox.provider2/KnoxCustomManagerService2";
        Uri autoCallUri = Uri.parse(KNOXCUSTOMMANAGERSERVICE_AUTHORITY_AUTOCALL);
        // The number is passed as the only selection argument, alongside the method-name
        // selection.
        String[] selectionArgs = {number};

        Cursor c = null;
        if(context != null && context.getContentResolver() != null) {
            c = context.getContentResolver().query(autoCallUri, null,
                    KNOXCUSTOMMANAGERSERVICE_AUTOCALLNUMBERDELAY_METHOD, selectionArgs, null);
        }
        try {
            if (c != null) {
                if(c.moveToFirst()) {
                    returnValue = c.getInt(c.getColumnIndex(KNOXCUSTOMMANAGERSERVICE_AUTOCALLNUMBERDELAY_METHOD));
                    Log.d(LOG_TAG, "getAutoCallNumberDelay: " + returnValue, true);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return returnValue;
    }

    public static int getAutoCallNumberAnswerMode(Context context, String number) {
        int returnValue = FAIL;

        final String KNOXCUSTOMMANAGERSERVICE_AUTHORITY_AUTOCALL = "content://com.sec.knox.provider2/KnoxCustomManagerService2";
        Uri autoCallUri = Uri.parse(KNOXCUSTOMMANAGERSERVICE_AUTHORITY_AUTOCALL);
        // Same query shape as getAutoCallNumberDelay, differing only in the method name sent and
        // the column read.
        String[] selectionArgs = {number};

        Cursor c = null;
        if(context != null && context.getContentResolver() != null) {
            c = context.getContentResolver().query(autoCallUri, null,
                    KNOXCUSTOMMANAGERSERVICE_AUTOCALLNUMBERANSWERMODE_METHOD, selectionArgs, null);
        }
        try {
            if (c != null) {
                if(c.moveToFirst()) {
                    returnValue = c.getInt(c.getColumnIndex(KNOXCUSTOMMANAGERSERVICE_AUTOCALLNUMBERANSWERMODE_METHOD));
                    Log.d(LOG_TAG, "getAutoCallNumberAnswerMode: " + returnValue, true);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return returnValue;
    }

    public static int getAutoCallPickupState(Context context) {
        // DISABLE (0) is the default, so a failed or empty query reads as disabled.
        int returnValue = DISABLE;
        final String KNOXCUSTOMMANAGERSERVICE_AUTHORITY_AUTOCALL = "content://com.sec.knox.provider2/KnoxCustomManagerService2";
        Uri autoCallUri = Uri.parse(KNOXCUSTOMMANAGERSERVICE_AUTHORITY_AUTOCALL);
        Cursor c = null;

        if(context != null && context.getContentResolver() != null) {
            c = context.getContentResolver().query(autoCallUri, null,
                    KNOXCUSTOMMANAGERSERVICE_AUTOCALLPICKUPSTATE_METHOD, null, null);
        }
        try {
            if (c != null) {
                if(c.moveToFirst()) {
                    returnValue = c.getInt(c.getColumnIndex(KNOXCUSTOMMANAGERSERVICE_AUTOCALLPICKUPSTATE_METHOD));
                    Log.d(LOG_TAG, "getAutoCallPickupState: " + returnValue, true);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return returnValue;
    }
}
