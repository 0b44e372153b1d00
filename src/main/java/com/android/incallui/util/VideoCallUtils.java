/*
 * Static helpers for the in-call video UI. They build, test and delete image and recording paths
 * in the app's private files directory and in a fixed external directory. They scale, gray out and
 * save bitmaps, and pick which call in the CallList the video UI acts on. They also classify a
 * call's camera dimension type and answer camera-restriction, storage, orientation and feature
 * questions. Path helpers feed each other: makeFilePathInFilesDir yields the paths that
 * getExistFile, isExistFileName, deleteFileInFilesDir and clearSavedSurfaceImage test or delete.
 * Most methods reach the application through InCallApp.getInstance(), so that instance must exist
 * before they run.
 */
package com.android.incallui.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.SemSystemProperties;
import android.os.StatFs;
import android.os.UserHandle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.telecom.VideoProfile;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.VideoCallPresenter;
import com.android.incallui.vt.VideoCallAdapter;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.VideoDetails;
import com.android.incallui.vt.VideoDimension;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.wrapper.ContextWrapper;
import com.android.internal.telephony.PhoneConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoCallUtils {
    /**
     * Authority handed to FileProvider.getUriForFile in makeFileProviderUri; it has to match a
     * provider the app declares, otherwise getUriForFile throws and makeFileProviderUri returns
     * null.
     */
    public static final String FILE_PROVIDER_AUTHORITIES = "com.samsung.android.incallui.fileprovider";
    /**
     * Appended to "<callId>_" in clearSavedSurfaceImage so each call has its own files; the ".tmp"
     * ending is also what clearCapturedSurfaceImage matches when it deletes captures in bulk.
     */
    public static final String CAPTURED_DISPLAY_IMAGE = "captured_display_image.tmp";
    public static final String CAPTURED_PREVIEW_IMAGE = "captured_preview_image.tmp";
    public static final String PICK_IMAGE_FORM_GALLERY = "during_vt_photo.jpg";
    /**
     * Evaluated once at class load; it ends in a slash so getValidFileName and makeCapureFilePath
     * can append a bare file name.
     */
    private static final String VIDEOCALL_DIRECTORY = Environment.getExternalStorageDirectory() + "/Videocall/";
    /**
     * Lives at the external storage root rather than in VIDEOCALL_DIRECTORY;
     * getPickedImageTempFile builds its full path.
     */
    private static final String PICKED_IMAGE_FILE_TEMP = "temp_picked_image_from_gallery.vci";

    private static final String LOG_TAG = "SECVT-VideoCallUtils";

    /**
     * Both limits are in kilobytes and are compared with availKbSize in
     * checkStorageMemorySpace(boolean): more than 10000 KB is needed for recording, more than 1000
     * KB for a capture.
     */
    private static final int CHECKING_LOW_MEMORY_FOR_RECORDING = 10000; /* 10M */
    private static final int CHECKING_LOW_MEMORY_FOR_CAPTURE   = 1000;  /* 1M */

    private static void log(String msg, boolean p) {
        Log.d(LOG_TAG, msg, p);
    }

    private static void log(String msg) {
        Log.d(LOG_TAG, msg);
    }

    /**
     * Returns the full files-dir path only when that file exists, else null. A null fileName also
     * gives null, because makeFilePathInFilesDir returns null and isExistFile treats null as
     * missing.
     */
    public static String getExistFile(String fileName) {
        String ret = makeFilePathInFilesDir(fileName);

        if (isExistFile(ret) == false) {
            ret = null;
        }

        return ret;
    }

    /**
     * getCameraDisabled(null) asks across all device admins rather than one admin. If no device
     * policy service is returned, the camera is treated as allowed.
     */
    public static boolean getAllowCamera() {
        boolean ret = false;

        DevicePolicyManager dpm = (DevicePolicyManager) InCallApp.getInstance()
                .getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);

        if (null != dpm) {
            ret = !dpm.getCameraDisabled(null);
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Both bits must be absent from the supported mask. For example, a mask of 6 supports both, so
     * this returns false; a mask of 1 supports neither, so it returns true.
     */
    public static boolean canUpdateVTSpeakerState() {
        /* Speaker state is only updated when neither mode 4 nor mode 2 is supported. */
        boolean bRet = !isSupported(4) && !isSupported(2);

        return bRet;
    }

    /**
     * Every bit of audioModeBit must be set in the mask, not just one. With supportedModes 5
     * (binary 101), isSupported(4) is true because 4 & 5 == 4, and isSupported(2) is false because
     * 2 & 5 == 0. An argument of 0 always yields true.
     */
    public static boolean isSupported(int audioModeBit) {
        int supportedModes = AudioModeProvider.getInstance().getSupportedModes();
        return (audioModeBit & supportedModes) == audioModeBit;
    }

    /**
     * A null path or a missing file is ignored, and the result of delete() is not checked, so a
     * failed delete is silent.
     */
    public static void deleteFile(String path) {
        if (null != path) {
            File file = new File(path);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    public static boolean isExistFile(String filePath) {
        boolean ret = false;

        if (null != filePath) {
            File file = new File(filePath);
            if (null != file && file.exists()) {
                ret = true;
            }
        }

        return (ret);
    }

    /**
     * Same test as getExistFile, but it reports only a boolean; a null fileName gives false.
     */
    public static boolean isExistFileName(String fileName) {
        boolean ret = false;
        String filePath = makeFilePathInFilesDir(fileName);

        if (null != filePath) {
            File file = new File(filePath);
            if (null != file && file.exists()) {
                ret = true;
            }
        }

        return ret;
    }

    public static void deleteFileInFilesDir(String fileName) {
        deleteFile(makeFilePathInFilesDir(fileName));
    }

    /**
     * Deletes both per-call captures, named like "<id>_captured_display_image.tmp" in the files
     * dir. A null call does nothing.
     */
    public static void clearSavedSurfaceImage(Call call) {
        if (null != call) {
            VideoCallLog.video("clearSavedSurfaceImage");

            String callId = call.getId() + "_";

            deleteFileInFilesDir(callId + CAPTURED_DISPLAY_IMAGE);
            deleteFileInFilesDir(callId + CAPTURED_PREVIEW_IMAGE);
        }
    }

    /**
     * Runs only when VideoCallFeature.Config.RX_HELD is set. It deletes every file in the files
     * dir whose name ends in ".tmp", whichever call it belongs to. A missing directory or listing
     * leaves everything untouched.
     */
    public static void clearCapturedSurfaceImage() {
        if (VideoCallFeature.Config.RX_HELD) {
            File filesDir = getApplicationContext().getFilesDir();

            if (null != filesDir) {
                File[] files = filesDir.listFiles();
                if (null != files) {
                    for (File file : files) {
                        if (file.getName().endsWith(".tmp")) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks at the first alive call to display with no call excluded (null). It returns false when
     * there is none, otherwise whether that call is a video call.
     */
    public static boolean hasFirstAliveVideoCallToDisplay() {
        CallList callList = CallList.getInstance();

        Call call = callList.getAliveCallToDisplay(null);
        if (null == call) {

            return false;
        }

        return call.isVideoCall();
    }

    /**
     * Differs from isAliveVideoCall only in the last test, hasVideoState versus isVideoCall. Both
     * return false first for any call the CallList does not consider alive.
     */
    public static boolean hasAliveVideoState(Call call) {
        CallList callList = CallList.getInstance();

        if (callList.isAlive(call) == false) {

            return false;
        }

        return call.hasVideoState();
    }

    public static boolean isAliveVideoCall(Call call) {
        CallList callList = CallList.getInstance();

        if (callList.isAlive(call) == false) {

            return false;
        }

        return call.isVideoCall();
    }

    /* checks if the call is active or in background */
    public static boolean isActiveOrBackgroundCall(Call call) {
        // A null call, or any state other than ACTIVE or ONHOLD, gives false.
        boolean ret = false;

        if (null != call) {
            int callstate = call.getState();

            if ((callstate == Call.State.ACTIVE) || (callstate == Call.State.ONHOLD)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Fits src into the preview dimension of the first call to display, using resizeBitmap. A null
     * src returns null. The looked-up call is passed on to getPreviewDimension even when it is
     * null.
     */
    public static Bitmap resizeImage(Bitmap src) {
        Bitmap ret = null;

        if (null != src) {
            Call primaryCall;
            CallList callList = CallList.getInstance();

            primaryCall = callList.getFirstCallToDisplay(null);
            VideoDimension previewDimension = VideoDetails.getPreviewDimension(primaryCall);

            ret = resizeBitmap(src, previewDimension.width, previewDimension.height);
        }

        return (ret);
    }

    /**
     * Rescales only when a side is odd or larger than the target. Taking the smaller ratio keeps
     * the aspect ratio and makes both sides fit; any odd result is then rounded up to even. For
     * example, 641x480 into 640x480 gives a ratio of about 0.9984, so 640x479, and the height is
     * bumped to 640x480. An odd but small 321x240 is scaled up to 640x478.
     */
    private static Bitmap resizeBitmap(Bitmap src, int w, int h) {
        int bitmapW = src.getWidth();
        int bitmapH = src.getHeight();
        if (bitmapW % 2 != 0 || bitmapH % 2 != 0 || bitmapW > w || bitmapH > h) {
            float ratio = Math.min((float) w / bitmapW, (float) h / bitmapH);
            int scaledW = (int) (bitmapW * ratio);
            int scaledH = (int) (bitmapH * ratio);
            if (scaledW % 2 != 0) {
                scaledW++;
            }
            if (scaledH % 2 != 0) {
                scaledH++;
            }
            log("resizeBitmap [" + bitmapW + " X " + bitmapH + "]" + " => [" + scaledW + " X "
                    + scaledH + "]");
            return Bitmap.createScaledBitmap(src, scaledW, scaledH, true);
        } else {
            return src;
        }
    }

    /**
     * Draws src through a zero-saturation color matrix onto a new ARGB_8888 bitmap of the same
     * size. The source bitmap is left as it was.
     */
    public static Bitmap toGrayscale(Bitmap src) {
        int height = src.getHeight();
        Bitmap grayscale = Bitmap.createBitmap(src.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grayscale);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(src, 0.0f, 0.0f, paint);
        return grayscale;
    }

    /**
     * Writes a quality-100 JPEG into the app's private files with mode 0, which replaces any
     * existing file. IOExceptions are only logged, so callers cannot tell that a save failed. The
     * stream is closed in finally either way.
     */
    public static void saveBitmapToFile(Bitmap bmp, String fileName) {
        FileOutputStream out = null;

        try {
            Context context = getApplicationContext();
            out = context.openFileOutput(fileName, 0);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (IOException e) {
            Log.e(LOG_TAG, "saveBitmapToFile: " + e, true);
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "saveBitmapToFile: " + e, true);
            }
        }
    }

    /**
     * Same as saveBitmapToFile, but it takes an absolute path instead of a name in the private
     * files dir.
     */
    public static void saveBitmapToFilePath(Bitmap bmp, String filePath) {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(filePath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (IOException e) {
            Log.e(LOG_TAG, "saveBitmapToFilePath: " + e, true);
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "saveBitmapToFilePath: " + e, true);
            }
        }
    }

    /**
     * Joins the files dir and the name with "/"; it neither checks that the file exists nor
     * creates it. A null name returns null.
     */
    public static String makeFilePathInFilesDir(String fileName) {
        String ret = null;

        if (fileName != null) {
            ret = getApplicationContext().getFilesDir() + "/" + fileName;
        }

        return (ret);
    }

    /**
     * Creates the file first if it is absent; createNewFile leaves an existing file alone, and an
     * IOException returns null. It then builds a content URI and grants read access to the fixed
     * package in the grant call. Exceptions there are only logged, so the result is null only when
     * getUriForFile itself failed.
     */
    public static Uri makeFileProviderUri(String filePath) {
        Uri ret = null;
        Context context = InCallApp.getInstance().getApplicationContext();
        File file = new File(filePath);

        try {
            file.createNewFile();
        } catch (IOException e) {
            return ret;
        }

        try {
            ret = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITIES, file);
            context.grantUriPermission("com.sec.sve", ret, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            log("makeFileProviderUri - uri : " + ret.toString(), true);
        } catch (Exception e) {
            log("exception occured in makeFileProviderUri - filePath : " + filePath, true);
        }

        return ret;
    }

    /**
     * Paths containing "data/data" or "data/user" (private app storage) are first shared through
     * the file provider. If that yields null, the code falls through to a plain file URI. Either
     * route creates an empty file when it is absent, and an IOException returns null.
     */
    public static Uri makeFileUri(String filePath) {
        log("makeFileUri - filePath : " + filePath, true);

        /* files in the private app data directory are shared through the file provider */
        if (filePath.contains("data/data") || filePath.contains("data/user")) {
            Uri providerUri = makeFileProviderUri(filePath);
            if (providerUri != null) {
                return providerUri;
            }
        }

        File file = new File(filePath);
        try {
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }

        return Uri.fromFile(file);
    }

    /**
     * Makes sure the directory exists, then names the file "VT" plus the "yyyy-MM-dd kk.mm.ss"
     * timestamp, where kk is the 1-24 hour. The extension is .3gp for video and .jpg otherwise.
     * Names resolve only to the second, so two requests in the same second get the same path.
     */
    public static String getValidFileName(boolean isVideoCall) {
        StringBuffer sb = new StringBuffer();
        long startTime = System.currentTimeMillis();
        String dateString;

        VideoCallUtils.createVideoCallDir();

        if (isVideoCall) {
            dateString = DateFormat.format("yyyy-MM-dd kk.mm.ss", startTime).toString();
            sb.append(VIDEOCALL_DIRECTORY).append("VT").append(dateString).append(".3gp");
        } else {
            dateString = DateFormat.format("yyyy-MM-dd kk.mm.ss", startTime).toString();
            sb.append(VIDEOCALL_DIRECTORY).append("VT").append(dateString).append(".jpg");

        }

        log("File Name : " + sb.toString());

        return sb.toString();
    }

    /**
     * mkdir creates only the last path level, and its result is not checked; later writes into the
     * directory fail if it could not be made.
     */
    public static void createVideoCallDir() {
        File VT = new File(VIDEOCALL_DIRECTORY);

        if (!VT.isDirectory()) {
            log("createVideoCallDir create directory " + VIDEOCALL_DIRECTORY);
            VT.mkdir();
        } else {
            log("createVideoCallDir - already exists");
        }
    }

    /**
     * Shared entry point that the other helpers here use to get the application context.
     */
    public static Context getApplicationContext() {
        return InCallApp.getInstance().getApplicationContext();
    }

    /**
     * memoryFull selects the message resource, and fileName is formatted into it as the single
     * argument.
     */
    private static void showVideoRecordFileName(String fileName, boolean memoryFull) {
        log("showVideoRecordFileName : " + fileName);

        if (memoryFull) {
            InCallUtils.displayToastLong(getApplicationContext().getString(
                    R.string.video_saved_by_memory_full, fileName));
        } else {
            InCallUtils.displayToastLong(getApplicationContext().getString(R.string.video_saved,
                    fileName));
        }
    }

    /**
     * For the first call to display, the far-end record state is handled only when isFarEndRecord
     * is set. The saved-file toast appears only if the file exists, but resetRecordInfo runs in
     * both cases, so each recording is reported at most once. No call means nothing happens.
     */
    public static void showRecordResult() {
        Call primaryCall;
        CallList callList = CallList.getInstance();

        primaryCall = callList.getFirstCallToDisplay(null);

        if (null != primaryCall) {
            VideoCallAdapter videoCallAdapter = primaryCall.getVideoAdapter();

            if (videoCallAdapter.isFarEndRecord()) {
                if (isExistFile(videoCallAdapter.getFarEndRecordFileName())) {
                    showVideoRecordFileName(videoCallAdapter.getFarEndRecordFileName(), false);
                }
                videoCallAdapter.resetRecordInfo();
            }
        }

    }

    /**
     * Broadcasts a status request whose boolean value is requestlow. The package name and process
     * id are added so the receiver can tell which process sent it.
     */
    public static void requestLowFPS(boolean requestlow) {

        Context context = getApplicationContext();

        Log.d(LOG_TAG, "requestLowFPS " + requestlow);

        Intent intent = new Intent();
        intent.setAction("com.samsung.intent.action.SSRM_REQUEST");
        intent.putExtra("SSRM_STATUS_NAME", "Phone_vtCall");
        intent.putExtra("SSRM_STATUS_VALUE", requestlow);
        intent.putExtra("PackageName", context.getPackageName());
        intent.putExtra("PID", android.os.Process.myPid());
        context.sendBroadcast(intent);

    }

    /**
     * Checks the call chosen by InCallUtils.getCallToDisplay with nothing excluded and ignoreState
     * false.
     */
    public static boolean isQCIF() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        return isQCIF(call);
    }

    /**
     * True only for dimension type 1. A null call, or a call without video state, is false.
     */
    public static boolean isQCIF(Call call) {
        boolean ret = false;

        if (call != null && call.hasVideoState()) {
            ret = getVideoDimensionType(call) == 1;
        }

        return ret;
    }

    public static boolean isVGA() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        return isVGA(call);
    }

    /**
     * True only for type 5. The null check comes first, so the default of 5 that
     * getVideoDimensionType returns for null never makes a null call count.
     */
    public static boolean isVGA(Call call) {
        boolean ret = false;

        if (call != null && call.hasVideoState()) {
            ret = getVideoDimensionType(call) == 5;
        }

        return ret;
    }

    public static boolean isHD() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        return isHD(call);
    }

    /**
     * True only for type 8, with the same null and video-state guard as isQCIF.
     */
    public static boolean isHD(Call call) {
        boolean ret = false;

        if (call != null && call.hasVideoState()) {
            ret = getVideoDimensionType(call) == 8;
        }

        return ret;
    }

    /**
     * Returns 5 when call is null; otherwise it reads the camera dimension type from the call
     * details.
     */
    public static int getVideoDimensionType(Call call) {
        int ret = 5;
        if (call != null) {
            ret = call.getCallDetails().getCameraDimensionType();
        }
        return ret;
    }

    /**
     * Restricted when any one source blocks the camera: device policy, the restriction-policy
     * provider, or the camera-lock system property.
     */
    public static boolean isCameraRestricted() {
        boolean ret = false;
        if (!getAllowCamera() || !isCameraEnabled() || checkCameraStartConditionSecurity()) {
            ret = true;
        }
        return ret;
    }

    /**
     * True only when the property equals "camera_lock.enabled" exactly. An unset property or any
     * other value gives false.
     */
    public static boolean checkCameraStartConditionSecurity() {
        String camera_lock = SemSystemProperties.get("persist.sys.camera_lock");
        return "camera_lock.enabled".equals(camera_lock);
    }

    /**
     * Asks the policy provider at this URI for "isCameraEnabled" through
     * InCallUtils.isRestrictedByPolicy and inverts the answer, so "restricted" means the camera is
     * disabled.
     */
    public static boolean isCameraEnabled() {
        String CAMERA_ENABLE_CHECK_URI = "content://com.sec.knox.provider/RestrictionPolicy1";
        return !InCallUtils.isRestrictedByPolicy(getApplicationContext(),
                CAMERA_ENABLE_CHECK_URI, "isCameraEnabled");
    }

    /**
     * Builds "<dir><number>_<yyMMdd_kkmmss>.jpg" after removing '*', '#' and '+' from the number,
     * so "+1234#" becomes "1234". A null number is appended by StringBuffer as the text "null". A
     * null call returns null without creating the directory.
     */
    public static String makeCapureFilePath(Call call) {
        String ret = null;

        if (call != null) {
            String dateString;
            createVideoCallDir();

            String phoneNumberOrId = call.getNumber();

            if ((phoneNumberOrId != null)
                    && (phoneNumberOrId.contains("*") || phoneNumberOrId.contains("#") || phoneNumberOrId
                            .contains("+"))) {
                phoneNumberOrId = phoneNumberOrId.replace("*", "").replace("#", "")
                        .replace("+", "");
            }

            long startTime = System.currentTimeMillis();
            StringBuffer sb = new StringBuffer();
            dateString = DateFormat.format("yyMMdd_kkmmss", startTime).toString();
            sb.append(VIDEOCALL_DIRECTORY).append(phoneNumberOrId).append("_").append(dateString)
                    .append(".jpg");

            ret = sb.toString();
        }
        return ret;
    }

    /**
     * Fixed 10 ms pulse; it assumes the vibrator service is present.
     */
    public static void vibrateShort() {
        ((Vibrator) InCallApp.getInstance().getApplicationContext()
                .getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10);
    }

    /**
     * Builds a debug string for a system UI visibility value. The raw value comes first; 0 is
     * labelled visible. Otherwise each known flag that is set is named and subtracted from
     * extraFlag, and any remainder is reported as Extra. For example, 4098 lists
     * HIDE_NAVIGATION(2) and IMMERSIVE_STICKY(4096) with no Extra; adding 65536 adds Extra(65536).
     */
    public static String toStringSystemUiVisibility(int SystemUiVisibility) {
        StringBuilder sb = new StringBuilder();
        int extraFlag = SystemUiVisibility;

        sb.append(SystemUiVisibility);

        sb.append(" : SYSTEM_UI_FLAG_VISIBLE(" + View.SYSTEM_UI_FLAG_VISIBLE + ")");
        if (SystemUiVisibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            sb.append(" or STATUS_BAR_VISIBLE");
        } else {
            if ((SystemUiVisibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
                sb.append(", SYSTEM_UI_FLAG_LOW_PROFILE(" + View.SYSTEM_UI_FLAG_LOW_PROFILE + ")");
                extraFlag -= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }

            if ((SystemUiVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
                sb.append(", SYSTEM_UI_FLAG_HIDE_NAVIGATION(" + View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        + ")");
                extraFlag -= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            if ((SystemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
                sb.append(", SYSTEM_UI_FLAG_FULLSCREEN(" + View.SYSTEM_UI_FLAG_FULLSCREEN + ")");
                extraFlag -= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            if ((SystemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) != 0) {
                sb.append(", SYSTEM_UI_FLAG_LAYOUT_STABLE(" + View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        + ")");
                extraFlag -= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }

            if ((SystemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0) {
                sb.append(", SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION("
                        + View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION + ")");
                extraFlag -= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }

            if ((SystemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0) {
                sb.append(", SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN("
                        + View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN + ")");
                extraFlag -= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }

            if ((SystemUiVisibility & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0) {
                sb.append(", SYSTEM_UI_FLAG_IMMERSIVE(" + View.SYSTEM_UI_FLAG_IMMERSIVE + ")");
                extraFlag -= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }

            if ((SystemUiVisibility & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0) {
                sb.append(", SYSTEM_UI_FLAG_IMMERSIVE_STICKY("
                        + View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY + ")");
                extraFlag -= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            if ((SystemUiVisibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                sb.append(", SYSTEM_UI_FLAG_LIGHT_STATUS_BAR("
                        + View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR + ")");
                extraFlag -= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }

            // Each flag is subtracted only when its bit is set, so extraFlag ends as the input
            // with all known bits cleared.
            if (extraFlag != 0) {
                sb.append(", Extra(" + extraFlag + ")");
            }
        }

        return sb.toString();
    }

    /**
     * An audio-only call gaining any video always counts. Otherwise the answer depends on the
     * concept flags. Under the ATT, TMO, USC or CAN_COMMON concepts, RX_ENABLED or TX_ENABLED
     * moving to BIDIRECTIONAL counts. Outside those, and unless VZW, CCT or CHA is active, only
     * RX_ENABLED to BIDIRECTIONAL counts. Under VZW, CCT or CHA only the audio-only upgrade
     * counts. For example, TX_ENABLED to BIDIRECTIONAL is true only in the first group.
     */
    public static boolean needToUpdateModificationState(int oldState, int newState) {
        boolean ret = false;

        if ((oldState == VideoProfile.STATE_AUDIO_ONLY)
                && (newState != VideoProfile.STATE_AUDIO_ONLY)) {
            ret = true;
        } else if (VideoCallFeature.CONCEPT_USA_ATT() || VideoCallFeature.CONCEPT_USA_TMO()
                || VideoCallFeature.CONCEPT_USA_USC() || VideoCallFeature.CONCEPT_CAN_COMMON()) {
            // AT&T, T-Mobile USA, U.S. Cellular and Canada concepts
            if (((oldState == VideoProfile.STATE_RX_ENABLED)
                    || (oldState == VideoProfile.STATE_TX_ENABLED))
                    && (newState == VideoProfile.STATE_BIDIRECTIONAL)) {
                ret = true;
            }
        } else if (!VideoCallFeature.CONCEPT_USA_VZW() && !VideoCallFeature.CONCEPT_USA_CCT()
                && !VideoCallFeature.CONCEPT_USA_CHA()) {
            if ((oldState == VideoProfile.STATE_RX_ENABLED)
                    && (newState == VideoProfile.STATE_BIDIRECTIONAL)) {
                ret = true;
            }
        }

        log("needToUpdateModificationState : " + ret);
        return ret;
    }

    /*
     * Check the device's orientation is landscape or portrait.
     */
    public static boolean isDeviceLandScape() {
        /*
         * ROTATION_0 = 0; ROTATION_90 = 1; ROTATION_180 = 2; ROTATION_270 = 3;
         */
        int rotation = getDisplayRotation();

        // Only the 90 and 270 rotations count as landscape; 0 and 180 are portrait.
        if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Falls back to ROTATION_0 when the window manager has no default display.
     */
    public static int getDisplayRotation() {
        int ret = Surface.ROTATION_0;

        WindowManager wm = (WindowManager) InCallApp.getInstance().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (display != null) {
            ret = display.getRotation();
        }

        return (ret);
    }

    /**
     * Returns null for a null activity; otherwise it fills a new DisplayMetrics from the
     * activity's default display.
     */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics ret = null;

        if (null != activity) {
            ret = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(ret);
        }

        return (ret);
    }

    /**
     * Without an in-call activity the UI cannot be in the foreground, so the answer is false.
     */
    public static boolean isForegroundActivity() {
        InCallActivity activity = InCallPresenter.getInstance().getActivity();

        if (activity == null) {
            return false;
        }

        return activity.isForegroundActivity();
    }

    /**
     * Forwards to the presenter and silently does nothing when no video presenter exists.
     */
    public static void captureImage(boolean isFromLocalView) {
        VideoCallPresenter videoCallPresenter = UiAdapter.getInstance().getVideoCallPresenter();
        if (videoCallPresenter != null) {
            videoCallPresenter.captureImage(isFromLocalView);
        }
    }

    /**
     * Compares the raw count of available blocks, not a byte size, with 2, so the result does not
     * depend on block size.
     */
    public static boolean checkStorageMemorySpace() {
        File path = new File("/sdcard/");
        StatFs stat = new StatFs(path.getPath());

        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availBlocks = stat.getAvailableBlocks();
        log("Memory Size Avialable is in Kb : " + availBlocks);

        return availBlocks > 2;
    }

    /**
     * Converts free space to KB before comparing. For example, 500 blocks of 4096 bytes give 2000
     * KB, which passes the capture limit but fails the recording limit.
     */
    public static boolean checkStorageMemorySpace(boolean isVideoCall) {
        File path = new File("/sdcard/");
        StatFs stat = new StatFs(path.getPath());

        long availBlocks = stat.getAvailableBlocks();
        long blockSize = stat.getBlockSize();

        long availKbSize = ((availBlocks * blockSize) / 1024);
        log("Memory Size Avialable is in Kb : " + availKbSize);

        return availKbSize > (isVideoCall ? CHECKING_LOW_MEMORY_FOR_RECORDING
                : CHECKING_LOW_MEMORY_FOR_CAPTURE);
    }

    /**
     * The call is looked up with isPickImage true, so disconnecting and disconnected calls are
     * skipped. The low-memory toast comes before the call check, so it appears even when there is
     * no call. The picker gets the preview width and height; NEW_TASK is needed because the
     * activity starts from the application context.
     */
    public static void requestPickImageToGallery() {
        Call call = getCallForVT(CallList.getInstance(), null, true);

        if (!checkStorageMemorySpace(false)) {
            log("requestPickImageToGallery - failed because of low memory");
            InCallUtils.displayToastLong(R.string.memory_full_msg);
            return;
        }

        if (call == null) {
            log("requestPickImageToGallery - failed because primary call is not exist");
            return;
        }

        VideoDimension video = VideoDetails.getPreviewDimension(call);
        log("requestPickImageToGallery, " + video.toString());

        Intent intent = new Intent(getApplicationContext(), PickImageFromGallery.class);
        intent.putExtra("imageSelected", true);
        intent.putExtra("width", video.width);
        intent.putExtra("height", video.height);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        getApplicationContext().startActivity(intent);
    }

    /**
     * Recomputed on each call from the external storage root and the fixed temp name.
     */
    public static String getPickedImageTempFile() {
        String TempFilePath = Environment.getExternalStorageDirectory() + "/"
                + PICKED_IMAGE_FILE_TEMP;

        return TempFilePath;
    }

    public static void clearPickImageTempFile() {
        String filePath = getPickedImageTempFile();
        deleteFile(filePath);
    }

    /**
     * Wraps the single path in the array that scanFile expects. When the current foreground user
     * is not the owner, the scan runs through a context created for this process's user. If that
     * context is null, no scan happens. The listener is empty, so completion is ignored.
     */
    public static void mediaScan(String path) {
        Context context = getApplicationContext();
        String[] chPath = new String[1];
        chPath[0] = path;

        if (ActivityManager.getCurrentUser() != UserHandle.USER_OWNER) {
            UserHandle anotherUser = android.os.Process.myUserHandle();
            context = getContextForUser(anotherUser);
        }

        if (context != null) {

            MediaScannerConnection.scanFile(context, chPath, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }

                    });
        }
    }

    /**
     * Creates a context for this same package as the given user with flags 0; it returns null when
     * there is no application context.
     */
    public static Context getContextForUser(UserHandle user) {
        Context ret = null;

        Context appContext = getApplicationContext();

        if (null != appContext) {
            String pkgName = appContext.getPackageName();

            ret = ContextWrapper.createPackageContextAsUserWithInstance(appContext, pkgName, 0,
                                                                user);
        }

        return (ret);
    }

    /**
     * Starts the same picker activity as requestPickImageToGallery, but with imageSelected false,
     * no size extras and no CLEAR_TOP flag.
     */
    public static void selectVideoFromMyFiles() {
        log("In selectVideoFromMyFiles method");

        Intent intent = new Intent(getApplicationContext(), PickImageFromGallery.class);
        intent.putExtra("imageSelected", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        log("Out selectVideoFromMyFiles method");
    }

    /**
     * Returns null for a null name, a missing file, or content that BitmapFactory cannot decode.
     */
    public static Bitmap getBitmapFromFile(String fullFileName) {
        Bitmap ret = null;

        if (null != fullFileName) {
            File file = new File(fullFileName);
            if (null != file && file.exists()) {
                ret = BitmapFactory.decodeFile(fullFileName);
            }
        }
        return ret;
    }

    public static void sendPickedVideo(Uri uri) {
        VideoCallPresenter videoCallPresenter = UiAdapter.getInstance().getVideoCallPresenter();
        if (videoCallPresenter != null) {
            videoCallPresenter.sendPickedVideo(uri);
        }
    }

    /**
     * Reads the DATA column of the first row that the URI resolves to. The result stays null when
     * the cursor is null or empty, or when the provider throws SQLiteException or
     * UnsupportedOperationException. A null or empty URI shows the unsupported-file toast instead.
     * The cursor is always closed in finally.
     */
    public static String getVideoFileNameFromUri(Uri videoFileUri) {
        String filePath = null;
        if ((videoFileUri != null) && (videoFileUri.toString().length() > 0)) {
            log("getVideoFileNameFromUri : Uri is " + videoFileUri.toString());
            Cursor videoCursor = null;
            String[] filePathColumns = {
                    MediaStore.Video.VideoColumns.DATA
            };
            try {
                videoCursor = getApplicationContext().getContentResolver().query(videoFileUri,
                        filePathColumns, null, null, null);
                if ((videoCursor != null) && (videoCursor.getCount() > 0)) {
                    videoCursor.moveToFirst();
                    int columnIndex = videoCursor
                            .getColumnIndex(filePathColumns[0]);
                    filePath = videoCursor.getString(columnIndex);
                    log("Video file path is " + filePath);
                }
            } catch (SQLiteException e) {
                // no file path can be resolved
            } catch (UnsupportedOperationException e) {
                // no file path can be resolved
            } finally {
                if (videoCursor != null) {
                    videoCursor.close();
                    videoCursor = null;
                }
            }
        } else {
            InCallUtils.displayToastLong(R.string.file_not_supp);
            log("getVideoFileNameFromUri is null");
        }
        return filePath;
    }

    /**
     * Uses this class's getCallToDisplay with ignoreState false, so a disconnecting or
     * disconnected call can be returned when nothing else is displayed.
     */
    public static Call getForegroundCallForVT() {
        CallList callList = CallList.getInstance();
        return getCallToDisplay(callList, null, false);
    }

    /**
     * True when the "csvt_supprt" feature is present or PS video is available on the default voice
     * slot.
     */
    public static boolean isSupportVideoCall() {
        return ((InCallUIFeature.hasFeature("csvt_supprt")) || (ImsCommonUtils.isAvailablePSVT(InCallUtilsMultiSIM.getDefaultVoiceSlotId())));
    }

    /**
     * Tries candidates in a fixed priority: incoming, outgoing, pending outgoing (voice calls
     * only), active, then disconnecting and disconnected (skipped when isPickImage is true), then
     * background. Each must differ from outgoingCall. The second background call is returned
     * without that check and may be null. A null list returns null.
     */
    public static Call getCallForVT(CallList children, Call outgoingCall, boolean isPickImage) {
        if (children == null) {
            return null;
        }

        Call foregroundCall = children.getIncomingCall();
        if (foregroundCall != null && foregroundCall != outgoingCall) {
            return foregroundCall;
        }

        foregroundCall = children.getOutgoingCall();
        if (foregroundCall != null && foregroundCall != outgoingCall) {
            return foregroundCall;
        }

        foregroundCall = children.getPendingOutgoingCall();
        if (foregroundCall != null && foregroundCall != outgoingCall
                && CallTypeUtils.isVoiceCall(foregroundCall)) {
            return foregroundCall;
        }

        foregroundCall = children.getActiveCall();
        // With the china_cdma_call feature and a CDMA active call, the active candidate is
        // replaced by a CDMA lookup. With no excluded call it uses the latest call by id;
        // otherwise it uses the earliest call. If that lookup gives null or the excluded call, the
        // active call is not returned either, and the later candidates are tried.
        if (InCallUIFeature.hasFeature("china_cdma_call") && foregroundCall != null
                && foregroundCall.getPhoneType() == PhoneConstants.PHONE_TYPE_CDMA) {
            if (outgoingCall == null) {
                foregroundCall = children.getCdmaLatestCallFromId();
                if (foregroundCall != null) {
                    return foregroundCall;
                }
            } else {
                foregroundCall = children.getCdmaEarliestCall();
                if (foregroundCall != null && foregroundCall != outgoingCall) {
                    return foregroundCall;
                }
            }
        }

        if (foregroundCall != null && foregroundCall != outgoingCall) {
            return foregroundCall;
        }

        if (!isPickImage) {
            foregroundCall = children.getDisconnectingCall();
            if (foregroundCall != null && foregroundCall != outgoingCall) {
                return foregroundCall;
            }

            foregroundCall = children.getDisconnectedCall();
            if (foregroundCall != null && foregroundCall != outgoingCall) {
                return foregroundCall;
            }
        }

        foregroundCall = children.getBackgroundCall();
        if (foregroundCall != null && foregroundCall != outgoingCall) {
            return foregroundCall;
        }

        foregroundCall = children.getSecondBackgroundCall();
        return foregroundCall;
    }

    /**
     * InCallUtils is always asked with ignoreState true. A CONNECTING call that is audio-only is
     * shown at once; one with video state is shown only after its video call object exists.
     */
    public static Call getCallToDisplay(CallList callList, Call excludeCall, boolean ignoreState) {
        Call call = null;

        if (callList != null) {
            Call displayCall = InCallUtils.getCallToDisplay(callList, excludeCall, true);
            if (displayCall != null) {
                // a video call in state 13 is shown only once its video call is available
                if (displayCall.getState() == Call.State.CONNECTING) {
                    if (!displayCall.hasVideoState() || displayCall.getVideoCall() != null) {
                        call = displayCall;
                    }
                } else {
                    call = displayCall;
                }
            } else if (!ignoreState) {
                // Fallback used only when InCallUtils found nothing and ignoreState is false; the
                // excluded call is still never returned.
                Call disconnectCall = callList.getDisconnectingOrDisconnectedCall();
                if ((disconnectCall != null) && (disconnectCall != excludeCall)) {
                    call = disconnectCall;
                }
            }
        }
        return call;
    }
}
