/*
 * Builds and posts the call-recording notification, or falls back to a toast.
 * showRecordNotification first has initValue fill shared fields for a type code: title, text, up
 * to three buttons with their pending intents, toast text, priority and defaults. It then either
 * posts a notification built from those fields under one fixed id, so a new one replaces the last,
 * or passes the toast text to the recorder manager. Storage names and texts follow
 * PhoneVoiceRecorderStorageManager.shouldUseSDCard at the time of the call, and button taps go to
 * the recorder's broadcast receiver or, for delete, to the recorder dialog activity.
 */
package com.android.incallui.phonevoicerecorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.util.PhoneModeUtils;

public class RecorderNotificationManager {
    /**
     * Every notification posted here uses this id, so each post replaces the previous one and
     * cancelRecorderNotification removes it.
     */
    public static final int PHONE_VOICE_RECORDER_NOTIFICATION_ID = 1121;
    private static final String TAG = "RecorderNotificationService";

    public static final int SMALL_ICON_DRAWABLE_ID = R.drawable.stat_notify_call_record;
    private static final String RECORD_CALLS_NOTIFICATION_ON_OFF_SETTING_KEY = "record_calls_notification_on_off";

    public static final String ON_ACTION_GO_TO_STORAGE = "com.samsung.android.incallui.ACTION_GO_TO_STORAGE";
    public static final String ON_ACTION_GO_TO_MY_FILES = "com.samsung.android.incallui.ACTION_GO_TO_MY_FILES";
    public static final String MY_FILES_CLASS_PATH = "samsung.myfiles.intent.action.LAUNCH_MY_FILES";
    public static final String MY_FILES_INTENT_EXTRA = "samsung.myfiles.intent.extra.START_PATH";
    public static final String MY_FILES_FOCUS_FILE_NAME_EXTRA = "focus_fileName";
    public static final String INTENT_EXTRA_SHOULD_USE_SDCARD = "shouldUseSdcard";

    private Context mContext;
    /**
     * Set by initValue and read by createStatusBarNotification and showRecordNotification. Values
     * persist between calls, so a field that a type does not assign keeps the value from an
     * earlier call.
     */
    private CharSequence mToastMessage;

    private CharSequence mContentTitle;
    private CharSequence mContentText;

    private PendingIntent mButtonActionIntent;
    private CharSequence mButtonActionText;

    private PendingIntent mButtonDeleteIntent;
    private CharSequence mButtonDeleteText;

    private PendingIntent mButtonCloseIntent;
    private CharSequence mButtonCloseText;

    private int mDefault;
    private int mPriority;

    private PhoneVoiceRecorderStorageManager mStorageManager;

    private static RecorderNotificationManager sInstance;

    /**
     * Captures the application context and the storage manager singleton.
     */
    public RecorderNotificationManager() {
        mContext = InCallApp.getInstance();
        mStorageManager = PhoneVoiceRecorderStorageManager.getInstance();
    }

    /**
     * Builds from the current field values. Tapping the content fires the same intent as the
     * action button, and BigTextStyle shows the full content text when expanded. Buttons are added
     * in the order delete, close, action, each only when its text is non-null.
     */
    private Notification createStatusBarNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setAutoCancel(true).setSmallIcon(SMALL_ICON_DRAWABLE_ID)
                .setCategory(Notification.CATEGORY_CALL)
                .setContentTitle(mContentTitle)
                .setContentText(mContentText)
                .setPriority(mPriority)
                .setDefaults(mDefault)
                .setContentIntent(mButtonActionIntent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(mContentText));

        // Under the mContentText
        if (mButtonDeleteText != null) {
            builder.addAction(0, mButtonDeleteText, mButtonDeleteIntent);
        }

        if (mButtonCloseText != null) {
            builder.addAction(0, mButtonCloseText, mButtonCloseIntent);
        }

        if (mButtonActionText != null) {
            builder.addAction(0, mButtonActionText, mButtonActionIntent);
        }

        Notification notification = builder.build();
        return notification;
    }

    public static final String ACTION_CANCEL_RECORD_NOTIFICATION = "com.samsung.android.incallui.ACTION_CANCEL_RECORD_NOTIFICATION";

    /**
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent with this action and request code 0.
     */
    private PendingIntent getClosePendingIntent() {
        Intent intent = new Intent(mContext, PhoneVoiceRecorderManager.RecorderBroadcastReceiver.class);
        intent.setAction(ACTION_CANCEL_RECORD_NOTIFICATION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return pendingIntent;
    }

    /**
     * Opens the dialog activity; NEW_TASK is needed because the start comes from outside an
     * activity.
     */
    private PendingIntent getDeletePendingIntent() {
        Intent intent = new Intent(mContext, PhoneVoiceRecorderDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    public static RecorderNotificationManager getInstance() {
        if (sInstance == null) {
            synchronized (RecorderNotificationManager.class) {
                if (sInstance == null) {
                    sInstance = new RecorderNotificationManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Picks the memory-full text for the storage currently chosen.
     */
    private String getMemoryFullDuringRecordingContent() {
        PhoneVoiceRecorderStorageManager mgr = PhoneVoiceRecorderStorageManager.getInstance();
        String content;
        if (mgr.shouldUseSDCard()) {
            // using external(SD Card) storage
            content = mContext
                    .getString(R.string.record_notification_content_unable_not_to_record_entire_call_sdcard);
        } else {
            // using internal storage
            content = mContext
                    .getString(R.string.record_notification_content_unable_not_to_record_entire_call_internal_storage);
        }

        return content;
    }

    /**
     * Asks the receiver to open the record directory with the last saved file focused. The stored
     * name has no extension, so .m4a is added, and the directory is computed at this moment from
     * the current storage choice.
     */
    private PendingIntent getRecordListPendingIntent() {
        String selectedDir = mStorageManager.getRecordFilePath();
        String fileName = mStorageManager.getLatestSavedFileName(mContext) + ".m4a";

        Intent intent = new Intent();
        intent.setClass(mContext, PhoneVoiceRecorderManager.RecorderBroadcastReceiver.class);
        intent.setAction(ON_ACTION_GO_TO_MY_FILES);
        intent.putExtra(MY_FILES_INTENT_EXTRA, selectedDir);
        intent.putExtra(MY_FILES_FOCUS_FILE_NAME_EXTRA, fileName);

        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    /**
     * Notification text for a saved record, worded for the storage currently chosen.
     */
    private String getRecordSuccessContentString() {
        PhoneVoiceRecorderStorageManager mgr = PhoneVoiceRecorderStorageManager.getInstance();
        String content;
        if (mgr.shouldUseSDCard()) {
            // using external(SD Card) storage
            content = mContext.getString(R.string.record_notification_content_sdcard);
        } else {
            // using internal storage
            content = mContext.getString(R.string.record_notification_content_internal_storage);
        }

        return content;
    }

    /**
     * Toast version of the saved-record text, shown when the notification is suppressed.
     */
    private String getRecordSuccessToastString() {
        PhoneVoiceRecorderStorageManager mgr = PhoneVoiceRecorderStorageManager.getInstance();
        String content;
        if (mgr.shouldUseSDCard()) {
            // using external(SD Card) storage
            content = mContext.getString(R.string.record_notification_content_sdcard_toast);
        } else {
            // using internal storage
            content = mContext.getString(R.string.record_notification_content_internal_storage_toast);
        }

        return content;
    }

    /**
     * Carries the storage choice in use when the notification is built, so the receiver knows
     * which storage to switch away from.
     */
    private PendingIntent getStorageChangePendingIntent(boolean shouldUseSDCard) {
        Intent intent = new Intent(mContext, PhoneVoiceRecorderManager.RecorderBroadcastReceiver.class);
        intent.setAction("com.samsung.android.inacllui.ACTION_CHANGE_RECORD_STORAGE_TYPE");
        intent.putExtra(INTENT_EXTRA_SHOULD_USE_SDCARD, shouldUseSDCard);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    private PendingIntent getStoragePendingIntent() {
        Intent intent = new Intent();
        intent.setClass(mContext, PhoneVoiceRecorderManager.RecorderBroadcastReceiver.class);
        intent.setAction(ON_ACTION_GO_TO_STORAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    /**
     * The notification setting defaults to on (1) when it is absent.
     */
    private boolean isRecordNotiShowSettingOn() {
        return InCallUISystemDB.getSettingDB(RECORD_CALLS_NOTIFICATION_ON_OFF_SETTING_KEY, 1) == 1;
    }

    /**
     * No notification in emergency or ultra power saving mode. Otherwise, with the user setting
     * off, only high-priority types are still posted, because mPriority is positive only for
     * PRIORITY_HIGH (1) and PRIORITY_DEFAULT is 0.
     */
    private boolean isShowHUN() {
        return !PhoneModeUtils.isEmergencyMode() && !PhoneModeUtils.isUltraPowerSavingMode()
                && (isRecordNotiShowSettingOn() || mPriority > 0);
    }

    public void cancelRecorderNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PHONE_VOICE_RECORDER_NOTIFICATION_ID);
    }

    /**
     * An unknown type code leaves every field from the previous call unchanged.
     */
    protected void initValue(int notiType) {
        Log.i(TAG, "initValue : " + notiType);

        final String sdcard = mContext.getString(R.string.storage_name_sdcard);
        final String storage = mContext.getString(R.string.storage_name_internal_storage);

        final boolean usingExternalStorage = PhoneVoiceRecorderStorageManager.getInstance()
                .shouldUseSDCard();
        // Name of the storage in use, inserted into the unable-to-record and memory-full texts.
        String storageName = usingExternalStorage ? sdcard : storage;

        switch (notiType) {
            // record saved
            case 20:
                mContentTitle = mContext.getString(R.string.record_notification_title);
                mContentText = getRecordSuccessContentString();

                mButtonDeleteText = mContext
                        .getString(R.string.record_notification_button_text_delete);
                mButtonActionText = null;
                mButtonCloseText = null;

                mButtonActionIntent = getRecordListPendingIntent();
                mButtonDeleteIntent = getDeletePendingIntent();

                mToastMessage = getRecordSuccessToastString();

                mPriority = Notification.PRIORITY_DEFAULT;
                mDefault = Notification.DEFAULT_LIGHTS;
                break;

            // unable to record in the current storage
            case 32:
                mContentTitle = mContext.getString(R.string.record_notification_title_unable_to_record);
                mContentText = mContext.getString(R.string.record_notification_content_unable_to_record,
                        storageName);

                mButtonDeleteText = null;
                mButtonActionText = null;
                mButtonCloseText = null;

                mButtonActionIntent = getStoragePendingIntent();
                mButtonDeleteIntent = null;

                mToastMessage = mContext.getString(
                        R.string.record_notification_content_unable_to_record_toast, storageName);

                mPriority = Notification.PRIORITY_DEFAULT;
                mDefault = Notification.DEFAULT_LIGHTS;
                break;

            // suggest changing the storage location
            case 30:
                // The title names the storage in use and the text names the other one; for
                // example, with the SD card in use, the text offers internal storage.
                mContentTitle = mContext.getString(
                        R.string.record_notification_title_change_storage_location,
                        usingExternalStorage ? sdcard : storage);
                mContentText = mContext.getString(
                        R.string.record_notification_content_change_storage_location,
                        usingExternalStorage ? storage : sdcard);

                mButtonActionText = mContext
                        .getString(R.string.record_notification_button_text_change_storage_location);
                mButtonDeleteText = null;
                mButtonDeleteIntent = null;
                mButtonActionIntent = getStorageChangePendingIntent(usingExternalStorage);
                mButtonCloseText = mContext.getString(R.string.cancel);
                mButtonCloseIntent = getClosePendingIntent();

                // No toast for this type, so when the notification is suppressed nothing is shown.
                mToastMessage = null;

                mPriority = Notification.PRIORITY_HIGH;
                mDefault = Notification.DEFAULT_LIGHTS;
                break;

            // memory full during recording
            case 17:
                mContentTitle = mContext
                        .getString(R.string.record_notification_title_not_to_record_entire_call);
                mContentText = getMemoryFullDuringRecordingContent();

                mButtonDeleteText = null;
                mButtonActionText = null;
                mButtonCloseText = null;
                mButtonActionIntent = getStoragePendingIntent();
                mButtonDeleteIntent = null;

                mToastMessage = mContext.getString(
                        R.string.record_notification_content_unable_not_to_record_entire_call_toast,
                        storageName);

                mPriority = Notification.PRIORITY_HIGH;
                // DEFAULT_ALL adds sound and vibration to the lights for this type only.
                mDefault = Notification.DEFAULT_ALL;
                break;
        }
    }

    /**
     * initValue must run first, since the notification builder and the toast both read the fields
     * it sets.
     */
    public void showRecordNotification(int notiType) {
        initValue(notiType);

        Log.i(TAG, "showRecordNotification: message-" + notiType);

        if (isShowHUN()) {
            Notification notification = createStatusBarNotification(mContext);
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(PHONE_VOICE_RECORDER_NOTIFICATION_ID, notification);
        } else if (mToastMessage != null) {
            // Reached only when the notification is suppressed and the current type has toast
            // text.
            PhoneVoiceRecorderManager.getInstance().showRecordToast(mToastMessage.toString());
        }
    }

}
