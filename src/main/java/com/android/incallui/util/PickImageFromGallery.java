/*
 * A short-lived activity that opens a gallery picker for a picture or a video, hands the choice to
 * the active video call, then finishes. onCreate picks the mode from the imageSelected extra and
 * starts the request, and onActivityResult handles the result and ends the activity. For pictures,
 * the gallery crops into a temporary file whose path is kept in a static field between those two
 * steps. That file is deleted after the result is handled, or when the picker cannot be started.
 */
package com.android.incallui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.android.incallui.R;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallLog;

public class PickImageFromGallery extends Activity {
    public static final String HEIGHT = "height";
    public static final String LOG_TAG = "PickImageFromGallery";
    /**
     * Static, so it is shared by every instance of this activity; it is set in onCreate, read in
     * onActivityResult and set to null after the temporary file is deleted.
     */
    private static String mFilePath = null;
    private final int REQUEST_PICK_IMAGE_FROM_GALLERY = 100;
    private final int REQUEST_PICK_VIDEO_FROM_GALLERY = 101;
    public static final String WIDTH = "width";

    public void log(String msg) {
        Log.d(LOG_TAG, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        VideoCallLog.image("PICK_GALLERY_IMAGE : onActivityResult : requestCode" + requestCode + ", resultCode"
                + resultCode + ", data" + intent);
        switch (requestCode) {
            case REQUEST_PICK_IMAGE_FROM_GALLERY:
                // -1 is Activity.RESULT_OK; a cancelled pick, missing data or no displayable video
                // call skips sending. The bitmap is read from mFilePath, where the crop output was
                // written, not from the returned intent.
                if (resultCode == -1 && intent != null && VideoCallUtils.hasFirstAliveVideoCallToDisplay()) {
                    Bitmap imgResized = VideoCallUtils.resizeImage(VideoCallUtils.getBitmapFromFile(mFilePath));
                    if (imgResized != null) {
                        VideoCallLog.image("PICK_GALLERY_IMAGE : onActivityResult : Image, Bitmap["
                                + imgResized.getWidth() + " X " + imgResized.getHeight() + "]");
                        // The resized copy goes to a separate file name, so the deletion below
                        // only removes the crop output.
                        VideoCallUtils.saveBitmapToFile(imgResized, "during_vt_photo.jpg");
                        VideoCallControl.sendPickedImage();
                    }
                }
                break;
            case REQUEST_PICK_VIDEO_FROM_GALLERY:
                if (resultCode == -1 && intent != null && VideoCallUtils.hasFirstAliveVideoCallToDisplay()) {
                    VideoCallLog.image("PICK_GALLERY_IMAGE : onActivityResult : uri=" + intent.getData());
                    VideoCallUtils.sendPickedVideo(intent.getData());
                    break;
                }
                break;
        }
        // Runs after the switch for every image result, whether it succeeded or was cancelled.
        if (requestCode == REQUEST_PICK_IMAGE_FROM_GALLERY) {
            InCallUtils.deleteFile(mFilePath);
            mFilePath = null;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is absent the boolean defaults to true, so the picture path is taken; a
        // null temporary path ends the activity at once.
        if (getIntent().getExtras().getBoolean("imageSelected", true)) {
            mFilePath = VideoCallUtils.getPickedImageTempFile();
            if (mFilePath == null) {
                finish();
                return;
            }
            requestPickImage(getIntent().getExtras().getInt(WIDTH), getIntent().getExtras().getInt(HEIGHT));
            return;
        }
        requestPickVideo();
    }

    protected void requestPickImage(int w, int h) {
        VideoCallLog.image("PICK_GALLERY_IMAGE : requestPickImage, " + w + " X " + h);
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.Gallery");
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setType("image/*");
        // Asks the picker to crop to w by h and write a JPEG to the temporary file URI, which
        // onActivityResult later reads.
        intent.putExtra("crop", "true");
        intent.putExtra("resizeW", w);
        intent.putExtra("resizeH", h);
        intent.putExtra("output", VideoCallUtils.makeFileUri(mFilePath));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("senderIsVideoCall", true);
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE_FROM_GALLERY);
        } catch (ActivityNotFoundException e) {
            InCallUtils.displayToast(R.string.application_not_found);
            log("No activity found for intent: " + intent);
            InCallUtils.deleteFile(mFilePath);
            mFilePath = null;
            finish();
        }
    }

    protected void requestPickVideo() {
        VideoCallLog.image("PICK_GALLERY_IMAGE : requestPickVideo");
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setClassName("com.sec.android.gallery3d", "com.sec.android.gallery3d.app.Gallery");
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Video needs no temporary file: onActivityResult passes the picked content URI on
        // directly.
        intent.setType("video/*");
        intent.putExtra("only3gp", true);
        intent.putExtra("senderIsVideoCall", true);
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        try {
            startActivityForResult(intent, REQUEST_PICK_VIDEO_FROM_GALLERY);
        } catch (ActivityNotFoundException e) {
            InCallUtils.displayToast(R.string.application_not_found);
            log("No activity found for intent: " + intent);
            finish();
        }
    }
}
