/*
 * Static helpers that manage versioned offline data packets whose file names start with "ivr".
 * They find such a packet in the app assets or in a directory, read its version from the first run
 * of digits in the name, copy it to a destination folder, and delete stale files. isNewPacket
 * combines findAssetsFileName and extractVersion to decide whether the bundled asset is newer than
 * a stored version. deleteFilesFromJson reads a JSON list of base names through readFileText and
 * removes each matching ".dat" file through deleteNamedFile. Where these methods catch I/O or JSON
 * errors, they log them and return null, false or -1 instead of rethrowing.
 */
package com.velroto.ivr.util;

import android.content.Context;
import android.text.TextUtils;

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

import com.velroto.ivr.io.IoUtils2;

public class FileUtils2 {

    /**
     * 提取版本号
     * @param fileName 文件名
     * @return 返回版本号，返回-1表明fileName是空的或者不包含数字
     */
    public static int extractVersion(String fileName) {
        int version;
        if(!TextUtils.isEmpty(fileName)) {
            // Only the first run of digits counts, so "ivr_12_3.dat" gives 12 and "ivr.dat" gives
            // -1.
            Pattern pattern = Pattern.compile("\\d+");
            Matcher matcher = pattern.matcher(fileName);
            if(matcher.find()) {
                // A digit run too large for an int makes Integer.valueOf throw
                // NumberFormatException, which is not caught here.
                version = Integer.valueOf(matcher.group(0));
            } else {
                version = -1;
            }
        } else {
            version = -1;
        }

        return version;
    }

    /**
     * 查找assets中的文件名
     * @param context context
     * @return 返回查找到的文件名
     */
    public static String findAssetsFileName(Context context) {
        String fileName = null;
        if(context != null) {
            try {
                // Returns the first asset at the assets root, in the order that list("") yields
                // them, whose name starts with "ivr". It returns null when the context is null,
                // nothing matches, or listing throws IOException.
                String[] files = context.getAssets().list("");
                if(files != null && files.length > 0) {
                    for(int i = 0; i < files.length; i++) {
                        if(files[i].startsWith("ivr")) {
                            fileName = files[i];
                            Logger.debug(Logger.TAG, " getAssetsFileName = " + fileName);
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                Logger.errorMessage(Logger.TAG, " getAssetsFileName error msg = " + e.getMessage());
            }
        }

        return fileName;
    }

    /**
     * 删除从delete.json中读取到的将要删除的文件
     * @param path path
     * @param name name
     */
    public static void deleteFilesFromJson(File path, String name) {
        if(path != null && !TextUtils.isEmpty(name)) {
            File jsonFile = new File(path, name);
            // Only the directory is checked for existence here; a missing JSON file makes
            // readFileText return null, and the empty check below then turns the call into a
            // no-op.
            if (path.exists()) {
                String jsonData = readFileText(jsonFile);
                if(!TextUtils.isEmpty(jsonData)) {
                    try {
                        // The file must hold a JSON array of base names, and each one gets ".dat"
                        // appended, so ["ivr3"] removes path/ivr3.dat.
                        JSONArray dataArray = new JSONArray(jsonData);
                        if(dataArray == null) {
                            Logger.errorMessage(Logger.TAG, " read the data from delete.json is empty ");
                        } else {
                            // A JSONException partway through ends the loop, but files deleted
                            // before it stay deleted.
                            for (int i = 0; i < dataArray.length(); i++) {
                                deleteNamedFile(path, dataArray.getString(i) + ".dat");
                            }
                        }
                    } catch (JSONException e) {
                        Logger.errorMessage(Logger.TAG, " JSONException: Unable to read the data from delete.json ");
                    }
                }
            }
        }
    }

    /**
     * 是否有新的数据包
     * @param context context
     * @param version 当前的版本号
     * @return 如果assets中的文件的版本号比当前版本号更新，返回true，否则返回false
     */
    public static boolean isNewPacket(Context context, int version) {
        boolean isNewPkg = false;
        if (context != null) {
            // A stored version of 0 counts as new without looking at the assets, so with a
            // non-null context it yields true.
            if(version == 0) {
                isNewPkg = true;
            } else {
                try {
                    String fileName = findAssetsFileName(context);
                    if(!TextUtils.isEmpty(fileName)) {
                        int assetsFileVersion = extractVersion(fileName);
                        Logger.debug(Logger.TAG, " assets file version = " + assetsFileVersion);
                        // For example, a stored version of 3 and an asset named "ivr5.dat" give 5
                        // > 3, so true. A missing asset leaves false, and a name without digits
                        // gives -1, which is never greater than a non-negative stored version.
                        isNewPkg = assetsFileVersion > version;
                    }
                } catch (Exception e) {
                    Logger.errorMessage(Logger.TAG, " isNewPacket error msg = " + e.getMessage());
                    isNewPkg = false;
                }
            }
        }

        return isNewPkg;
    }

    /**
     * 复制assets中的文件到指定文件夹
     * @param context context
     * @param fileName 文件名
     * @param destPath destPath
     * @return 复制成功，返回true，否则返回false
     */
    public static boolean copyAssetsFile(Context context, String fileName, File destPath) {
        // success starts as true and is cleared only by invalid arguments or an exception, so a
        // completed copy needs no explicit assignment.
        boolean success = true;
        if(context != null && !TextUtils.isEmpty(fileName) && destPath != null) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                if (!destPath.exists()) {
                    Logger.info(Logger.TAG, "copyAssetsFile mkdirs:" + destPath.getAbsolutePath());
                    // If mkdirs cannot create the folder, the FileOutputStream constructor below
                    // throws, and the catch returns false.
                    destPath.mkdirs();
                }
                File destFile = new File(destPath, fileName);
                is = context.getAssets().open(fileName);
                // FileOutputStream truncates an existing destination file, so an earlier copy with
                // the same name is replaced.
                fos = new FileOutputStream(destFile);
                IoUtils2.copy(is, fos);
            } catch (Exception e) {
                Logger.error(Logger.TAG, "copyAssetsFile error", e);
                success = false;
            } finally {
                // Both streams are handed to closeAll whether or not the copy finished.
                IoUtils2.closeAll(is, fos);
            }
        } else {
            success = false;
        }

        return success;
    }

    /**
     * 删除文件，文件夹则递归删除
     */
    public static boolean deleteFile(File path) {
        boolean success = false;
        if(path == null) {
            System.out.println("deleteFile the file is null");
        } else {
            if (!path.exists()) {
                System.out.println("deleteFile the file is not exist:" + path.getAbsolutePath());
            } else {
                // Without both read and write permission, nothing is deleted and false is
                // returned.
                if (path.canRead() && path.canWrite()) {
                    if (path.isFile()) {
                        path.delete();
                        success = true;
                    } else if (path.isDirectory()) {
                        File[] files = path.listFiles();
                        // Children are removed first because File.delete only removes an empty
                        // directory.
                        for (int i = 0; i < files.length; i++) {
                            deleteFile(files[i]);
                        }

                        path.delete();
                        // true means the path was a readable, writable file or directory; it does
                        // not reflect what the delete calls returned.
                        success = true;
                    }
                } else {
                    System.out.println("deleteFile has no permission:" + path.getAbsolutePath());
                }
            }
        }

        return success;
    }

    /**
     * 复制新的离线包到指定路径
     * @param srcDir srcDir
     * @param dstDir dstDir
     * @return 返回true表明复制成功，返回false表明复制失败
     */
    public static boolean copyOfflinePacket(File srcDir, File dstDir) {
        boolean copySuccess = false;
        if(dstDir != null && srcDir != null && srcDir.exists() && srcDir.isDirectory()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                if (!dstDir.exists()) {
                    dstDir.mkdirs();
                    Logger.info(Logger.TAG, "copy offline data file mkdirs:" + dstDir.getAbsolutePath());
                }
                // Only one file is copied: the first child of srcDir whose name starts with "ivr",
                // stored under the same name in dstDir.
                String fileName = getOfflineFileName(srcDir);
                // When no such file is found, copySuccess stays false.
                if(!TextUtils.isEmpty(fileName)) {
                    File srcFile = new File(srcDir, fileName);
                    File destFile = new File(dstDir, fileName);
                    if (srcFile != null && srcFile.exists() && srcFile.isFile()) {
                        fis = new FileInputStream(srcFile);
                        // An existing file of the same name in dstDir is truncated and
                        // overwritten.
                        fos = new FileOutputStream(destFile);
                        IoUtils2.copy(fis, fos);
                        copySuccess = true;
                    } else {
                        copySuccess = false;
                    }
                }
            } catch (Exception e) {
                Logger.errorMessage(Logger.TAG, "copyOfflinePacket error msg : " + e.getMessage());
                copySuccess = false;
            } finally {
                IoUtils2.closeAll(fis, fos);
            }
        } else {
            Logger.info(Logger.TAG, " new offline packet path is not exists ");
        }

        return copySuccess;
    }

    /**
     * 获取离线文件包的名字
     * @param dir 指定路径
     * @return 通过指定的路径，查找到离线包的名字
     */
    public static String getOfflineFileName(File dir) {
        String fileName = null;
        if(dir != null && dir.exists() && dir.isDirectory()) {
            try {
                // File.listFiles makes no ordering guarantee, so when several "ivr" files exist,
                // which one is returned depends on the file system.
                File[] files = dir.listFiles();
                if(files != null && files.length > 0) {
                    for(int i = 0; i < files.length; i++) {
                        if(files[i].getName().startsWith("ivr")) {
                            fileName = files[i].getName();
                            Logger.debug(Logger.TAG, " new offline packet file name = " + fileName);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.errorMessage(Logger.TAG, " getOfflineFileName error msg = " + e.getMessage());
            }
        }

        return fileName;
    }

    /**
     * 删除指定文件夹中的指定文件
     * @param path path
     * @param name name
     */
    private static void deleteNamedFile(File path, String name) {
        if(path != null && !TextUtils.isEmpty(name)) {
            // Exceptions are logged and swallowed, and nothing tells the caller whether the file
            // was removed.
            try {
                File file = new File(path, name);
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                Logger.errorMessage(Logger.TAG, "Exception: Unable to delete file properly ");
            }
        }
    }

    /**
     * 判断路径是否不存在或最多只包含一个文件
     * @param path path
     * @return 路径为空、不存在或子文件数不超过一个时返回true
     */
    public static boolean hasAtMostOneChild(File path) {
        File[] fs;
        // A null or missing path counts as having no children.
        if(path == null || !path.exists()) {
            return true;
        }
        fs = path.listFiles();
        return fs.length <= 1;
    }

    /**
     * 删除路径下的子文件夹及其中的文件
     * @param dirpath dirpath
     */
    public static void cleanSubfolders(File dirpath) {
        if(dirpath != null && dirpath.exists()) {
            // If dirpath is itself a file, it is deleted outright.
            if (dirpath.exists() && dirpath.isFile()) {
                dirpath.delete();
            } else if (dirpath.exists() && dirpath.isDirectory()) {
                File[] tmp = dirpath.listFiles();
                if (tmp != null && tmp.length != 0) {
                    for (int i = 0; i < tmp.length; i++) {
                        // Only direct subfolders are cleared; plain files directly inside dirpath
                        // are kept.
                        if (tmp[i].isDirectory()) {
                            File[] listFiles = tmp[i].listFiles();
                            if (listFiles == null) {
                                continue;
                            }

                            for (int j = 0; j < listFiles.length; j++) {
                                Logger.debug(Logger.TAG, " delete file " + listFiles[j].getName());
                                // Deletion goes one level deep, so a non-empty folder nested in a
                                // subfolder stays. File.delete on the subfolder then fails, and
                                // the subfolder remains too.
                                listFiles[j].delete();
                            }

                            Logger.debug(Logger.TAG, " delete folder " + tmp[i].getName());
                            tmp[i].delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * 读取文件的文本内容
     * @param file file
     * @return 返回对应文件里面的文本内容
     */
    private static String readFileText(File file) {
        String text = null;
        if(file != null) {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(file);
                if (fin != null) {
                    // The buffer is sized from available() and filled by a single read, then
                    // decoded as UTF-8.
                    int length = fin.available();
                    byte[] buffer = new byte[length];
                    fin.read(buffer);
                    String content = new String(buffer, "UTF-8");
                    fin.close();
                    text = content;
                }
            } catch (FileNotFoundException e) {
                Logger.errorMessage(Logger.TAG, "FileNotFoundException: delete.json is not exist ");
            } catch (IOException e) {
                Logger.errorMessage(Logger.TAG, "IOException: The file delete.json unable to read ");
            } finally {
                // On success fin is already closed above; closeAll here covers the paths where an
                // exception skipped that close.
                IoUtils2.closeAll(fin);
            }
        }

        return text;
    }
}
