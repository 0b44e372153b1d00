/*
 * Resolves bundled placeholder images to JPEG files in the app's private files directory, writing
 * each file from a drawable resource the first time it is asked for. The preview default image and
 * the capture notification image choose a filename from the call's camera dimension type and then
 * share getDefaultImageFilePath for the create-if-missing step. Two helpers recognise these files
 * again by a substring of their path.
 */
package com.android.incallui.vt.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.Log;
import com.android.incallui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager {
    public static final String DEFAULT_IMAGE_VGA = "preset_defaultimage_vga.jpg";
    public static final String DEFAULT_IMAGE_VGA_LAND = "preset_defaultimage_vga_land.jpg";
    public static final String DEFAULT_IMAGE_QVGA_LAND = "preset_defaultimage_qvga_land.jpg";
    public static final String DEFAULT_IMAGE_QCIF = "preset_defaultimage_qcif.jpg";
    public static final String NOTIFY_CAPTURING_VGA = "notify_capturing_vga.jpg";
    public static final String NOTIFY_CAPTURING_QCIF = "notify_capturing_qcif.jpg";
    public static final String NOTIFY_RECORDING_QCIF = "notify_recording_qcif.jpg";

    private static final String LOG_TAG = "SECVT:FileManager";

    /**
     * Writes the drawable as a JPEG at quality 100. MODE_PRIVATE replaces any existing file of
     * that name. On failure the error is logged and the file is deleted, so the caller returns null.
     */
    private static void createImageFileFromResId(Context context, int resId, String filename) {
        Drawable sourceImg = context.getResources().getDrawable(resId);
        Bitmap bm = null;

        if (sourceImg instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) sourceImg;
            bm = bd.getBitmap();
        } else {
            bm = BitmapFactory.decodeResource(context.getResources(), resId);
        }

        try {
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            boolean written = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            if (!written) {
                context.deleteFile(filename);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "createImageFileFromResId: " + e, true);
            context.deleteFile(filename);
        }
    }

    /**
     * Cuts a w by h region centred on the source.
     */
    public Bitmap cropBitmap(Bitmap bitmap, int w, int h) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int retX = 0;
        int retY = 0;
        // When the source is not larger than the target in a direction, the offset stays 0;
        // createBitmap then requires w and h to fit within the source, or it throws.
        if (srcWidth > w) {
            retX = (srcWidth - w) / 2;
        }
        if (srcHeight > h) {
            retY = (srcHeight - h) / 2;
        }

        // Example: a 640 by 480 source cropped to 176 by 144 gives retX 232 and retY 168.
        return Bitmap.createBitmap(bitmap, retX, retY, w, h);
    }

    /**
     * Returns the full path of filename under the files directory, or null when filename is null,
     * is not one of the known constants, or could not be written.
     */
    private static String getDefaultImageFilePath(String filename) {
        String filePath = null;

        int resId = R.drawable.videocall_hideme_vga_l;

        if (filename != null) {
            Context context = InCallApp.getInstance().getApplicationContext();

            // An existing file is returned as is and is never regenerated, even if its resource
            // has changed.
            filePath = context.getFilesDir() + "/" + filename;
            if (!isExistFile(filePath)) {
                log("getDefaultImageFilePath create " + filename);
                if (DEFAULT_IMAGE_QCIF.equals(filename)) {
                    resId = R.drawable.call_settings_default_image_qcif;
                } else if (DEFAULT_IMAGE_VGA.equals(filename)) {
                    resId = R.drawable.videocall_hideme_vga;
                } else if (DEFAULT_IMAGE_VGA_LAND.equals(filename)
                        || DEFAULT_IMAGE_QVGA_LAND.equals(filename)) {
                    resId = R.drawable.videocall_hideme_vga_l;
                } else if (NOTIFY_CAPTURING_VGA.equals(filename)) {
                    resId = R.drawable.video_call_capture_vga;
                } else if (NOTIFY_CAPTURING_QCIF.equals(filename)) {
                    resId = R.drawable.call_capture_noti_176x144;
                } else if (NOTIFY_RECORDING_QCIF.equals(filename)) {
                    resId = R.drawable.call_recording_noti_176x144;
                } else {
                    // An unknown filename yields no resource and so a null path, and nothing is
                    // written.
                    resId = -1;
                }

                if (resId == -1) {
                    filePath = null;
                } else {
                    createImageFileFromResId(context, resId, filename);
                    // createImageFileFromResId reports failure only by leaving no file, so
                    // existence is checked again.
                    if (!isExistFile(filePath)) {
                        filePath = null;
                    }
                }
            }
        }

        return filePath;
    }

    /**
     * Uses the first call to display; when there is none, the overload below falls back to the VGA
     * image.
     */
    public static String getPreviewDefaultImage() {
        return getPreviewDefaultImage(CallList.getInstance()
                .getFirstCallToDisplay(null));
    }

    /**
     * Dimension type 1 picks QCIF, 4 picks QVGA landscape, 6 picks VGA landscape, and any other
     * value, including the fallback 5 for a null call, keeps VGA.
     */
    public static String getPreviewDefaultImage(Call call) {
        int cameraDimension;

        if (call != null) {
            cameraDimension = call.getVideoDetails().getCameraDimensionType();
        } else {
            cameraDimension = 5;
        }

        String filePath = null;

        String filename = DEFAULT_IMAGE_VGA;
        if (cameraDimension == 1) {
            filename = DEFAULT_IMAGE_QCIF;
        } else if (cameraDimension == 4) {
            filename = DEFAULT_IMAGE_QVGA_LAND;
        } else if (cameraDimension == 6) {
            filename = DEFAULT_IMAGE_VGA_LAND;
        }

        filePath = getDefaultImageFilePath(filename);

        log("getPreviewDefaultImage  : " + filePath);

        return filePath;
    }

    private static boolean isExistFile(String fullpath) {
        boolean ret = false;
        if (fullpath != null) {
            File file = new File(fullpath);
            if (file != null && file.exists()) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Matches the "notify_" prefix that every NOTIFY_ filename shares, including the recording
     * image, anywhere in the path; null gives false.
     */
    public static boolean isNotificationImageForCapture(String path) {
        boolean ret = false;

        if (path != null) {
            ret = path.contains("notify_");
        }

        return ret;
    }

    /**
     * Matches the "preset_defaultimage_" prefix shared by the DEFAULT_IMAGE_ filenames; null gives
     * false.
     */
    public static boolean isPreviewDefaultImage(String path) {
        boolean ret = false;

        if (path != null) {
            ret = path.contains("preset_defaultimage_");
        }

        return ret;
    }

    private static void log(String s) {
        Log.d(LOG_TAG, s);
    }

    /**
     * Only dimension type 1 selects the QCIF capture image; any other value, or a null call, gives
     * the VGA one.
     */
    public static String getNotificationImageForCapture(Call call) {
        String filePath = null;
        int cameraDimension;

        if (call != null) {
            cameraDimension = call.getVideoDetails().getCameraDimensionType();
        } else {
            cameraDimension = 5;
        }

        String filename = NOTIFY_CAPTURING_VGA;
        if (cameraDimension == 1) {
            filename = NOTIFY_CAPTURING_QCIF;
        }

        filePath = getDefaultImageFilePath(filename);

        return filePath;
    }
}
