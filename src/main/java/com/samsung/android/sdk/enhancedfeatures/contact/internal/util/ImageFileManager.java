/*
 * Stores and deletes contact profile images under the app-private "images" directory returned by
 * Context.getDir. That directory holds one subdirectory per contact, and each subdirectory holds
 * one file per image number. saveUserProfileImage writes the bytes and returns a path. The delete
 * methods remove one image, one contact's directory, or everything, and report the outcome as a
 * boolean.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileManager {

    private static final String TAG = ImageFileManager.class.getSimpleName();

    private static final String CONTACT_IMAGES = "images";

    /**
     * An existing file with the same image number is overwritten, not appended to. mkdir creates
     * only the contact's own level, which is enough because getDir has already created the root.
     */
    public static String saveUserProfileImage(Context context, long contactId, int no, byte[] imageData) {
        String returnPath = null;
        CLog.d("Save original profile image of contactId: " + contactId + " image no: " + no, TAG);
        // Returns null when context or imageData is null, when contactId is 0, or when writing fails.
        if (context != null && contactId != 0 && imageData != null) {
            File output = null;
            FileOutputStream fos = null;
            File rootDir = context.getDir(CONTACT_IMAGES, Context.MODE_PRIVATE);
            File contactDir = new File(rootDir, String.valueOf(contactId));
            if (!contactDir.exists()) {
                contactDir.mkdir();
            }
            output = new File(contactDir, String.valueOf(no));

            try {
                fos = new FileOutputStream(output, false);
                fos.write(imageData, 0, imageData.length);
            } catch (IOException e) {
                CLog.e(e, TAG);
                return null;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            returnPath = output.getAbsolutePath();

            // When the absolute path contains this package string, a relative "contactId/no" path
            // is returned instead. For example, contact 42, image 3 returns "42/3".
            if(returnPath != null && returnPath.contains("com.samsung.android.coreapps")) {
                returnPath = String.valueOf(contactId) + "/" + String.valueOf(no);
            }
        }
        return returnPath;
    }

    /**
     * Deletes two levels: the files in each contact directory, then the directory itself. Returns
     * true when the root does not exist, when it cannot be listed (it is then deleted), or when it
     * lists as empty after the loop and is deleted. If anything is left, the result stays false.
     */
    public static boolean deleteAllProfileImages(Context context) {
        CLog.d("Delete all profile images", TAG);
        boolean result = false;
        if (context != null) {
            File rootDir = context.getDir(CONTACT_IMAGES, Context.MODE_PRIVATE);
            if (!rootDir.exists()) {
                result = true;
            } else {
                File[] userDir = rootDir.listFiles();
                if (userDir == null) {
                    rootDir.delete();
                    result = true;
                } else {
                    for (File f : userDir) {
                        File[] files = f.listFiles();
                        if (files != null) {
                            for (File file : files){
                                file.delete();
                            }
                        }
                        f.delete();
                    }
                    // Lists the root again after the deletions to confirm nothing is left before
                    // the root itself is removed.
                    userDir = rootDir.listFiles();
                    if (rootDir.exists()) {
                        if (userDir != null && userDir.length == 0) {
                            rootDir.delete();
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * accountId is used directly as the directory name, so it must match the
     * String.valueOf(contactId) form that saveUserProfileImage used. Valid input returns true even
     * when the directory is absent. It returns false only when files remain after deletion.
     */
    public static boolean deleteUserProfile(Context context, String accountId) {
        CLog.d("Delete profile images of contact id:" + accountId, TAG);
        boolean result = false;
        if (context != null && !TextUtils.isEmpty(accountId)) {
            result = true;
            File rootDir = context.getDir(CONTACT_IMAGES, Context.MODE_PRIVATE);
            File f = new File(rootDir, accountId);
            if (f.exists()) {
                File[] files = f.listFiles();
                if (files == null) {
                    f.delete();
                } else {
                    for (File file : files) {
                        file.delete();
                    }
                    files = f.listFiles();
                    if (f.exists() && files != null && files.length == 0) {
                        f.delete();
                    } else {
                        result = false;
                    }
                }
            }

        }


        return result;
    }

    public static boolean deleteUserProfile(Context context, String accountId, int no) {
        CLog.d("Delete profile images of contact id:" + accountId + " no:" + no, TAG);
        boolean result = false;
        if (context != null && !TextUtils.isEmpty(accountId)) {
            result = true;
            File rootDir = context.getDir(CONTACT_IMAGES, Context.MODE_PRIVATE);
            File f = new File(rootDir, accountId);
            if (f.exists()) {
                // Both flags start true, so a missing file counts as success. The result is false
                // only when both files existed and neither could be deleted. For example, if only
                // "3" exists and its delete fails, the ".jpg" flag is still true and the method
                // returns true.
                boolean fileWithExtension = true;
                boolean fileWithoutExtension = true;

                File withExtensionFile = new File(f, String.valueOf(no) + ".jpg");
                if (withExtensionFile.exists()){
                    fileWithExtension = withExtensionFile.delete();
                }

                File withoutExtensionFile = new File(f, String.valueOf(no));
                if (withoutExtensionFile.exists()){
                    fileWithoutExtension = withoutExtensionFile.delete();
                }

                if(!fileWithExtension && !fileWithoutExtension){
                    result = false;
                }

            }
        }

        return result;
    }

}
