/*
 * Static helpers that read device, SIM, network, display, CPU and storage facts from Android
 * system services, the Build constants, /proc/cpuinfo and StatFs. The methods share no state and
 * need no call order. Many wrap their lookup in a try block, log any exception through Logger or
 * printStackTrace, and return a sentinel instead (null, false, 0 or -1), so callers must check for
 * these. getProvidersName is the only method that builds on another, classifying the string
 * returned by getIMSI.
 */
package com.velroto.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SystemUtils {
    /** 获取操作系统的版本号 */
    public static String getOSVersion() {
        // The release string is prefixed with a literal tag, so a release of "9" yields
        // "android9".
        return "android" + android.os.Build.VERSION.RELEASE;
    }

    /** 获取系统版本号 */
    public static String getOSVersionSDK() {
        return android.os.Build.VERSION.SDK;
    }

    /** 获取系统SDK版本号 */
    public static int getOSVersionSDKINT() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /** 获取设备唯一标识 */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            // Any exception, including a missing service or a refused permission, is logged and
            // leaves imei null.
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            Logger.e(e);
        }
        return imei;
    }

    /**
     * 判断SIM卡是否可用
     * 只有SIM卡状态为 5（SIM卡已经准备好了）时才算可用
     *
     * @return SIM卡是否已就绪
     */
    public static boolean isSimCardAvailable(Context context) {
        try {
            // Unlike getSimSN, a null context is not checked first; the resulting exception is
            // caught and reported as false.
            TelephonyManager mTelephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (mTelephonyManager == null)
                return false;
            return (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取SIM卡Id
     *
     * @return mTelephonyManager.getSubscriberId()
     */
    public static String getIMSI(Context context) {
        String imsi = null;
        try {
            TelephonyManager mTelephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (mTelephonyManager == null)
                return null;
            imsi = mTelephonyManager.getSubscriberId();
        } catch (Exception e) {
            Logger.e(e);
        }
        return imsi;
    }

    /** 获取本机的电话号码 */
    public static String getNativePhoneNumber(Context context) {
        try {
            TelephonyManager mTelephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (mTelephonyManager == null)
                return null;
            return mTelephonyManager.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据IMSI获取运营商名称
     */
    public static String getProvidersName(Context context) {
        String providersName = null;
        // Carrier is inferred only from the leading five IMSI digits, the country and network
        // code; nothing else about the SIM is consulted.
        String imsi = getIMSI(context);
        // A null IMSI takes the same labelled fallback form as an unrecognised prefix, with the
        // null concatenated after the colon.
        if (imsi == null) {
            return providersName = "其他服务商:" + imsi;
        } else if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
            providersName = "中国移动";// 中国移动
        } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
            providersName = "中国联通";// 中国联通
        } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
            providersName = "中国电信";// 中国电信
        } else {
            providersName = "其他服务商:" + imsi;
        }
        return providersName;
    }

    /**
     * 获取Sim卡Serial number
     */
    public static String getSimSN(Context context) {
        if (context == null)
            return null;
        String simSerialNumber = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null telephonyManager makes this call throw; that is caught and logged, so the
            // method still returns null.
            simSerialNumber = telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            Logger.e(e);
        }
        return simSerialNumber;
    }

    /** 获取mac地址 */
    public static String getMacAddress(Context context) {
        if (context == null)
            return null;
        String macAdress = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Any failure from the Wi-Fi service or connection info is caught, so the result is
            // either the reported MAC string or null.
            macAdress = wifiInfo.getMacAddress();
        } catch (Exception e) {
            Logger.e(e);
        }
        return macAdress;
    }

    /**
     * Walks every network interface and its addresses in enumeration order and returns the first
     * non-loopback one. It may be IPv4 or IPv6, whichever is listed first, and the result is null
     * when only loopback addresses exist or the interface list cannot be read.
     */
    public static String getLocalAddress() {
        String address = null;
        try {
            Enumeration<NetworkInterface> enumNetworks = NetworkInterface.getNetworkInterfaces();
            while (enumNetworks.hasMoreElements()) {
                Enumeration<InetAddress> enumIpAddresses = enumNetworks.nextElement().getInetAddresses();
                while (enumIpAddresses.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        address = inetAddress.getHostAddress();
                        return address;
                    }
                }
            }
        } catch (SocketException e) {
            Logger.e(e);
        }
        return address;
    }

    /** 获取网络类型 */
    public static String getNetWorkType(Context context) {
        // No exceptions are caught here, so a null context or service fails at the caller.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Maps the active network to a one-letter code: Bluetooth "b", mobile "m", Wi-Fi "w"; no
        // active network, or any other type such as Ethernet, gives null.
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                return "b";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "m";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "w";
            }
        }
        return null;
    }

    /** 获取屏幕分辨率 */
    public static int[] getResolution(Context context) {
        if (context == null)
            return null;
        int resolution[] = new int[2];
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Index 0 holds width and index 1 holds height, in pixels of the current display
        // orientation.
        resolution[0] = displayMetrics.widthPixels;
        resolution[1] = displayMetrics.heightPixels;
        return resolution;
    }

    /** 获取屏幕分辨率 */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Height comes first, so a portrait screen 1080 pixels wide and 1920 tall yields
        // "1920x1080", the reverse order of getResolution.
        return dm.heightPixels + "x" + dm.widthPixels;
    }

    /** 获取手机横线分辨率 */
    public static float getWidthDpi(Context context) {
        if (context == null)
            return 0;
        try {
            // The inner null check repeats the guard above; the value returned is densityDpi, the
            // generalised density, not a horizontal dpi measurement.
            DisplayMetrics dm = new DisplayMetrics();
            if (context != null) {
                dm = context.getApplicationContext().getResources().getDisplayMetrics();
            }
            return dm.densityDpi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** 获取手机竖线分辨率 */
    public static float getHeightDpi(Context context) {
        if (context == null)
            return 0;
        DisplayMetrics dm = new DisplayMetrics();
        // Returns the physical vertical dots per inch, ydpi, which can differ from densityDpi
        // returned by getWidthDpi.
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.ydpi;
    }

    /** 从 /proc/cpuinfo 的前两行读取CPU信息 */
    public static String[] getDivceInfo() {
        // Both entries start empty, so on an IOException whatever was built before the failure is
        // returned.
        String[] mCpuinfo = { "", "" };
        BufferedReader localBufferedReader = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            localBufferedReader = new BufferedReader(fr, 8192);

            // Tokens from index 2 onward are joined with trailing spaces, skipping the label and
            // colon; a first line "Processor : ARMv7 rev 1" gives "ARMv7 rev 1 ".
            String[] arrayOfString = localBufferedReader.readLine().split(
                    "\\s+");
            for (int i = 2; i < arrayOfString.length; i++) {
                mCpuinfo[0] = mCpuinfo[0] + arrayOfString[i] + " ";
            }
            arrayOfString = localBufferedReader.readLine().split("\\s+");
            // Only the third whitespace token of the second line is kept, the first value after
            // its label and colon.
            mCpuinfo[1] = mCpuinfo[1] + arrayOfString[2];
            // The reader is closed here and again in the finally block; the second close covers
            // the path where an IOException skips this line.
            localBufferedReader.close();
        } catch (IOException e) {
            Logger.e(e);
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    Logger.e(e);
                }
            }
        }
        return mCpuinfo;
    }
    /** 获取CPU核数 */
    public static int getCpuCount() {
        // Counts processors available to the runtime at call time, which can be fewer than the
        // physical cores.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * 获取SDCard总容量
     */
    public static long getExternalTotalSpace() {
        if (FileUtils.isExternalStorageAvailable()) {
            try {
                String path = Environment.getExternalStorageDirectory().getPath();
                StatFs statFs = new StatFs(path);
                // Block size is widened to long before the multiply, so 4096-byte blocks times
                // 1,000,000 blocks yields 4,096,000,000 bytes without int overflow.
                long StorageSize = statFs.getBlockSize();
                return StorageSize * statFs.getBlockCount();
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        // -1 means external storage was unavailable or StatFs failed.
        return -1;
    }

    /** 获取SDCard可用容量 */
    public static long getExternalSpace() {
        // 首先判断存在
        if (FileUtils.isExternalStorageAvailable()) {
            try {
                // 取到根目录
                String root = Environment.getExternalStorageDirectory().getPath();
                StatFs sf = new StatFs(root);
                long size = sf.getBlockSize();
                // 可用的block个数
                long blockavailable = sf.getAvailableBlocks();
                // Available blocks count only those usable by the app, so this can be smaller than
                // the filesystem's free blocks.
                return (size * blockavailable);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return -1;
    }

    /** 获取手机存储信息 */
    public static long getTotalInternalSpace() {
        long totalSpace = -1;
        try {
            // Measures the data partition rather than external storage, so no availability check
            // is needed before it.
            String path = Environment.getDataDirectory().getPath();
            StatFs statFs = new StatFs(path);
            long StorageSize = statFs.getBlockSize();
            return totalSpace = StorageSize * statFs.getBlockCount();
        } catch (Exception e) {
            Logger.e(e);
        }
        return totalSpace;
    }

    /** 获取ROM可用大小 */
    public static long getAvailableInternalMemorySize() {
        long availableSpace = -1;
        try {
            String path = Environment.getDataDirectory().getPath();
            StatFs statFs = new StatFs(path);
            long StorageSize = statFs.getBlockSize();
            // The int block count is promoted to long by the long block size, keeping large
            // partitions from overflowing; -1 signals a failure.
            availableSpace = statFs.getAvailableBlocks() * StorageSize;
        } catch (Exception e) {
            Logger.e(e);
        }
        return availableSpace;
    }
}
