/*
 * Static helpers for Android file work: reading a whole file into memory, copying and deleting
 * files or directory trees, renaming, and handling an offline package whose file name starts with
 * "ivr". For that package, getAssetsFileName finds the first "ivr" entry in the assets root and
 * getNumFromString turns its first run of digits into a version. isNewPacket compares that version
 * with a stored one, and copyAssetsFile or copyOfflinePacket place the package file in a target
 * directory. deleteDat reads a JSON array of names and removes the matching ".dat" files through a
 * private delete that skips paths resolving outside the given directory. The class keeps no state
 * between calls.
 */
package com.velroto.android.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.velroto.android.common.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class FileUtils {

    /**
     * Sizes the buffer from available() and fills it with one read call, so a 10-byte file yields
     * a 10-element array. Returns null for a null or missing file or when opening or reading
     * fails; the finally block closes the stream on every path.
     */
    public static byte[] getBytesFromFile(File file) {
        if (file != null && file.exists()) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                int length = is.available();

                byte[] bytes = new byte[length];
                is.read(bytes);
                return bytes;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch ( IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Copies one file, or a whole directory tree by recursion, into dst. The source must exist and
     * be both readable and writable, or the result is false. For a directory, each child is copied
     * to a same-named child of dst, so copying dir a holding b.txt to c gives c/b.txt.
     */
    public static boolean cp(File src, File dst) {

        if (src == null) {
            System.out.println("deleteFile the file is null");
            return false;
        }

        if (dst == null) {
            return false;
        }

        if (!src.exists()) {
            System.out.println("deleteFile the file is not exist:" + src.getAbsolutePath());
            return false;
        }

        // Writability of the source is also required, so a read-only source is never copied.
        if (!src.canRead() || !src.canWrite()) {
            System.out.println("deleteFile has no permission:" + src.getAbsolutePath());
            return false;
        }

        if (src.isFile()) {
            FileInputStream is = null;
            FileOutputStream os = null;
            try {
                is = new FileInputStream(src);
                // Opening dst this way truncates any existing file there.
                os = new FileOutputStream(dst);
                IOUtils.copy(is, os);

                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs after the return above as well, so the streams are closed on success and on
                // failure.
                IOUtils.closeQuietly(is, os);
            }

            return false;
        } else if (src.isDirectory()) {
            if (!dst.exists()) {
                // 创建目标文件夹
                dst.mkdirs();
            }
            File[] listFile = src.listFiles();
            // listFiles can return null on an I/O error; the loop then copies nothing and the
            // directory still reports true, as it does whatever the children return.
            for (int i = 0; listFile != null && i < listFile.length; i++) {
                cp(listFile[i], new File(dst, listFile[i].getName()));
            }
            return true;
        }

        // Reached when src exists but is neither a regular file nor a directory.
        return false;
    }

    /**
     * Removes whatever is at dest, then renames src onto it; the result is the one renameTo gives.
     * Because the removal comes first, an existing dest is gone even when the rename then returns
     * false.
     */
    public static boolean move(String src, String dest) {
        if (src == null) {
            return false;
        }
        if (dest == null) {
            return false;
        }

        // The return value is ignored; a missing dest only logs and the rename still runs.
        FileUtils.delete(new File(dest));

        File srcFile = new File(src);
        try {
            boolean ret = srcFile.renameTo(new File(dest));
            return ret;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes a file or, depth first, a directory tree; the target must exist and be readable and
     * writable. The result is true once deletion was attempted, whether or not File.delete
     * succeeded.
     */
    public static boolean delete(File src) {
        if (src == null) {
            System.out.println("deleteFile the file is null");
            return false;
        }

        if (!src.exists()) {
            System.out.println("deleteFile the file is not exist:" + src.getAbsolutePath());
            return false;
        }

        if (!src.canRead() || !src.canWrite()) {
            System.out.println("deleteFile has no permission:" + src.getAbsolutePath());
            return false;
        }

        if (src.isFile()) {
            src.delete();
            return true;
        } else if (src.isDirectory()) {
            File[] listFile = src.listFiles();
            for (int i = 0; i < listFile.length; i++) {
                delete(listFile[i]);
            }

            // The directory is removed only after its children, because File.delete removes a
            // directory only when it is empty.
            src.delete();
            return true;
        }

        return false;
    }

    public static boolean exists(File file) {
        if (file != null) {
            return file.exists();
        }

        return false;
    }

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String LOG_TAG = "VelrotoIVRCommon";

    /**
     * targetDir is used both as the asset name and as the output file name under path: with
     * targetDir "x.dat" and path /p, asset x.dat is written to /p/x.dat, overwriting it. Any
     * exception is logged and gives false.
     */
    public static boolean copyAssetsFile(Context mContext, String targetDir, File path) {
        if (mContext == null) {
            return false;
        }

        if (TextUtils.isEmpty(targetDir)) {
            return false;
        }

        if (path == null) {
            return false;
        }

        FileOutputStream out = null;
        InputStream is = null;
        try {
            if (!path.exists()) {
                Logger.i(LOG_TAG, "copyAssetsFile mkdirs:" + path.getAbsolutePath());
                path.mkdirs();
            }
            File file = new File(path, targetDir);

            is = mContext.getAssets().open(targetDir);
            out = new FileOutputStream(file);
            IOUtils.copy(is, out);

            return true;
        } catch (Exception e) {
            Logger.e(LOG_TAG, "copyAssetsFile error", e);
            return false;
        } finally {
            IOUtils.closeQuietly(is, out);
        }
    }


    /**
     * The old location must be an existing directory. The first entry whose name starts with "ivr"
     * is copied to the same name in the new directory, which is created if missing; that entry
     * must be a regular file.
     */
    public static boolean copyOfflinePacket(File oldOfflineFilePath, File newOfflineFilePath) {
        if (newOfflineFilePath == null || oldOfflineFilePath == null
                || !oldOfflineFilePath.exists() || !oldOfflineFilePath.isDirectory()) {
            Logger.i(LOG_TAG, " new offline packet path is not exists ");
            return false;
        }

        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            if (!newOfflineFilePath.exists()) {
                newOfflineFilePath.mkdirs();
                Logger.i(LOG_TAG, "copy offline data file mkdirs:" + newOfflineFilePath.getAbsolutePath());
            }
            // Only the first matching entry in listing order is copied.
            String targetDir = getOfflineFileName(oldOfflineFilePath);
            if (TextUtils.isEmpty(targetDir)) {
                return false;
            }
            File fromFile = new File(oldOfflineFilePath, targetDir);
            File toFile = new File(newOfflineFilePath, targetDir);
            if (!fromFile.exists() || !fromFile.isFile()) {
                return false;
            }
            fis = new FileInputStream(fromFile);
            fos = new FileOutputStream(toFile);
            IOUtils.copy(fis, fos);

            return true;
        } catch (Exception e) {
            Logger.e(LOG_TAG, "copyOfflinePacket error msg : " + e.getMessage());
        } finally {
            IOUtils.closeQuietly(fis, fos);
        }
        // Reached only after an exception has been logged in the catch block.
        return false;
    }

    /**
     *  判断是否有外存卡
     */
    public static boolean isExternalStorageAvailable() {
        // Only the mounted state counts; a card mounted read-only reports false.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            return true;
        }
        return false;
    }

    /**
     *  对比离线包版本是否是新版本
     */
    public static boolean isNewPacket(Context mContext, int dataFileVersion) {
        // A stored version of 0 counts as no installed data, so the asset always counts as newer.
        // Otherwise the asset is newer only if its version is strictly greater: asset "ivr12.dat"
        // gives 12, so stored 10 returns true and stored 12 returns false. No asset, or a name
        // without digits (-1), gives false.
        if (mContext == null) {
            return false;
        }
        if (dataFileVersion == 0) {
            return true;
        }
        try {
            String assetsFileName = getAssetsFileName(mContext);
            if (!TextUtils.isEmpty(assetsFileName)) {
                int assetsFileVersion = getNumFromString(assetsFileName);
                Logger.d(LOG_TAG, " assets file version = " + assetsFileVersion);
                if (assetsFileVersion > dataFileVersion) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, " isNewPacket error msg = " + e.getMessage());
        }

        return false;
    }

    /**
     *  获取外存卡指定目录下ivr扩展包的名称
     */
    public static String getOfflineFileName(File path) {
        // Returns the first entry name starting with "ivr". File.listFiles guarantees no order, so
        // with several matches the chosen one can vary.
        if (path == null || !path.exists() || !path.isDirectory()) {
            return null;
        }
        try {
            File[] files = path.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().startsWith("ivr")) {
                        Logger.d(LOG_TAG, " new offline packet file name = " + files[i].getName());
                        return files[i].getName();
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, " getOfflineFileName error msg = " + e.getMessage());
        }

        return null;
    }

    /**
     *  获取本地assets目录中ivr扩展包的名称
     */
    public static String getAssetsFileName(Context mContext) {
        AssetManager assetManager = null;
        if (mContext == null) {
            return null;
        }
        try {
            assetManager = mContext.getAssets();
            // An empty path lists the top level of the assets folder.
            String[] assetsFile = assetManager.list("");
            if (assetsFile != null && assetsFile.length > 0) {
                for (int i = 0; i < assetsFile.length; i++) {
                    if (assetsFile[i].startsWith("ivr")) {
                        Logger.d(LOG_TAG, " getAssetsFileName = " + assetsFile[i]);
                        return assetsFile[i];
                    }
                }
            }
        } catch (IOException e) {
            Logger.e(LOG_TAG, " getAssetsFileName error msg = " + e.getMessage());
        }

        return null;
    }

    /**
     *  读取离线语音包内对象文件
     */
    private static String getStream(File file){
        // Reads the whole file as UTF-8 text using the same available()-sized single read as
        // getBytesFromFile. Returns null for a null file or when it cannot be opened or read.
        if(file == null) return null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            byte[] b = new byte[input.available()];
            input.read(b);
            String txt = new String(b, "UTF-8");
            input.close();
            return txt;
        } catch (FileNotFoundException e) {
            Logger.e(LOG_TAG, "FileNotFoundException: delete.json is not exist ");
        } catch (IOException e) {
            Logger.e(LOG_TAG, "IOException: The file delete.json unable to read ");
        } finally {
            IOUtils.closeQuietly(input);
        }
        return null;
    }


    /**
     *  删除离线语音包内pattern文件
     */
    public static void deleteDat(File dirPath, String jsonName) {
        // The file jsonName inside dirPath must hold a JSON array of base names; each gets ".dat"
        // appended and is deleted from dirPath, so ["a","b"] removes a.dat and b.dat. On a JSON
        // error the loop stops, and files deleted before it stay deleted.
        if (dirPath == null) return;
        if (TextUtils.isEmpty(jsonName)) return;
        File datFile = new File(dirPath, jsonName);

        if (dirPath.exists()) {
            String txt = getStream(datFile);
            if(TextUtils.isEmpty(txt)) return;

            try {
                JSONArray jsonArray = new JSONArray(txt);

                for (int i = 0; i < jsonArray.length(); i++) {
                    delete(dirPath, jsonArray.getString(i) + ".dat");
                }
            } catch (JSONException e) {
                Logger.e(LOG_TAG, " JSONException: Unable to read the data from delete.json ");
            }
        }
    }

    /**
     * Deletes dirPath/filePath only if its canonical path lies under dirPath's canonical path, so
     * a name like "../x.dat" that resolves outside is skipped.
     */
    private static void delete(File dirPath, String filePath) {
        if (dirPath == null) return;
        if (TextUtils.isEmpty(filePath)) return;

        try {
            File file = new File(dirPath,filePath);
            String basePath = dirPath.getCanonicalPath();
            // The trailing separator stops a sibling such as /data/pkg2 from passing a prefix
            // check against /data/pkg.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(basePath)) {
                return;
            }
            if (file.exists()) {
                file.delete();
            }
        }catch (Exception e) {
            Logger.e(LOG_TAG, "Exception: Unable to delete file properly ");
        }

    }

    public static boolean isEmptyFolder(File file) {
        // A null or missing folder counts as empty.
        if (file == null || !file.exists()) {
            return true;
        }
        File[] listFiles = file.listFiles();
        if (listFiles.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * A plain file is deleted directly. For a directory, each child directory has its direct
     * entries deleted and is then deleted itself. Plain files directly under path, and path
     * itself, remain. A non-empty grandchild directory is not removed, and neither is its parent.
     */
    public static void deleteFile(File path) {
        if (path == null || !path.exists()) {
            return;
        }
        if (path.exists() && path.isFile()) {
            path.delete();
        } else if (path.exists() && path.isDirectory()) {
            File[] listFiles = path.listFiles();
            if (listFiles == null || listFiles.length == 0) {
                return;
            }
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isDirectory()) {
                    File[] files = listFiles[i].listFiles();
                    if (files == null || files.length == 0) {
                        Logger.d(LOG_TAG, " delete folder " + listFiles[i].getName());
                        listFiles[i].delete();
                        continue;
                    }
                    for (int j = 0; j < files.length; j++) {
                        Logger.d(LOG_TAG, " delete file " + files[j].getName());
                        files[j].delete();
                    }
                    Logger.d(LOG_TAG, " delete folder " + listFiles[i].getName());
                    listFiles[i].delete();
                }
            }
        }
    }

    /**
     * Returns the first run of digits as an int, so "ivr_2_15" gives 2. Empty input or no digits
     * gives -1. A run too large for an int makes Integer.valueOf throw NumberFormatException,
     * which isNewPacket catches.
     */
    public static int getNumFromString(String str){
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(str);
        if(m.find()){
            return Integer.valueOf(m.group(0));
        }
        return -1;
    }
}
