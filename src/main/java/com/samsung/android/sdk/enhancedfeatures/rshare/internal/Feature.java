/*
 * Process-wide on/off switches kept as public static fields, readable and writable from anywhere.
 * The getters return the field's current value, so a change to a field is seen by the next getter
 * call.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

/**
 * Switches of the share module. Their start values are also written into the "global" settings
 * table when the database is created.
 */
public class Feature {
    /**
     * sUseDebugMode, sMultipleDownloadEnabled and sTdkLogEnabled have no getter here, so they can
     * only be read as fields.
     */
    public static boolean sUseDebugMode = false;
    public static boolean sFirstSmallChunkEnabled = false;
    public static boolean sMultipleDownloadEnabled = true;
    public static boolean sEnableSettingPermissionCheck = false;
    public static boolean sTdkLogEnabled = false;
    public static boolean sTdkNanoIdEnabled = false;
    public static boolean sAutoEndModeEnabled = true;
    public static boolean sMultiStartEnabled = true;
    public static boolean sDownloadProgressEnabled = true;
    public static boolean sUploadSmallChunk = false;

    public static boolean getEnableDownloadProgress() {
        return sDownloadProgressEnabled;
    }

    public static boolean getEnableSettingPermissionCheck() {
        return sEnableSettingPermissionCheck;
    }

    public static boolean getEnabledAutoEndMode() {
        return sAutoEndModeEnabled;
    }

    public static boolean getEnabledFirstSmallChunk() {
        return sFirstSmallChunkEnabled;
    }

    public static boolean getEnabledMultiStart() {
        return sMultiStartEnabled;
    }

    public static boolean getEnabledTdkNanoId() {
        return sTdkNanoIdEnabled;
    }

    public static boolean uploadSmallChunk() {
        return sUploadSmallChunk;
    }
}
