/*
 * Static helpers for file and stream work: building IOExceptions that keep a cause where the
 * platform allows it, closing cursors and streams while swallowing close errors, and deleting
 * directory trees. Others choose and create cache or files directories across internal and
 * external storage, split file names on dots, and check whether external storage is mounted. The
 * directory getters share one pattern: pick a directory by LocationOption, fall back when the
 * first choice is null, then create it if missing. A failed mkdirs is only logged.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class IoUtils {
    private static final String TAG = IoUtils.class.getSimpleName();

    /**
     * Decides which storage the directory getters try first; the fallback applies only when the
     * first lookup returns null.
     */
    public enum LocationOption {
        /**
         * get cache or files directory from internal only.
         */
        INTERNAL_ONLY,
        /** 
         *  first, search cache or files directory from internal, and 
         *  if internal storage do not exist, search from external storage.
         */
        USE_BOTH_INTERNAL_FIRST,
        /** 
         *  first, search cache or files directory from external, and 
         *  if external storage do not exist, search from intenal storage.
         */
        USE_BOTH_EXTERNAL_FIRST
     }

    public static IOException buildIOException(String detailMessage) {
        return new IOException(detailMessage);
    }

    @SuppressLint("NewApi")
    public static IOException buildIOException(String detailMessage, Throwable throwable) {
        // The IOException constructors that take a cause exist only from API level 9
        // (GINGERBREAD); below that the cause is dropped and only the message survives.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return buildIOException(detailMessage);
        }

        return new IOException(detailMessage, throwable);
    }

    @SuppressLint("NewApi")
    public static IOException buildIOException(Throwable cause) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // On older platforms only the cause's message is kept, and that message may be null.
            return buildIOException(cause.getMessage());
        }

        return new IOException(cause);
    }

    public static void closeCursorQuietly(Cursor cursor) {
        if (cursor != null) {
            // Unlike the stream variants, this catches no exception.
            cursor.close();
        }
    }

    public static void closeStreamQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // Close errors are printed and swallowed so callers can use these in finally
                // blocks without masking an earlier exception.
                e.printStackTrace();
            }
        }
    }

    public static void closeStreamQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeStreamQuietly(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeStreamQuietly(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteDirectory(File directory) {
        // listFiles returns null when the path is a plain file or cannot be read; then only the
        // final delete runs, so passing a file deletes that file.
        File[] files = directory.listFiles();

        if (files != null) {
            int size = files.length;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    if (files[i].isFile()) {
                        if (!files[i].delete()) {
                            ShopLog.w("Can't delete directory. " + files[i].getAbsolutePath(), TAG);
                        }
                    } else {
                        // Children are emptied first because File.delete removes only empty
                        // directories.
                        deleteDirectory(files[i]);
                        // A second delete is tried only if the first fails; a failure is logged
                        // and the walk goes on.
                        if (!files[i].delete() && !files[i].delete()) {
                            ShopLog.w("Can't delete directory. " + files[i].getAbsolutePath(), TAG);
                        }
                    }
                }
            }
        }

        // Fails, with only a log line, if any entry inside could not be removed.
        if (!directory.delete()) {
            ShopLog.d("directory delete failed", TAG);
        }
    }

    public static File getCacheDirectory(Context context) {
        return getCacheDirectory(context, LocationOption.INTERNAL_ONLY);
    }

    public static File getCacheDirectory(Context context, LocationOption option) {
        File cacheDir;

        switch (option) {
            case INTERNAL_ONLY:
                cacheDir = context.getCacheDir();
                break;
            case USE_BOTH_INTERNAL_FIRST:
                cacheDir = context.getCacheDir();
                if (cacheDir == null) {
                    cacheDir = context.getExternalCacheDir();
                }
                break;
            case USE_BOTH_EXTERNAL_FIRST:
                cacheDir = context.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = context.getCacheDir();
                }
                break;
            default:
                cacheDir = context.getExternalCacheDir();
                if (cacheDir == null) {
                    cacheDir = context.getCacheDir();
                }
        }

        // A failed mkdirs is only logged and the directory is returned anyway.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            ShopLog.w("Can't make directory. " + cacheDir.getAbsolutePath(), TAG);
        }

        return cacheDir;
    }

    public static String getFileExtension(String filename) {
        String extension = "";
        if (!TextUtils.isEmpty(filename)) {
            // Takes everything after the first dot, so "a.tar.gz" gives "tar.gz". For "readme"
            // with no dot, indexOf gives -1 and substring(0) returns the whole "readme". Null or
            // empty input gives "".
            extension = filename.substring(filename.indexOf(".") + 1);

        }

        return extension;
    }

    public static String getFileName(String filename) {
        String name = filename;
        if (!TextUtils.isEmpty(filename)) {
            // Splits on a literal dot and keeps the first piece: "a.tar.gz" gives "a" and
            // ".hidden" gives "". "..." splits to an empty array, so the name stays "...". Null
            // and empty input are returned unchanged.
            String[] filenameArray = filename.split("\\.");

            if (filenameArray != null && filenameArray.length != 0) {
                name = filenameArray[0];
            }
        }

        return name;
    }

    public static File getFilesDirectory(Context context) {
        return getFilesDirectory(context, LocationOption.INTERNAL_ONLY);
    }

    public static File getFilesDirectory(Context context, LocationOption option) {
        File filesDir;

        switch (option) {
            case INTERNAL_ONLY:
                filesDir = context.getFilesDir();
                break;
            case USE_BOTH_INTERNAL_FIRST:
                filesDir = context.getFilesDir();
                if (filesDir == null) {
                    // getExternalFilesDir(null) gives the root of the app's external files area,
                    // or null when shared storage is unavailable.
                    filesDir = context.getExternalFilesDir(null);
                }
                break;
            case USE_BOTH_EXTERNAL_FIRST:
                filesDir = context.getExternalFilesDir(null);
                if (filesDir == null) {
                    filesDir = context.getFilesDir();
                }
                break;
            default:
                filesDir = context.getExternalFilesDir(null);
                if (filesDir == null) {
                    filesDir = context.getFilesDir();
                }
        }
        if (!filesDir.exists() && !filesDir.mkdirs()) {
            ShopLog.w("Can't make directory. " + filesDir.getAbsolutePath(), TAG);
        }

        return filesDir;
    }

    public static File getFilesInternalDirectory(Context context) {
        // Always uses internal storage regardless of LocationOption; a failed mkdirs is logged at
        // debug level only.
        File filesDir = context.getFilesDir();

        if (!filesDir.exists() && !filesDir.mkdirs()) {
            ShopLog.d("mkdir fail, getfilesIntrnal", TAG);
        }
        
        return filesDir;
    }

    public static boolean isExternalStorageAvailable() {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it counts as unavailable here.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
