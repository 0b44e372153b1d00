/*
 * Static helpers for an Android app: a hashed device fingerprint, version and permission checks,
 * phone-number cleanup and classification, dp and px conversion, resource lookups, and carrier and
 * network-type codes. They keep no state. trimTelNum relies on the lenient substring helpers, so
 * its prefix tests simply fail on short input instead of throwing.
 */
package com.velroto.android.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class AppUtils {

    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Prefix lists for trimTelNum, grouped by length; a number matches only when its first 4, 5 or
     * 6 characters equal an entry exactly.
     */
    private static final String[] IPPFXS4 = {// 4位
            "1790", "1791", "1793",
            "1795", "1796", "1797", "1799"
    };
    private static final String[] IPPFXS5 = {//5位
            "12583", "12593", "12589",
            "12520",
            "10193", "11808"
    };
    private static final String[] IPPFXS6 = {//6位
            "118321"
    };

    /**
     * Hashes build fields plus the telephony device id, or the subscriber id when the device id is
     * null, with CypherUtil.md5; when both ids are null or there is no TelephonyManager, only
     * build fields are hashed, so every device of that build gets the same value.
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        StringBuilder deviceId = new StringBuilder();
        deviceId.append(Build.MANUFACTURER);
        deviceId.append(Build.BOARD);
        deviceId.append(Build.BRAND != null ? Build.BRAND : "");
        deviceId.append(Build.DISPLAY != null ? Build.DISPLAY : "");
        deviceId.append(Build.HARDWARE != null ? Build.HARDWARE : "");
        deviceId.append(Build.BOARD != null ? Build.BOARD : "");
        deviceId.append(Build.VERSION.SDK_INT);

        if (tm != null) {
            String dId = tm.getDeviceId();
            if (dId == null) {
                dId = tm.getSubscriberId();
            }
            deviceId.append(dId != null ? dId : "");
        }
        return CypherUtil.md5(deviceId.toString());
    }

    /**
     * @return 应用版本号
     */

    public static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        // Stays "" if the package lookup throws, so callers get no exception.
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static boolean isExternalStorageAvailable(Context context) {
        String state = Environment.getExternalStorageState();
        // Mounted storage alone is not enough; the write permission must also be granted for this
        // to return true.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return hasExternalStoragePermission(context);
        } else {
            return false;
        }
    }

    private static boolean hasExternalStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 去掉号码前的4、5或6位IP拨号前缀，去掉"-"和空格，并去掉0086、+86、+91或00186
     */
    public static String trimTelNum(String number) {
        // Empty or null input returns null; any other input returns a non-null string, possibly
        // empty.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        String sixNumStr = substring(number, 0, 6);
        String fiveNumStr = substring(number, 0, 5);
        String fourNumStr = substring(number, 0, 4);

        // Example: for "1795113800138000" the first four characters match IPPFXS4 and index 5
        // holds '1', so five characters are cut, leaving "13800138000"; a match in either the
        // four- or five-character list cuts five. The six-character branch runs only when this one
        // fails, and it tests index 6. Both run before dashes and spaces are removed.
        if (number.length() > 7 && (substring(number, 5, 1).equals("0")
                || substring(number, 5, 1).equals("1") || substring(number, 5, 3).equals("400") || substring(number, 5, 3).equals("+86"))
                && (inArray(fiveNumStr, IPPFXS5) || inArray(fourNumStr, IPPFXS4))) {
            //5位的话，次数就是去掉前面5位的数字
            number = substring(number, 5);
        } else if (number.length() > 8 && (substring(number, 6, 1).equals("0")
                || substring(number, 6, 1).equals("1") || substring(number, 6, 3).equals("400") || substring(number, 6, 3).equals("+86"))
                && inArray(sixNumStr, IPPFXS6)) {
            //6位的话，次数就是去掉前面6位的数字
            number = substring(number, 6);
        }
        // Separators go only after the prefix cut, and at most one leading code below is stripped:
        // the first that matches, in this order.
        number = number.replace("-", "");
        number = number.replace(" ", "");
        if (substring(number, 0, 4).equals("0086")) {
            number = substring(number, 4);
        } else if (substring(number, 0, 3).equals("+86")) {
            number = substring(number, 3);
        } else if (substring(number, 0, 3).equals("+91")) {
            number = substring(number, 3);
        } else if (substring(number, 0, 5).equals("00186")) {
            number = substring(number, 5);
        }
        return number;
    }

    /**
     * Returns the tail from start, or "" for empty input or a start past the end, rather than
     * throwing.
     */
    protected static String substring(String string, int start) {
        try {
            if (TextUtils.isEmpty(string))
                return "";
            string = string.substring(start);
            return string;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The third argument is a length, not an end index: substring("+8613", 0, 3) gives "+86"; any
     * range past the end yields "", which makes short numbers fail the prefix tests.
     */
    protected static String substring(String string, int start, int len) {
        try {
            if (TextUtils.isEmpty(string))
                return "";
            string = string.substring(start, len + start);
            return string;
        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Linear search with equals; a null needle or a null or empty list gives false.
     */
    protected static boolean inArray(String needle, String[] haystack) {
        if (haystack == null || haystack.length == 0) {
            return false;
        }
        if (needle == null) {
            return false;
        }
        for (String part : haystack) {
            if (needle.equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断字符串是否手机号码
     *
     * @return true 手机号, false 不是手机号
     */
    public static boolean isMobiPhoneNumber(String phoneNumber) {

        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Removes one leading "86" or "+86" first, so "+8613800138000" is tested as "13800138000".
        phoneNumber = phoneNumber.replaceAll("^\\+{0,1}86", "");
        // Accepts exactly 11 digits: 1, then 3, 5, 7 or 8, then nine more digits; a second digit
        // of 4 or 6 fails.
        if (phoneNumber.matches("^1(((3[0-9])|(5[0-9])|(7[0-9]))|(8[0-9]))\\d{8}$")) {
            return true;
        }
        return false;
    }

    /**
     * 判断字符串是否固定电话
     *
     * @return 去掉开头86后为固定电话格式，返回true<br>
     */
    public static boolean isFixedPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        phoneNumber = phoneNumber.replaceAll("^\\+{0,1}86", "");
        // The first pattern takes 0, one character from [1|2], any digit, a digit 1 to 9, then 4
        // to 6 digits; the second takes 0, a digit 3 to 9, two digits, a digit 1 to 9, then 4 or 5
        // digits. "0571123456" matches the second, while "05711234567" has one digit too many.
        if (phoneNumber.matches("^0[1|2]\\d[1-9]\\d{4,6}$") || phoneNumber.matches("^0[3-9]\\d{2}[1-9]\\d{4,5}$")) {
            return true;
        }
        return false;
    }

    /**
     * 检查写外部存储的权限是否存在
     *
     * @return true 拥有该权限 false 未拥有该权限
     */
    public static boolean checkPermission(Context context) {
        boolean isHave = false;
        PackageManager pm = context.getPackageManager();
        // Asks PackageManager whether this package holds the grant, whereas
        // isExternalStorageAvailable uses checkCallingOrSelfPermission, which also counts the
        // calling process during IPC.
        boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName()));
        if (permission) {
            isHave = true;
        }
        return isHave;
    }

    /**
     * 获取app所有申请的权限并输出到日志
     */
    public static void getAllAppPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String permission[] = packageInfo.requestedPermissions;
            // The array can be null, and then nothing is logged.
            if (permission != null) {
                for (String name : permission) {
                    Logger.i("VelrotoIVRCommon", "permission:" + name);

                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * 获取当前设备的屏幕分辨率
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int winHeight = metrics.heightPixels;
        int winWidth = metrics.widthPixels;
        // Height comes first, so a 1080-wide, 1920-tall display gives "1920x1080".
        return (winHeight + "x" + winWidth);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, int dpValue) {
        // applyDimension scales by display density and the cast truncates: 10 dp at density 2.75
        // is 27.5, returned as 27.
        int pxValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
        return pxValue;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Unlike dip2px this rounds by adding 0.5 before truncating: 100 px at density 3 is 33.33,
        // giving 33, while 50 px is 16.67, giving 17.
        return (int) (pxValue / scale + 0.5f);
    }

    public static String getString(Context context, int resId) {
        return getResources(context).getString(resId);
    }

    public static String[] getStringArray(Context context, int resId) {
        return getResources(context).getStringArray(resId);
    }

    public static int getDimens(Context context, int resId) {
        return getResources(context).getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return getResources(context).getDrawable(resId);
    }

    public static int getColor(Context context, int resId) {
        return getResources(context).getColor(resId);
    }

    public static Resources getResources(Context context) {
        return context.getResources();
    }

    public static String getMobileCarrier(Context context) {
        String netOperator = "";
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the first five characters of the subscriber id, or "" when the id is null or
        // shorter than five characters after trimming.
        if (telManager.getSubscriberId() != null && telManager.getSubscriberId().trim().length() >= 5) {
            netOperator = telManager.getSubscriberId().substring(0, 5);
        }
        return netOperator;
    }

    public static String getNetWorkType(Context context) {
        String netType = null;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (null != info) {
            // Codes are "b", "m" or "w"; with no active network, or any other network type, the
            // result stays null.
            if ((info.getType() == ConnectivityManager.TYPE_BLUETOOTH)) {
                netType = "b";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                netType = "m";
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = "w";
            }
        }

        return netType;

    }
}
