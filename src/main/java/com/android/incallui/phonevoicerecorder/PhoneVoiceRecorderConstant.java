/*
 * Integer codes for recorder results, grouped by tens. The 10s are start outcomes and failure
 * reasons, the 20s are stop outcomes plus cancellation for a secure call, and the 30s cover
 * storage location changes and being unable to start. INFO_STATE_CHANGED sits outside these
 * groups.
 */
package com.android.incallui.phonevoicerecorder;

public class PhoneVoiceRecorderConstant {
    public static final int INFO_STATE_CHANGED = 100;

    public static final int RECORD_START_SUCCESS = 10;
    public static final int RECORD_START_FAIL = 11;
    public static final int RECORD_START_FAIL_SDCARD_NOT_MOUNTED = 12;
    public static final int RECORD_START_FAIL_NOT_AVAILABLE_STOREAGE = 13;
    public static final int RECORD_START_FAIL_MEDIA_SCANNING_RUNNING = 14;
    public static final int RECORD_START_FAIL_ALREADY_PREPARING = 15;
    public static final int RECORD_START_FAIL_ALREADY_RUNNING = 16;
    public static final int FAIL_TO_RECORD_FULLY = 17;

    public static final int RECORD_STOP_SUCCESS = 20;
    public static final int RECORD_STOP_FAIL = 21;

    public static final int RECORD_CANCEL_SECURE_CALL = 22;

    public static final int CHANGE_STORAGE_LOCATION = 30;
    public static final int UNABLE_TO_START_RECORD = 32;
}
