/*
 * Static logging helper that wraps each message with the calling thread's id, a caller label and
 * optionally an object's identity hash, then sends it at one of five severities to either the
 * platform SemLog utility class or android.util.Log. The static initializer probes whether that
 * utility class can be loaded, reads the ship-build property and the build type; init(Context)
 * later raises per-level flags from a properties file, and setLevel overwrites them directly.
 * Every public level method reads those shared static flags, which all start true, so everything
 * logs until init or setLevel runs. The class can also dump logcat with a device and app header
 * into a string or a private file.
 */
package com.samsung.android.sdk.enhancedfeatures.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.SemSystemProperties;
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

public class SemLog {
    public static final String BUILD_TYPE_ENG = "eng";

    /**
     * Severity codes 1 (error) through 5 (verbose); the public methods pass these as literals and
     * the switches in log() and init() match on the same numbers, so renumbering means changing
     * all of them together.
     */
    private static final int DEBUG = 4;

    private static final boolean DEBUG_LOG = false;

    private static final int ERROR = 1;

    private static final int INFO = 3;

    private static final String TAG = "LibSE Log";

    private static final int VERBOSE = 5;

    private static final int WARN = 2;

    public static final boolean ENG_VER;

    /**
     * True when the platform SemLog utility class loads; together with SHIP_BUILD it chooses the
     * output backend in the sec* methods.
     */
    public static boolean SEC_LOG;

    /**
     * Raw value of the ship-build system property; only a case-insensitive "true" makes SHIP_BUILD
     * true, and any other value, empty included, counts as not shipped.
     */
    private static final String mShipBuild;

    /**
     * Per-level gates checked by the public methods before any formatting; they are mutable static
     * state with no synchronization.
     */
    private static boolean E_FLAG;

    private static boolean D_FLAG;

    private static boolean I_FLAG;

    private static boolean W_FLAG;

    private static boolean V_FLAG;

    private static boolean SHIP_BUILD;

    static {
        mShipBuild = SemSystemProperties.get("ro.product_ship");
        SEC_LOG = false;
        E_FLAG = true;
        D_FLAG = true;
        I_FLAG = true;
        W_FLAG = true;
        V_FLAG = true;
        // Loading by name is only a presence probe: any failure leaves SEC_LOG false, and the
        // direct calls to that class further down are only taken when SEC_LOG is true.
        try {
            Class.forName("com.samsung.android.util.SemLog");
            SEC_LOG = true;
        } catch (Exception e) {
            SEC_LOG = false;
        }
        // SHIP_BUILD has not been assigned yet here and still holds its default false, so this
        // first message always goes to Log.d.
        secD("LibSE Log", "SEC_LOG - " + SEC_LOG);
        ENG_VER = isEngBinary();
        if ("true".equalsIgnoreCase(mShipBuild)) {
            SHIP_BUILD = true;
        } else {
            SHIP_BUILD = false;
        }
    }

    /**
     * Runs logcat in dump mode (-d, print and exit) with timestamps and returns a header of device
     * and app details followed by every output line. Returns "" if the process cannot be started,
     * and a partial text if reading fails midway.
     */
    public static final String GET_LOG_BY_TYPE(Context ctx, String type) {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String apiVersion = Build.VERSION.SDK;
        String appVersionName = "";
        int appVersionCode = 0;
        PackageManager pm = ctx.getPackageManager();
        // If the package lookup fails, the version name stays "" and the code stays 0 in the
        // header.
        if (pm != null) {
            try {
                appVersionName = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).versionName;
                appVersionCode = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        String device_info = "Brand: " + brand + "\n" + "Manufacturer: " + manufacturer + "\n" + "Model: " + model + "\n" + "API Version: " + apiVersion + "\n" + "Application Version Name: " + appVersionName + "\n" + "Application Version Code: " + appVersionCode + "\n";
        // With type "Foo" the command becomes logcat -d -v time Foo:V *:S, keeping all levels for
        // that tag and silencing every other tag; with null no filter is applied.
        String[] query = type == null ? new String[]{"logcat", "-d", "-v", "time"} : new String[]{"logcat", "-d", "-v", "time", type + ":V", "*:S"};
        try {
            Process process = Runtime.getRuntime().exec(query);
            String line = System.getProperty("line.separator");
            StringBuilder result = new StringBuilder();
            try {
                BufferedReader buff = new BufferedReader(new InputStreamReader(process.getInputStream()));
                result.append("---------------------------------------------------------------\n");
                result.append(device_info);
                result.append("---------------------------------------------------------------\n");
                while (true) {
                    String outputLine = buff.readLine();
                    if (outputLine == null) {
                        break;
                    }
                    result.append(outputLine);
                    result.append(line);
                }
                // The reader is closed only when reading finishes without error.
                buff.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static final String GET_LOG(Context ctx) {
        return GET_LOG_BY_TYPE(ctx, null);
    }

    /**
     * Not gated by any level flag or by SHIP_BUILD; the text is "[threadId][message] identifier",
     * so the message sits in brackets and the identifier follows.
     */
    public static final void wtf(String identifier, String message) {
        StringBuilder builder = new StringBuilder();
        builder.append("[" + Thread.currentThread().getId() + "]");
        builder.append("[" + message + "] ");
        builder.append(identifier);
        if (SEC_LOG) {
            com.samsung.android.util.SemLog.wtf("LibSE Log", builder.toString());
        } else {
            Log.wtf("LibSE Log", builder.toString());
        }
    }

    /**
     * The TAG parameter shadows the class constant and is only added as a leading bracket; the
     * logcat tag is still the fixed literal.
     */
    public static final void wtf(String TAG, String identifier, String message) {
        StringBuilder builder = new StringBuilder();
        builder.append("[" + TAG + "]");
        builder.append("[" + Thread.currentThread().getId() + "]");
        builder.append("[" + message + "] ");
        builder.append(identifier);
        if (SEC_LOG) {
            com.samsung.android.util.SemLog.wtf("LibSE Log", builder.toString());
        } else {
            Log.wtf("LibSE Log", builder.toString());
        }
    }

    /**
     * The e, w, i, d and v families share one pattern: check the level's flag, then pick a log()
     * overload by argument count. Passing a String as the third argument selects the least_caller
     * overload, not the identity-hash one, because String is more specific than Object.
     */
    public static final void e(String identifier, String message) {
        if (E_FLAG) {
            log(1, identifier, message);
        }
    }

    /**
     * The stack trace is rendered before the flag check, so that cost is paid even when errors are
     * switched off.
     */
    public static final void e(String identifier, Throwable exception, String least_caller) {
        String exceptionString = getStringFromThrowable(exception);
        if (E_FLAG) {
            log(1, identifier, exceptionString, least_caller);
        }
    }

    public static final void e(String identifier, Throwable exception, String least_caller, Object obj) {
        String exceptionString = getStringFromThrowable(exception);
        if (E_FLAG) {
            log(1, identifier, exceptionString, least_caller, obj);
        }
    }

    public static final void e(String identifier, String message, String least_caller) {
        if (E_FLAG) {
            log(1, identifier, message, least_caller);
        }
    }

    public static final void e(String identifier, String message, String least_caller, Object obj) {
        if (E_FLAG) {
            log(1, identifier, message, least_caller, obj);
        }
    }

    public static final void e(String identifier, String message, Object obj) {
        if (E_FLAG) {
            log(1, identifier, message, obj);
        }
    }

    /**
     * The trace text is passed as the identifier, so the three-argument log() prints it after the
     * brackets: "[threadId][least_caller] trace".
     */
    public static final void e(Throwable exception, String least_caller) {
        String exceptionString = getStringFromThrowable(exception);
        if (E_FLAG) {
            log(1, exceptionString, least_caller);
        }
    }

    public static final void e(Throwable exception, String least_caller, Object obj) {
        String exceptionString = getStringFromThrowable(exception);
        if (E_FLAG) {
            log(1, exceptionString, least_caller, obj);
        }
    }

    /**
     * printStackTrace writes the full trace, including causes, into memory, and it is decoded with
     * the default charset; a null exception throws NullPointerException.
     */
    public static String getStringFromThrowable(Throwable exception) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        exception.printStackTrace(ps);
        return baos.toString();
    }

    public static final void w(String identifier, String message) {
        if (W_FLAG) {
            log(2, identifier, message);
        }
    }

    public static final void w(String identifier, String message, String least_caller) {
        if (W_FLAG) {
            log(2, identifier, message, least_caller);
        }
    }

    public static final void w(String identifier, String message, String least_caller, Object obj) {
        if (W_FLAG) {
            log(2, identifier, message, least_caller, obj);
        }
    }

    public static final void w(String identifier, String message, Object obj) {
        if (W_FLAG) {
            log(2, identifier, message, obj);
        }
    }

    public static final void i(String identifier, String message) {
        if (I_FLAG) {
            log(3, identifier, message);
        }
    }

    public static final void i(String identifier, String message, String least_caller) {
        if (I_FLAG) {
            log(3, identifier, message, least_caller);
        }
    }

    public static final void i(String identifier, String message, String least_caller, Object obj) {
        if (I_FLAG) {
            log(3, identifier, message, least_caller, obj);
        }
    }

    public static final void i(String identifier, String message, Object obj) {
        if (I_FLAG) {
            log(3, identifier, message, obj);
        }
    }

    public static final void d(String identifier, String message) {
        if (D_FLAG) {
            log(4, identifier, message);
        }
    }

    public static final void d(String identifier, String message, String least_caller) {
        if (D_FLAG) {
            log(4, identifier, message, least_caller);
        }
    }

    public static final void d(String identifier, String message, String least_caller, Object obj) {
        if (D_FLAG) {
            log(4, identifier, message, least_caller, obj);
        }
    }

    public static final void d(String identifier, String message, Object obj) {
        if (D_FLAG) {
            log(4, identifier, message, obj);
        }
    }

    public static final void v(String identifier, String message) {
        if (V_FLAG) {
            log(5, identifier, message);
        }
    }

    public static final void v(String identifier, String message, String least_caller) {
        if (V_FLAG) {
            log(5, identifier, message, least_caller);
        }
    }

    public static final void v(String identifier, String message, String least_caller, Object obj) {
        if (V_FLAG) {
            log(5, identifier, message, least_caller, obj);
        }
    }

    public static final void v(String identifier, String message, Object obj) {
        if (V_FLAG) {
            log(5, identifier, message, obj);
        }
    }

    /**
     * Masks text only while debug logging is off: "abcdef123" (length 9) becomes "XXXX...f123",
     * and any text of 1 to 4 characters becomes "XXXX". Null and empty input come back unchanged,
     * and with D_FLAG on every input is returned as is.
     */
    public static String debugStr(String text) {
        if (!D_FLAG && !TextUtils.isEmpty(text)) {
            int strLength = text.length();
            if (strLength > 4) {
                return "XXXX..." + text.substring(strLength - 4, strLength);
            }
            return "XXXX";
        } else if (text == null) {
            return null;
        } else {
            return text;
        }
    }

    /**
     * Layout "[threadId][message] identifier"; the second parameter ends up last, the reverse of
     * the four-argument form. An unknown verbosity is dropped without output.
     */
    private static void log(int verbosity, String identifier, String message) {
        StringBuilder builder = new StringBuilder();
        builder.append("[" + Thread.currentThread().getId() + "]");
        builder.append("[" + message + "] ");
        builder.append(identifier);
        switch (verbosity) {
            case 1:
                secE("LibSE Log", builder.toString());
                return;
            case 2:
                secW("LibSE Log", builder.toString());
                return;
            case 3:
                secI("LibSE Log", builder.toString());
                return;
            case DEBUG /*4*/:
                secD("LibSE Log", builder.toString());
                return;
            case 5:
                secV("LibSE Log", builder.toString());
                return;
            default:
                return;
        }
    }

    /**
     * Layout "[identifier][threadId][least_caller] message".
     */
    private static void log(int verbosity, String identifier, String message, String least_caller) {
        StringBuilder builder = new StringBuilder();
        builder.append("[" + identifier + "]");
        builder.append("[" + Thread.currentThread().getId() + "]");
        builder.append("[" + least_caller + "] ");
        builder.append(message);
        switch (verbosity) {
            case 1:
                secE("LibSE Log", builder.toString());
                return;
            case 2:
                secW("LibSE Log", builder.toString());
                return;
            case 3:
                secI("LibSE Log", builder.toString());
                return;
            case DEBUG /*4*/:
                secD("LibSE Log", builder.toString());
                return;
            case 5:
                secV("LibSE Log", builder.toString());
                return;
            default:
                return;
        }
    }

    private static void log(int verbosity, String identifier, String message, String least_caller, Object obj) {
        StringBuilder builder = new StringBuilder();
        builder.append("[" + identifier + "]");
        builder.append("[" + Thread.currentThread().getId() + "]");
        // The identity hash is printed in hex, e.g. 305419896 becomes "12345678", so lines from
        // one instance can be grouped; a null obj gives "0".
        builder.append("[" + least_caller + "-" + Integer.toHexString(System.identityHashCode(obj)) + "] ");
        builder.append(message);
        switch (verbosity) {
            case 1:
                secE("LibSE Log", builder.toString());
                return;
            case 2:
                secW("LibSE Log", builder.toString());
                return;
            case 3:
                secI("LibSE Log", builder.toString());
                return;
            case DEBUG /*4*/:
                secD("LibSE Log", builder.toString());
                return;
            case 5:
                secV("LibSE Log", builder.toString());
                return;
            default:
                return;
        }
    }

    /**
     * Layout "[threadId][message-hash] identifier", again with the identifier last.
     */
    private static void log(int verbosity, String identifier, String message, Object obj) {
        StringBuilder builder = new StringBuilder();
        builder.append("[" + Thread.currentThread().getId() + "]");
        builder.append("[" + message + "-" + Integer.toHexString(System.identityHashCode(obj)) + "] ");
        builder.append(identifier);
        switch (verbosity) {
            case 1:
                secE("LibSE Log", builder.toString());
                return;
            case 2:
                secW("LibSE Log", builder.toString());
                return;
            case 3:
                secI("LibSE Log", builder.toString());
                return;
            case DEBUG /*4*/:
                secD("LibSE Log", builder.toString());
                return;
            case 5:
                secV("LibSE Log", builder.toString());
                return;
            default:
                return;
        }
    }

    /**
     * The platform utility backend is used only when it is present and the device is a ship build;
     * in every other case android.util.Log receives the same tag and text.
     */
    private static void secE(String tag, String msg) {
        if (SEC_LOG && SHIP_BUILD) {
            com.samsung.android.util.SemLog.secE(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    private static void secI(String tag, String msg) {
        if (SEC_LOG && SHIP_BUILD) {
            com.samsung.android.util.SemLog.secI(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    private static void secD(String tag, String msg) {
        if (SEC_LOG && SHIP_BUILD) {
            com.samsung.android.util.SemLog.secD(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    private static void secV(String tag, String msg) {
        if (SEC_LOG && SHIP_BUILD) {
            com.samsung.android.util.SemLog.secV(tag, msg);
        } else {
            Log.v(tag, msg);
        }
    }

    private static void secW(String tag, String msg) {
        if (SEC_LOG && SHIP_BUILD) {
            com.samsung.android.util.SemLog.secW(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    /**
     * Writes the current logcat dump to app-private storage under a name with minute resolution,
     * so two saves in the same minute reuse one file name. Returns the file, or null if writing
     * fails or the file cannot be found afterwards.
     */
    public static File saveLog(Context ctx) {
        String fileName = "coreapps_" + new SimpleDateFormat("yyyyMMddHHmm").format(Long.valueOf(System.currentTimeMillis())) + ".txt";
        // Mode 0 is Context.MODE_PRIVATE, which replaces any existing content.
        try (FileOutputStream fos = ctx.openFileOutput(fileName, 0)) {
            fos.write(GET_LOG(ctx).getBytes());
            // openFileOutput places the file in getFilesDir(), so this path points at the file
            // just written.
            File logFile = new File(ctx.getFilesDir(), fileName);
            if (logFile.exists()) {
                return logFile;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final void writeToFile(String log) {
    }

    public static void init(Context ctx) {
        int log_level = initLoglevel(ctx);
        secD("LibSE Log", "Logging level is: " + log_level);
        switch (log_level) {
            case 5:
                V_FLAG = true;
            case DEBUG /*4*/:
                D_FLAG = true;
            case 3:
                I_FLAG = true;
            case 2:
                W_FLAG = true;
            case 1:
                E_FLAG = true;
                break;
            default:
                secD("LibSE Log", "Not a valid log level.");
                break;
        }
        // On ship builds debug and verbose are forced off whatever the configured level, and the
        // diagnostic lines below are skipped.
        if (SHIP_BUILD) {
            V_FLAG = false;
            D_FLAG = false;
            return;
        }
        Log.i("SDKLOG", "Shipbuild = " + SHIP_BUILD);
        Log.i("SDKLOG", "ENG ver = " + ENG_VER);
        Log.i("SDKLOG", "SEC_LOG = " + SEC_LOG);
    }

    /**
     * Returns 5 on eng builds without reading any file. Otherwise it loads a properties file from
     * the external storage root, falls back to a bundled asset, and parses its "loglevel" entry.
     * Any failure ends in the outer catch and yields 0; for example, a missing key makes
     * parseInt(null) throw NumberFormatException.
     */
    private static int initLoglevel(Context ctx) {
        String CUSTOM_PROPERTY_FILE_PATH = "coreapps_custom.properties";
        String INNER_PROPERTY_FILE_PATH = "log/user.properties";
        String PROPERTY_KEY = "loglevel";
        int level = 0;
        try {
            Properties props = new Properties();
            if (ENG_VER) {
                secD("LibSE Log", "ENG BINARY");
                return 5;
            }
            secD("LibSE Log", "USER BINARY");
            // The file is looked up directly in the external storage root by its bare name.
            try (FileInputStream stream = new FileInputStream(new File(Environment.getExternalStorageDirectory(), CUSTOM_PROPERTY_FILE_PATH))) {
                props.load(stream);
            } catch (Exception e) {
                secD("LibSE Log", "Custom properties file not found. - " + e.toString());
                secD("LibSE Log", "Initializing default... ");
                // A failure opening this asset leaves the catch block, but the finally below still
                // runs against the empty properties, and its parse exception then reaches the
                // outer catch.
                try (InputStream asset = ctx.getAssets().open(INNER_PROPERTY_FILE_PATH)) {
                    props.load(asset);
                }
            } finally {
                // The level is read from whatever was loaded, even if loading the defaults failed
                level = Integer.parseInt(props.getProperty(PROPERTY_KEY));
            }
            return level;
        } catch (Exception e) {
            secD("LibSE Log", "Error in initializing logger. " + e.toString());
            return level;
        }
    }

    /**
     * Only an exact build type of "eng" counts; "user" and "userdebug" builds both return false.
     */
    public static boolean isEngBinary() {
        return BUILD_TYPE_ENG.equals(Build.TYPE);
    }

    /**
     * Sets each flag as given, with no ship-build override, so it can turn debug and verbose back
     * on after init has cleared them.
     */
    public static void setLevel(boolean e, boolean d, boolean i, boolean w, boolean v) {
        E_FLAG = e;
        D_FLAG = d;
        I_FLAG = i;
        W_FLAG = w;
        V_FLAG = v;
    }
}
