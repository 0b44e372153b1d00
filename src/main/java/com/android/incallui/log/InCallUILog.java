/*
 * Level-prefixed logging that sends each message to logcat and, on builds whose type is not
 * "user", also appends a timestamped copy to a text file. The d, e, i and w methods put their
 * level letter in front of the tag and pass the message to out, which formats the line. p computes
 * a duration and formats the same kind of line itself. Every file write goes through the
 * synchronized writeLog, which picks a per-user path, deletes the file once it grows past about 1
 * MiB, and then appends.
 */
package com.android.incallui.log;

import android.os.Build;
import android.os.UserHandle;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InCallUILog {

    private static final String BUILD_TYPE_USER = "user";
    private static final String DATA_LOG_FILE_NAME = "incallui.txt";
    private static final String DATA_LOG_DIR = "/data/log/";
    private static final String DATA_LOG_INCALLUI_TXT = DATA_LOG_DIR + DATA_LOG_FILE_NAME;
    /**
     * Limit of 1,048,576 bytes. Once the file is larger than this, it is deleted before the next
     * append, so logging starts again from an empty file instead of rotating.
     */
    private static final long MAX_SIZE_OF_LOG_FILE = 1 * 1024 * 1024;
    private static final String PERFORMANCE = "P/";

    public static void d(String tag, String msg) {
        Log.d("D/" + tag, msg);
        out("D/" + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e("E/" + tag, msg);
        out("E/" + tag, msg);
    }

    /**
     * Returns a new SimpleDateFormat on each call, because SimpleDateFormat instances are not
     * thread-safe and these static methods take no lock while formatting.
     */
    private static DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }

    public static void i(String tag, String msg) {
        Log.i("I/" + tag, msg);
        out("I/" + tag, msg);
    }

    /**
     * Builds one line from the timestamp, tag and message, ending in a newline. Any exception
     * while formatting or writing is logged to logcat and does not reach the caller.
     */
    private static void out(String tag, String msg) {
        try {
            long currentTime = System.currentTimeMillis();
            Date date = new Date(currentTime);
            String currentTimeString = getDateFormat().format(date);
            String logMsg = currentTimeString + " " + tag + " : " + msg + "\n";
            writeLog(logMsg);
        } catch (Exception e) {
            Log.e("LogMsg", e.getMessage());
        }
    }

    /**
     * Example: start 1000 and end 1250 append ",duration-250ms start-1000ms end-1250ms" to the
     * message. The line is logged at info level and written to the file directly rather than
     * through out, so its tag carries only the P/ prefix.
     */
    public static void p(String tag, String msg, long start, long end) {
        tag = "P/" + tag;
        msg += ",duration-" + (end - start) + "ms" + " start-" + start + "ms" + " end-" + end + "ms";

        Log.i(tag, msg);
        try {
            long currentTime = System.currentTimeMillis();
            Date date = new Date(currentTime);
            String currentTimeString = getDateFormat().format(date);
            String logMsg = currentTimeString + " " + tag + " : " + msg + "\n";
            writeLog(logMsg);
        } catch (Exception e) {
            Log.e("LogMsg", e.getMessage());
        }
    }

    public static void w(String tag, String msg) {
        Log.w("W/" + tag, msg);
        out("W/" + tag, msg);
    }

    /**
     * Synchronized so that concurrent appends cannot interleave or race on the size check and
     * delete. On user builds nothing is written.
     */
    private static synchronized void writeLog(String msg) {
        if (!android.os.Build.TYPE.equals(BUILD_TYPE_USER)) {
            String logPath = DATA_LOG_INCALLUI_TXT;
            int myUserID = UserHandle.myUserId();
            // User 0 writes to the shared log directory. Any other user gets a log file under that
            // user's own data directory.
            if(myUserID != 0){
                logPath = "/data/user/" + myUserID + "/com.samusng.android.incallui/incallui.log";
            }
            RandomAccessFile raf = null;
            try {
                File f = new File(logPath);
                if (!f.exists()) {
                    f.createNewFile();
                }
                // The delete runs before the file is opened, and the "rw" open below creates the
                // file again, so this message begins a fresh log.
                if (f.length() > MAX_SIZE_OF_LOG_FILE) {
                    f.delete();
                    f = new File(logPath);
                }
                if (f != null) {
                    // Makes the file readable by everyone, not just its owner.
                    f.setReadable(true, false);
                }
                raf = new RandomAccessFile(logPath, "rw");
                // Seeks to the end so each message is appended. writeBytes keeps only the low
                // eight bits of each char.
                raf.seek(raf.length());
                raf.writeBytes(msg);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
