/*
 * Decides where call recordings are stored and watches free space while a record runs. The storage
 * choice combines a system setting, the primary external storage state and a scan of storage
 * volumes for a removable, mounted SD volume; when none is found, the sentinel NO_SDCARD stands in
 * for a path. awareAvailableSize posts a message keyed by record type to mHandler, which re-posts
 * itself every second while recording continues and free space stays above that type's limit, and
 * otherwise stops the recorder and shows the memory-full notification. File names come from the
 * call's cached contact info, and the directory and name of the last saved record are kept in
 * shared preferences so that file can be deleted later.
 */
package com.android.incallui.phonevoicerecorder;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.R;
import com.android.incallui.log.InCallUILog;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.wrapper.ReflectUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PhoneVoiceRecorderStorageManager {
    private static final String TAG = "RecorderStorageManager";

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static PhoneVoiceRecorderStorageManager sInstance = null;

    /**
     * Message codes for mHandler and keys for getLimitationByRecordType; any other code is ignored
     * by the handler.
     */
    public static final int MANUAL_RECORD_TYPE = 2;
    public static final int AUTO_RECORD_TYPE = 1;

    private static final String PHONE_VOICE_RECORDER = "phone_voice_recorder";
    private static final String LATEST_SAVED_RECORD_FILE_DIR_PATH_KEY = "latest_saved_record_file_dir_path";
    private static final String LATEST_SAVED_RECORD_FILE_FILE_NAME_KEY = "latest_saved_record_file_file_name";

    /**
     * Delay between two storage checks while recording, in milliseconds.
     */
    private static final int CHECK_DELAY_TIME_MILL = 1000;
    /**
     * Free-space thresholds in megabytes: auto recording needs more headroom (500) than manual
     * recording (40).
     */
    private static final int LIMIT_REMAINED_STORAGE_SIZE_FOR_AUTO_RECORD = 500;
    private static final int LIMIT_REMAINED_STORAGE_SIZE_FOR_MANUAL_RECORD = 40;

    private static final String CALL_DIR = "/Call";
    /**
     * Returned by getSdCardPath when no usable SD volume exists and compared with equals by
     * hasSDCard and hasEnoughStorage.
     */
    private static final String NO_SDCARD = "/NoSdCard/";

    /**
     * Settings.System integer: 1 means record to the SD card, and any other value or a missing
     * entry means internal storage.
     */
    private static final String RECORD_CALL_SDCARD_STORAGE_SETTING_KEY = "record_call_storage_setting_value";
    private static final int RECORD_CALL_SDCARD_STORAGE_SETTING_ON = 1;
    private static final int RECORD_CALL_SDCARD_STORAGE_SETTING_OFF = 0;

    private Context mContext = null;
    private PhoneVoiceRecorderManager mRecorderMgr = null;

    // Periodically checks the remaining storage while recording and stops the record when it runs out.
    private Handler mHandler = new Handler() {
        // Each AUTO or MANUAL message is one pending check. A check either re-posts the same code
        // one second later, or clears both codes when recording has stopped or space ran out, so
        // the loop ends on its own.
        public void handleMessage(android.os.Message msg) {
            int msgCmd = msg.what;
            Log.i(TAG, "Receive message : " + msgCmd);
            // Resolves the recorder manager again in case it was null when this singleton was
            // built.
            if (mRecorderMgr == null)
                mRecorderMgr = PhoneVoiceRecorderManager.getInstance();

            switch (msgCmd) {
                case AUTO_RECORD_TYPE:
                case MANUAL_RECORD_TYPE:
                    if (mRecorderMgr == null)
                        return;

                    boolean isRecording = mRecorderMgr.isRecording();
                    if (!isRecording) {
                        clearStorageChkMsg();
                    } else if (hasEnoughCurrentStorage(msgCmd)) {
                        mHandler.sendEmptyMessageDelayed(msgCmd, CHECK_DELAY_TIME_MILL);
                    } else {
                        Log.i(TAG, "Not enough Memory, we will stop the phone voice record.");
                        // Checks recording once more, so stopRecord and the notification run only
                        // for a live recording.
                        if (mRecorderMgr.isRecording()) {
                            mRecorderMgr.stopRecord();
                            // memory full notification
                            mRecorderMgr.showRecordNoti(17);
                            clearStorageChkMsg();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Private; callers go through getInstance. The recorder manager and application context are
     * read once here.
     */
    private PhoneVoiceRecorderStorageManager() {
        mRecorderMgr = PhoneVoiceRecorderManager.getInstance();
        mContext = InCallApp.getInstance();
    }

    /**
     * Starts the storage-check loop. msg must be AUTO_RECORD_TYPE or MANUAL_RECORD_TYPE, because
     * mHandler ignores other codes; the first check runs one second later.
     */
    public void awareAvailableSize(int msg) {
        mHandler.sendEmptyMessageDelayed(msg, CHECK_DELAY_TIME_MILL);
    }

    /**
     * Removes pending checks of both types, ending the loop started by awareAvailableSize.
     */
    public void clearStorageChkMsg() {
        mHandler.removeMessages(MANUAL_RECORD_TYPE);
        mHandler.removeMessages(AUTO_RECORD_TYPE);
    }

    /**
     * Builds a name without extension: the label, a space, the caller part, an underscore and a
     * yyMMdd_HHmmss time stamp. The caller part is the sanitized name when it is non-empty and
     * shorter than 62 characters, otherwise the number with separators stripped, otherwise the
     * unknown string.
     */
    private String createNewFileName(String name, String number) {
        StringBuilder newFileName = new StringBuilder();

        newFileName.append(mContext.getResources().getString(R.string.record_voice_file_name));
        newFileName.append(" ");
        Log.i(TAG, "PhoneVoiceRecorder : callerName : " + name);

        if (!TextUtils.isEmpty(name) && name.length() < 62) {
            // Removes characters that file systems reject in names: backslash, slash, colon,
            // asterisk, question mark, double quote, angle brackets and pipe; for example
            // ".Ann/Lee" becomes "AnnLee" after the next line.
            name = name.replaceAll("[\\\\/:*?\"<>|]", "");
            // strip a leading dot so the file is not hidden
            name = name.replaceFirst("^\\.", "");
            newFileName.append(name);
            Log.i(TAG, "createNewFileName() : callerName is exist");
        } else if (!TextUtils.isEmpty(number)) {
            newFileName.append(PhoneNumberUtils.stripSeparators(number));
            Log.i(TAG, "createNewFileName() : callerNumber is exist");
        } else {
            int currentUser = InCallUtils.getCurrentUserId(mContext);
            // owner user
            if (currentUser == 0) {
                if (!TextUtils.isEmpty(number)) {
                    newFileName.append(PhoneNumberUtils.stripSeparators(number));
                } else {
                    newFileName.append(mContext.getString(R.string.unknown));
                }

            } else {
                newFileName.append(mContext.getString(R.string.unknown));
            }
        }

        newFileName.append("_");
        final String format = "yyMMdd_HHmmss";
        // Uses the default locale and time zone and the moment this method runs.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String date = sdf.format(new Date());
        newFileName.append(date);

        String newFileNameStr = newFileName.toString();
        return newFileNameStr;
    }

    /**
     * fileName is stored without an extension, so .m4a is appended here. The MediaStore row is
     * removed by matching its _data column against the same full path, even when File.delete
     * returned false.
     */
    private void deleteRecordFile(String dirPath, String fileName) {
        String fullName = dirPath + "/" + fileName + ".m4a";
        File targetFile = new File(fullName);
        if (targetFile != null && targetFile.exists()) {
            boolean isSucceed = false;
            try {
                isSucceed = targetFile.delete();
            } catch (Exception e) {
                isSucceed = false;
                Log.e(TAG, "deleteRecordFile: exception occured." + e.getCause());
            }

            Log.i(TAG, "deleteRecordFile: succeed-" + isSucceed);
            ContentResolver contentResolver = mContext.getContentResolver();
            int count = contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?",
                    new String[]{
                            fullName
                    });
            Log.i(TAG, "deleteRecordFile: deleted media db count-" + count);
        } else {
            Log.e(TAG, "deleteRecordFile: targetFile is not exist. absolutePath-" + fullName);
        }
    }

    /**
     * Deletes the file recorded by saveRecentRecordFile. When either stored value is empty, as
     * before any record was saved, it only logs.
     */
    public void deleteRecentRecordFile() {
        String dirPath = getLatestSavedFileDir(mContext);
        String fileName = getLatestSavedFileName(mContext);

        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(fileName)) {
            Log.e(TAG, "deleteRecentRecordFile: dirPath-" + dirPath + " fileName-" + fileName);
            return;
        }

        deleteRecordFile(dirPath, fileName);
    }

    /**
     * Free bytes on the volume recording currently targets, or -1 when primary external storage is
     * not mounted or the path is invalid.
     */
    private long getAvailableCurrentMemorySize() {
        String storagePath = "";
        if (shouldUseSDCard()) {
            // using SD Card
            storagePath = getSdCardPath(mContext);
        } else {
            // using Internal shared memory path
            storagePath = Environment.getExternalStorageDirectory().getPath();
        }

        return getAvailableMemorySize(storagePath);
    }

    /**
     * Available blocks times block size gives the bytes the app can use; for example, 1,000,000
     * blocks of 4096 bytes give 4,096,000,000. The mounted check is made on primary external
     * storage whatever the path.
     */
    private long getAvailableMemorySize(String path) {
        long availBlock = -1;

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return availBlock;
        }

        try {
            StatFs fs = new StatFs(path);
            long blockSize = fs.getBlockSizeLong();
            availBlock = fs.getAvailableBlocksLong() * blockSize;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getAvailableMemorySize: IllegalArgumentException : invalid path-", e);
        }

        return availBlock;
    }

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static PhoneVoiceRecorderStorageManager getInstance() {
        if (sInstance == null) {
            synchronized (PhoneVoiceRecorderStorageManager.class) {
                if (sInstance == null) {
                    sInstance = new PhoneVoiceRecorderStorageManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Returns an empty string when the contact cache has no entry for the call yet, so callers
     * must handle that case. Conference calls use the conference label instead of a contact name.
     */
    public String getFileNameFromCall(Call call) {
        String callerName = "";
        String callerNumber = "";
        ContactInfoCache contactInfoCache = ContactInfoCache.getInstance(mContext);
        ContactInfoCache.ContactCacheEntry cacheEntry = contactInfoCache.getInfo(call.getId());

        if (cacheEntry == null)
            return "";

        String secConferenceName = mContext.getResources()
                .getString(R.string.secConferenceCallName);
        callerName = CallList.getInstance().isConferenceCall(call) ? secConferenceName
                : cacheEntry.namePrimary;
        callerNumber = cacheEntry.number;

        Log.d(TAG, "getFileNameFromCall : " + cacheEntry);
        return createNewFileName(callerName, callerNumber);
    }

    /**
     * Both preference reads return an empty string when nothing has been saved yet.
     */
    private String getLatestSavedFileDir(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PHONE_VOICE_RECORDER,
                Context.MODE_PRIVATE);

        String dirPath = pref.getString(LATEST_SAVED_RECORD_FILE_DIR_PATH_KEY, "");

        return dirPath;
    }

    public String getLatestSavedFileName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PHONE_VOICE_RECORDER,
                Context.MODE_PRIVATE);

        String fileName = pref.getString(LATEST_SAVED_RECORD_FILE_FILE_NAME_KEY, "");

        return fileName;
    }

    /**
     * Returns 0 for an unknown code, so any non-negative free-space figure passes the check.
     */
    private int getLimitationByRecordType(int msg) {
        int limitation = 0;
        switch (msg) {
            case AUTO_RECORD_TYPE:
                limitation = LIMIT_REMAINED_STORAGE_SIZE_FOR_AUTO_RECORD;
                break;

            case MANUAL_RECORD_TYPE:
                limitation = LIMIT_REMAINED_STORAGE_SIZE_FOR_MANUAL_RECORD;
                break;
        }

        return limitation;

    }

    /**
     * Volume root with /Call appended; the directory is not created here.
     */
    public String getRecordFilePath() {
        String path = "";

        if (shouldUseSDCard()) {
            // using SD Card
            path = getSdCardPath(mContext);
        } else {
            // using Internal shared memory path
            path = Environment.getExternalStorageDirectory().getPath();
        }
        path += CALL_DIR;

        Log.i(TAG, "getRecordFilePath: " + path);
        return path;
    }

    /**
     * Converts bytes to whole megabytes, adds 20 and compares strictly with the limit. For manual
     * recording, 25 MB free gives 45 > 40, which is true, while 15 MB gives 35, which is false.
     * When free space is unknown (-1), integer division gives 0 and the total is 20, which passes
     * neither limit.
     */
    public boolean hasEnoughCurrentStorage(int msg) {
        int limitation = getLimitationByRecordType(msg);
        long availableSize = getAvailableCurrentMemorySize() / 1024 / 1024 + 20;

        Log.i(TAG, "hasEnoughCurrentStorage() : " + availableSize + " limitation : " + limitation);
        return availableSize > limitation;
    }

    /**
     * Applies the same rule to an explicit path; a null path or the NO_SDCARD sentinel counts as
     * not enough.
     */
    private boolean hasEnoughStorage(String path, int msg) {
        if (path == null || NO_SDCARD.equals(path)) {
            return false;
        }

        int limitation = getLimitationByRecordType(msg);
        long availableSize = getAvailableMemorySize(path) / 1024 / 1024 + 20;

        Log.i(TAG, "hasEnoughStorage() : path-" + path + " availableStorage-" + availableSize
                + " limitation-" + limitation);
        return availableSize > limitation;
    }

    private boolean hasSDCard() {
        String path = getSdCardPath(mContext);
        boolean hasSDCard = !NO_SDCARD.equals(path);
        Log.i(TAG, "hasSDCard: " + hasSDCard);
        return hasSDCard;
    }

    /**
     * Checks the volume not currently chosen: internal storage when shouldUseSDCard holds,
     * otherwise the SD card. With no SD card, the sentinel path makes the result false.
     */
    public boolean isAvailableInAnotherStorage(int msg) {
        boolean isSDCardUseSettingOn = shouldUseSDCard();
        String sdcardPath = getSdCardPath(mContext);
        String internalPath = Environment.getExternalStorageDirectory().getPath();

        String path = isSDCardUseSettingOn ? internalPath : sdcardPath;

        return hasEnoughStorage(path, msg);
    }

    /**
     * Reads the primary external storage state, not the removable volume's; the volume's own mount
     * state is checked in getSdCardPath.
     */
    private boolean isSDCardReady() {
        String curState = Environment.getExternalStorageState();
        Log.i(TAG, "isSDCardReady: state-" + curState);
        return Environment.MEDIA_MOUNTED.equals(curState);
    }

    private boolean isSDCardUseSettingOn() {
        boolean isUserSettingOn = Settings.System.getInt(mContext.getContentResolver(),
                RECORD_CALL_SDCARD_STORAGE_SETTING_KEY,
                RECORD_CALL_SDCARD_STORAGE_SETTING_OFF) == RECORD_CALL_SDCARD_STORAGE_SETTING_ON;
        Log.i(TAG, "isSDCardUseSettingOn: isUserSettingOn-" + isUserSettingOn);
        return isUserSettingOn;
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences change at once, so a
     * following read sees the new values.
     */
    public void saveRecentRecordFile(String dirPath, String fileName) {
        SharedPreferences pref = mContext.getSharedPreferences(PHONE_VOICE_RECORDER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(LATEST_SAVED_RECORD_FILE_DIR_PATH_KEY, dirPath);
        editor.putString(LATEST_SAVED_RECORD_FILE_FILE_NAME_KEY, fileName);
        editor.apply();
        Log.d(TAG, "saveRecentRecordFile: dirPath-" + dirPath + " fileName-" + fileName);
    }

    /**
     * Returns the path of the first volume that is removable, mounted and, when the subsystem
     * accessor exists, reports "sd"; otherwise it returns NO_SDCARD. The accessor is looked up
     * again for each volume.
     */
    private String getSdCardPath(Context context) {
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        List<StorageVolume> storageVolumeList = storageManager.getStorageVolumes();
        if (storageVolumeList != null) {
            for (StorageVolume storageVolume : storageVolumeList) {
                // Without the device's subsystem name, a removable volume is taken as the SD card.
                Method subSystem = ReflectUtil.getMethod(StorageVolume.class, "semGetSubSystem");
                boolean isSdCard = subSystem == null
                        || "sd".equals(ReflectUtil.invoke(storageVolume, subSystem));
                boolean isRemovable = storageVolume.isRemovable();
                // The literal equals the value of Environment.MEDIA_MOUNTED.
                boolean isMounted = "mounted".equals(storageVolume.getState());

                if (isSdCard && isRemovable && isMounted) {
                    return storageVolume.getPath();
                }

            }
            InCallUILog.e(TAG, "There's no SD CARD");
        }

        return NO_SDCARD;
    }

    /**
     * Persists the choice read by isSDCardUseSettingOn; shouldUseSDCard still falls back to
     * internal storage when no card is usable.
     */
    public void setSDCardUseSetting(boolean isSDCardUsed) {
        Log.i(TAG, "setSDCardUseSetting: " + isSDCardUsed);
        int value = isSDCardUsed ? RECORD_CALL_SDCARD_STORAGE_SETTING_ON
                : RECORD_CALL_SDCARD_STORAGE_SETTING_OFF;
        Settings.System.putInt(mContext.getContentResolver(), RECORD_CALL_SDCARD_STORAGE_SETTING_KEY,
                value);
    }

    /**
     * The SD card is used only when the setting is on, primary external storage is mounted and a
     * removable, mounted SD volume exists. Each call re-reads the setting and rescans the volumes,
     * and the path, free-space and message-text choices all go through it.
     */
    public boolean shouldUseSDCard() {
        boolean isSDCardUseSettingOn = isSDCardUseSettingOn();
        boolean isSDCardReady = isSDCardReady();
        boolean hasSDCard = hasSDCard();

        boolean needToSaveFileInSDCard = isSDCardReady && isSDCardUseSettingOn && hasSDCard;

        Log.i(TAG, "shouldUseSDCard: isSDCardUseSettingOn-" + isSDCardUseSettingOn + " sdCardReady-"
                + isSDCardReady + " hasSDCard-" + hasSDCard);
        return needToSaveFileInSDCard;
    }

}
