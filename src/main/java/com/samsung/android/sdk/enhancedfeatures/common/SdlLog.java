/*
 * A static logging facade formats messages with the calling thread id, optional tag or owner
 * strings and optional object identity hashes. It emits every line under one fixed tag, either to
 * android.util.Log or, on a ship build where it exists, to the secutil logger. Per-level boolean
 * flags gate each public method; they start enabled, init sets them from a configured level,
 * setLevel can overwrite them, and D_FLAG also decides whether debugStr masks its input. The
 * static initializer probes for the secutil class and reads the build type and ship property once,
 * which fixes routing for the process. GET_LOG_BY_TYPE and saveLog dump device details plus the
 * current logcat buffer.
 */
package com.samsung.android.sdk.enhancedfeatures.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Properties;

public class SdlLog {
    private static final boolean DEBUG_LOG = false;

    private static final String TAG = "LibSDL Log";
    /**
     * Numeric levels run from 1 for error to 5 for verbose; init maps the integer loglevel read
     * from properties onto these, so a configured value outside 1..5 matches no case.
     */
    private static final int ERROR = 1;
    private static final int WARN = 2;
    private static final int INFO = 3;
    private static final int DEBUG = 4;
    private static final int VERBOSE = 5;
    public static final String BUILD_TYPE_ENG = "eng";
    /**
     * Read during class initialization, before the static block below runs, because field
     * initializers and static blocks execute in textual order.
     */
    private static final String mShipBuild = SystemProperties.get("ro.product_ship");
    /**
     * Each flag gates one family of public level methods; all start true, so logging is fully on
     * until init or setLevel changes them.
     */
    private static boolean E_FLAG = true;
    private static boolean D_FLAG = true;
    private static boolean I_FLAG = true;
    private static boolean W_FLAG = true;
    private static boolean V_FLAG = true;

    /**
     * Set from the ro.product_ship system property. When true and the secutil logger is available, logs go
     * through it, and debug and verbose logging are turned off in init.
     */
    private static boolean SHIP_BUILD;

    /**
     * True only when Build.TYPE is "eng"; initLoglevel then returns verbose without reading any
     * properties file.
     */
    public static final boolean ENG_VER;

    /**
     * True when the secutil Log class can be loaded; wtf uses it whenever this is true, while the
     * secX helpers also require SHIP_BUILD.
     */
    public static boolean SEC_LOG;

    static {
        try {
             // Loading by name lets the class initialize on devices where that class is absent;
             // any exception, including ClassNotFoundException, leaves the flag false.
             Class.forName("android.util.secutil.Log");
             SEC_LOG = true;
        } catch (Exception e) {
             SEC_LOG = false;
        }
        // SHIP_BUILD still holds its default false here because it is assigned later in this
        // block, so this message always goes to android.util.Log.d.
        secD(TAG, "SEC_LOG - " + SEC_LOG);

        // To check version
        ENG_VER = isEngBinary();

        // The match ignores case, so "TRUE" counts; an empty or unset property gives false.
        if ("true".equalsIgnoreCase(mShipBuild))
            SHIP_BUILD = true;
        else
            SHIP_BUILD = false;
    }

    public static final void writeToFile(final String filePath) {
    }

    /**
     * Retrieve phone information and the latest log data from the device. The phone information includes
     * brand, manufacturer, model, SDK version, application version name and application version code.
     *
     * @param context
     */
    public static final String GET_LOG(final Context context) {
        // A null type means no logcat filter, so the whole buffer is dumped.
        return GET_LOG_BY_TYPE(context, null);
    }

    public static final String GET_LOG_BY_TYPE(final Context context, String type) {

        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String sdkVersion = Build.VERSION.SDK;

        String versionName = "";
        int versionCode = 0;

        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                // If the package lookup fails, versionName and versionCode keep their defaults of
                // empty string and 0 and the dump still proceeds.
                versionName = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).versionName;
                versionCode = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        String phoneInfo =
                "Brand: " + brand + "\n" + "Manufacturer: " + manufacturer + "\n" + "Model: " + model + "\n"
                        + "API Version: " + sdkVersion + "\n" + "Application Version Name: " + versionName + "\n"
                        + "Application Version Code: " + versionCode + "\n";

        String[] cmd;
        if (null == type) {
            // -d dumps the current buffer and exits instead of streaming, so the read loop below
            // ends; -v time prefixes each line with a timestamp.
            cmd = new String[] {"logcat", "-d", "-v", "time"};
        } else {
            // type:V shows every priority for the given tag while *:S silences all other tags; for
            // example type "LibSDL Log" keeps only lines logged through this class.
            cmd = new String[] {"logcat", "-d", "-v", "time", type + ":V", "*:S"};
        }

        Process process;
        try {
            process = Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
            // Failure to start logcat yields an empty string, without the phone information
            // header.
            return "";
        }

        BufferedReader bufferedReader = null;
        String line = "";
        String seperator = System.getProperty("line.separator");
        StringBuilder log = new StringBuilder();
        try {
            // On an IOException mid-read, the text collected so far, including the header, is
            // still returned.
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            log.append("---------------------------------------------------------------\n");
            log.append(phoneInfo);
            log.append("---------------------------------------------------------------\n");

            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
                log.append(seperator);
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
            // Destroying the process in finally ends the logcat child even if reading stopped
            // early.
            process.destroy();
        }

        return log.toString();
    }

    /**
     * The message comes before the tag, "[threadId][msg] tag", as in the three-argument log
     * helper, and no level flag is checked.
     */
    public static final void wtf(String tag, String msg) {

        StringBuilder builder = new StringBuilder();
        builder.append("[" + Thread.currentThread().getId() + "]");
        builder.append("[" + msg + "]" + " ");
        builder.append(tag);
        // Unlike the secX helpers, this uses secutil whenever the class exists, regardless of
        // SHIP_BUILD.
        if (SEC_LOG)
            android.util.secutil.Log.wtf(TAG, builder.toString());
        else
            Log.wtf(TAG, builder.toString());
    }

    /**
     * Generate Enhanced Log line
     */
    public static final void wtf(String tag, String owner, String msg) {

        // Produces "[tag][threadId][msg] owner", the same layout as the four-argument log helper.
        StringBuilder builder = new StringBuilder();
        builder.append("[" + tag + "]");
        builder.append("[" + Thread.currentThread().getId() + "]");
        builder.append("[" + msg + "]" + " ");
        builder.append(owner);
        if (SEC_LOG)
            android.util.secutil.Log.wtf(TAG, builder.toString());
        else
            Log.wtf(TAG, builder.toString());
    }

    /**
     * Each public level method checks its flag first, so a disabled level skips all string
     * building; the overloads differ only in which private log helper formats the line.
     */
    public static final void v(String tag, String msg) {
        if (V_FLAG)
            log(VERBOSE, tag, msg);
    }

    /**
     * Generate Enhanced Log line
     */
    public static final void v(String tag, String owner, String msg) {
        if (V_FLAG)
            log(VERBOSE, tag, owner, msg);
    }

    /**
     * The object itself is not printed; only its identity hash is appended to the message, which
     * tells instances apart without calling toString.
     */
    public static final void v(String tag, String msg, Object object) {
        if (V_FLAG)
            log(VERBOSE, tag, msg, object);
    }

    /**
     * Generate Enhanced Log line
     */
    public static final void v(String tag, String owner, String msg, Object object) {
        if (V_FLAG)
            log(VERBOSE, tag, owner, msg, object);
    }

    public static final void d(String tag, String msg) {
        if (D_FLAG)
            log(DEBUG, tag, msg);
    }

    /**
     * Generate Enhanced Log line
     */
    public static final void d(String tag, String owner, String msg) {
        if (D_FLAG)
            log(DEBUG, tag, owner, msg);
    }

    public static final void d(String tag, String msg, Object object) {
        if (D_FLAG)
            log(DEBUG, tag, msg, object);
    }

    /**
     * Generate Enhanced Log line
     */
    public static final void d(String tag, String owner, String msg, Object object) {
        if (D_FLAG)
            log(DEBUG, tag, owner, msg, object);
    }

    public static final void e(String tag, String msg) {
        if (E_FLAG)
            log(ERROR, tag, msg);
    }

    /**
     * Generate Enhanced Log line
     */
    public static final void e(String tag, String owner, String msg) {
        if (E_FLAG)
            log(ERROR, tag, owner, msg);
    }

    public static final void e(String tag, String msg, Object object) {
        if (E_FLAG)
            log(ERROR, tag, msg, object);
    }

    /**
     * Generate Enhanced Log line
     */
    public static final void e(String tag, String owner, String msg, Object object) {
        if (E_FLAG)
            log(ERROR, tag, owner, msg, object);
    }

    public static final void i(String tag, String msg) {
        if (I_FLAG)
            log(INFO, tag, msg);
    }

    /**
     * Generate Enhanced Log line
     */
    public static final void i(String tag, String owner, String msg) {
        if (I_FLAG)
            log(INFO, tag, owner, msg);
    }

    public static final void i(String tag, String msg, Object object) {
        if (I_FLAG)
            log(INFO, tag, msg, object);
    }

    /**
     * Generate Enhanced Log line
     */
    public static final void i(String tag, String owner, String msg, Object object) {
        if (I_FLAG)
            log(INFO, tag, owner, msg, object);
    }

    public static final void w(String tag, String msg) {
        if (W_FLAG)
            log(WARN, tag, msg);
    }

    /**
     * Generate Enhanced Log line
     */
    public static final void w(String tag, String owner, String msg) {
        if (W_FLAG)
            log(WARN, tag, owner, msg);
    }

    public static final void w(String tag, String msg, Object object) {
        if (W_FLAG)
            log(WARN, tag, msg, object);
    }

    /**
     * Generate Enhanced Log line
     */
    public static final void w(String tag, String owner, String msg, Object object) {
        if (W_FLAG)
            log(WARN, tag, owner, msg, object);
    }

    /**
     * Logs the stack trace of the throwable together with the message
     */
    public static final void e(Throwable throwable, String msg) {
        // The full stack trace is passed as the tag, so in the output it follows the message:
        // "[threadId][msg] <trace>". The trace is built before the flag check.
        String TempTag = getStringFromThrowable(throwable);
        if (E_FLAG)
            log(ERROR, TempTag, msg);
    }

    public static final void e(Throwable throwable, String msg, Object object) {
        String TempTag = getStringFromThrowable(throwable);
        if (E_FLAG)
            log(ERROR, TempTag, msg, object);
    }

    /**
     * Generate Enhanced Log line
     */
    public static final void e(String tag, Throwable throwable, String msg) {
        // Here the trace fills the owner slot, giving "[tag][threadId][msg] <trace>".
        String TempTag = getStringFromThrowable(throwable);
        if (E_FLAG)
            log(ERROR, tag, TempTag, msg);
    }

    public static final void e(String tag, Throwable throwable, String msg, Object object) {
        String TempTag = getStringFromThrowable(throwable);
        if (E_FLAG)
            log(ERROR, tag, TempTag, msg, object);
    }

    // Internal use only

    private static void secD(String tag, String msg) {
        // Both conditions are needed; on a non-ship build, or where the secutil class is missing,
        // output goes to android.util.Log at the matching priority.
        if (SEC_LOG && SHIP_BUILD) {
            android.util.secutil.Log.secD(tag, msg);
        } else
            Log.d(tag, msg);
    }

    private static void secE(String tag, String msg) {
        if (SEC_LOG && SHIP_BUILD) {
            android.util.secutil.Log.secE(tag, msg);
        } else
            Log.e(tag, msg);
    }

    private static void secI(String tag, String msg) {
        if (SEC_LOG && SHIP_BUILD) {
            android.util.secutil.Log.secI(tag, msg);
        } else
            Log.i(tag, msg);
    }

    private static void secV(String tag, String msg) {
        if (SEC_LOG && SHIP_BUILD) {
            android.util.secutil.Log.secV(tag, msg);
        } else
            Log.v(tag, msg);
    }

    private static void secW(String tag, String msg) {
        if (SEC_LOG && SHIP_BUILD) {
            android.util.secutil.Log.secW(tag, msg);
        } else
            Log.w(tag, msg);
    }

    /**
     * Whether this is an eng build
     */
    public static boolean isEngBinary() {
        return BUILD_TYPE_ENG.equals(android.os.Build.TYPE);
    }

    /**
     * Every line is logged under the fixed TAG, and the caller's tag becomes text at the end: tag
     * "Net", msg "open" on thread 12 gives "[12][open] Net".
     */
    private static void log(int LEVEL, String tag, String msg) {

        StringBuilder builder = new StringBuilder();
        builder.append("[" + Thread.currentThread().getId() + "]");
        builder.append("[" + msg + "]" + " ");
        builder.append(tag);
        // LEVEL values other than the five constants reach default and log nothing.
        switch (LEVEL) {
            case VERBOSE:
                secV(TAG, builder.toString());
                break;

            case DEBUG:
                secD(TAG, builder.toString());
                break;

            case INFO:
                secI(TAG, builder.toString());
                break;

            case WARN:
                secW(TAG, builder.toString());
                break;

            case ERROR:
                secE(TAG, builder.toString());
                break;

            default:
                break;
        }
    }

    /**
     * The caller's tag leads and objectName trails: tag "Net", objectName "Conn", msg "open" on
     * thread 12 gives "[Net][12][open] Conn".
     */
    private static void log(int LEVEL, String tag, String objectName, String msg) {

        StringBuilder builder = new StringBuilder();
        builder.append("[" + tag + "]");
        builder.append("[" + Thread.currentThread().getId() + "]");
        builder.append("[" + msg + "]" + " ");
        builder.append(objectName);
        switch (LEVEL) {
            case VERBOSE:
                secV(TAG, builder.toString());
                break;

            case DEBUG:
                secD(TAG, builder.toString());
                break;

            case INFO:
                secI(TAG, builder.toString());
                break;

            case WARN:
                secW(TAG, builder.toString());
                break;

            case ERROR:
                secE(TAG, builder.toString());
                break;

            default:
                break;
        }
    }

    private static void log(int LEVEL, String tag, String msg, Object object) {

        StringBuilder builder = new StringBuilder();
        builder.append("[" + Thread.currentThread().getId() + "]");
        // Appends the identity hash in hex, so a hash of 255 turns "open" into "open-ff"; a null
        // object hashes to 0, giving "open-0".
        msg += "-" + Integer.toHexString(System.identityHashCode(object));
        builder.append("[" + msg + "]" + " ");
        builder.append(tag);
        switch (LEVEL) {
            case VERBOSE:
                secV(TAG, builder.toString());
                break;

            case DEBUG:
                secD(TAG, builder.toString());
                break;

            case INFO:
                secI(TAG, builder.toString());
                break;

            case WARN:
                secW(TAG, builder.toString());
                break;

            case ERROR:
                secE(TAG, builder.toString());
                break;

            default:
                break;
        }
    }

    private static void log(int LEVEL, String tag, String objectName, String msg, Object object) {

        StringBuilder builder = new StringBuilder();
        builder.append("[" + tag + "]");
        builder.append("[" + Thread.currentThread().getId() + "]");
        // Same identity-hash suffix as the three-argument variant, added before the message is
        // bracketed.
        msg += "-" + Integer.toHexString(System.identityHashCode(object));
        builder.append("[" + msg + "]" + " ");
        builder.append(objectName);
        switch (LEVEL) {
            case VERBOSE:
                secV(TAG, builder.toString());
                break;

            case DEBUG:
                secD(TAG, builder.toString());
                break;

            case INFO:
                secI(TAG, builder.toString());
                break;

            case WARN:
                secW(TAG, builder.toString());
                break;

            case ERROR:
                secE(TAG, builder.toString());
                break;

            default:
                break;
        }
    }

    /*
     * Sets the log flags from the configured log level.
     */

    public static void init(Context context) {
        // initLoglevel returns 0 when no level could be read, which lands in the default branch
        // below.
        final int logLevel = initLoglevel(context);
        secD(TAG, "Logging level is: " + logLevel);

        // Cases have no break until ERROR, so a level enables its own flag and every less verbose
        // one, e.g. INFO (3) sets I, W and E. Nothing here clears a flag, and all flags start
        // true.
        switch (logLevel) {
            case VERBOSE:
                V_FLAG = true;
            case DEBUG:
                D_FLAG = true;
            case INFO:
                I_FLAG = true;
            case WARN:
                W_FLAG = true;
            case ERROR:
                E_FLAG = true;
                break;
            default:
                secD(TAG, "Not a valid log level.");
                break;
        }

        // On ship builds debug and verbose are forced off after the switch, even when VERBOSE was
        // configured; a later setLevel call can still turn them back on.
        if (SHIP_BUILD) {
            V_FLAG = false;
            D_FLAG = false;
        } else {
            // These lines go straight to android.util.Log under their own tag and bypass the level
            // flags.
            final String SDKLOG = "SDKLOG";
            Log.i(SDKLOG, "Shipbuild = " + SHIP_BUILD);
            Log.i(SDKLOG, "ENG ver = " + ENG_VER);
            Log.i(SDKLOG, "SEC_LOG = " + SEC_LOG);
        }
    }

    /**
     * Method to prepare Log Level
     */
    private static int initLoglevel(Context context) {
        final Properties properties = new Properties();
        final String LOGLEVEL = "loglevel";
        int value = 0;

        try {
            // Eng builds return VERBOSE before any file access.
            if (ENG_VER) {
                secD(TAG, "ENG BINARY");
                return VERBOSE;
            }
            secD(TAG, "USER BINARY");

            try {
                // A properties file at the external storage root takes precedence over the bundled
                // asset; any failure opening or parsing it, not only a missing file, switches to
                // the asset.
                try (FileInputStream fis =
                        new FileInputStream(new File(Environment.getExternalStorageDirectory(),
                                "coreapps_custom.properties"))) {
                    properties.load(fis);
                }
            } catch (Exception ex) {
                secD(TAG, "Custom properties file not found. - " + ex.toString());
                secD(TAG, "Initializing default... ");
                // If the asset also fails, the finally block still runs and the exception ends in
                // the outer catch.
                try (InputStream is = context.getAssets().open("log/user.properties")) {
                    properties.load(is);
                }
            } finally {
                // The level is read even when loading the default properties failed
                value = Integer.parseInt(properties.getProperty(LOGLEVEL));
            }
            // The finally block parses the loglevel key; a missing key makes getProperty return
            // null and parseInt throw, as does non-numeric text, so both reach the outer catch and
            // the method returns 0. Example: loglevel=3 returns INFO.
            return value;
        } catch (Exception e) {
            secD(TAG, "Error in initializing logger. " + e.toString());
        }

        return value;
    }

    /**
     * With debug logging off, non-empty input is masked to its last four characters, e.g.
     * "abcdef1234" becomes "XXXX...1234", and input of four or fewer characters becomes "XXXX".
     * Null or empty input, or any input while D_FLAG is on, is returned unchanged.
     */
    public static String debugStr(String in) {
        if (!D_FLAG) {
            if (!TextUtils.isEmpty(in)) {
                int inputLen = in.length();
                String ret = "";
                if (inputLen > 4) {
                    ret = "XXXX..." + in.substring(inputLen - 4, inputLen);
                } else {
                    ret = "XXXX";
                }
                return ret;
            }
        }
        return in;
    }

    /**
     * Set the Logger level
     */
    public static void setLevel(boolean eflag, boolean dflag, boolean iflag, boolean wflag, boolean vflag) {
        // Overwrites all five flags directly, including any ship-build override applied by init.
        E_FLAG = eflag;
        D_FLAG = dflag;
        I_FLAG = iflag;
        W_FLAG = wflag;
        V_FLAG = vflag;
    }

    /**
     * Save logs by creating new file in the form coreapps_yyyyMMddHHmm.txt
     *
     * @param context
     * @return the saved file, or null if it could not be written
     */
    @SuppressWarnings("resource")
    public static File saveLog(Context context) {
        // With minute resolution, two saves within the same minute use the same name, and
        // MODE_PRIVATE replaces the earlier file's content.
        String date = new SimpleDateFormat("yyyyMMddHHmm").format(System.currentTimeMillis());
        String filename = "coreapps_" + date + ".txt";
        try (FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            // getBytes encodes with the platform default charset.
            outputStream.write(GET_LOG(context).getBytes());
            // openFileOutput writes into getFilesDir, so this rebuilds the path of the file just
            // written.
            File path = new File(context.getFilesDir(), filename);
            if (path.exists()) {
                return path;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when opening or writing fails, or when the file is not found after writing.
        return null;
    }

    /**
     * Helper method to get a stack trace from a throwable object
     */
    public static String getStringFromThrowable(final Throwable throwable) {

        // printStackTrace writes the exception class, message, frames and causes into this
        // in-memory buffer, which toString decodes with the default charset.
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        PrintStream pstream = new PrintStream(ostream);
        throwable.printStackTrace(pstream);
        return ostream.toString();
    }
}
