/*
 * Pref is a process-wide singleton that keeps the rshare login state and server addresses in
 * memory, and keeps a few device values in the "rshare_pref" shared preferences. getInstance binds
 * the application context once, and every preference or platform lookup goes through that stored
 * context. setAuthInfo and setServer pull tokens, the DUID and server URLs from
 * EasySignUpInterface only while the matching cache is empty, so clearAuthInfo or clearServer must
 * run first to force a refetch. The device id and SPP registration id are read lazily under a lock
 * on Pref.class and are then served from fields.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Feature;
import com.samsung.android.sdk.ssf.account.io.ServerInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Pref {
    private static final String TAG = Pref.class.getSimpleName();
    /**
     * Static and shared by every caller; once set, later getInstance calls never rebind it, so the
     * first context seen stays in use.
     */
    static Context sCtx;
    private static Pref sPref = new Pref();
    private static final String HIDDEN_RS_CONFIG_ORS = ".hidden_rs_config_ors";
    private static final String PREF_FILE = "rshare_pref";
    /**
     * Uppercase digits, so hashes from sha1Hash come out in uppercase.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private static final String DEVICE_ID = "device_id";
    private static final String DB_MIGRATION_DONE = "db_migration_done";
    private static final String SPP_REG_ID = "spp_reg_id";

    /**
     * Cached copy of the persisted device id; null means it is not loaded yet, so getDeviceId will
     * consult preferences.
     */
    private String sDeviceId = null;
    private String sCoreAppsAccessToken = null;
    private String sOnCircleAccessToken = null;
    private String sSppRegId = null;

    private String sOrcaDuid = null;
    private String sServerOrs = null;

    private String sServerOrcaProxy = null;
    private String sServerQuota = null;
    private ServerInfo mOrsServerInfo;
    private RUtil sRUtil = RUtil.getInstance();
    private String sDeviceImsi = null;

    private Pref() {
    }

    /**
     * Each byte becomes two characters, high nibble first. Masking with 0xFF stops sign extension:
     * byte 0xAB is -85, masked it is 171, 171 >>> 4 = 10 gives 'A' and 171 & 0x0F = 11 gives 'B',
     * so the output is "AB". Without the mask a negative byte would index outside hexArray.
     */
    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Binds the context from CommonApplication on the first call only; the same instance is
     * returned every time.
     */
    public static Pref getInstance() {
        if (sCtx == null) {
            sPref.init(CommonApplication.getContext());
        }
        return sPref;
    }

    private void init(Context context) {
        sCtx = context;
    }

    private void setOrcaDuid(String duid) {
        sOrcaDuid = duid;
    }

    private void setOrcaProxyServer(String server) {
        sServerOrcaProxy = server;
    }

    private void setOrsServer(String server) {
        sServerOrs = server;
    }

    public void clearAuthInfo() {
        RLog.i("Clear auth info", TAG);
        setOrcaDuid(null);
        setAccessToken(null, 2);
        setAccessToken(null, 5);
    }

    public void clearServer() {
        setOrcaProxyServer(null);
        setOrsServer(null);
    }

    /**
     * With the nano-id feature on, the id is "2", then the current milliseconds, then the last
     * four digits of System.nanoTime(). For millis 123456 and nanoTime 987654321 that gives "2" +
     * "123456" + "4321" = "21234564321". Otherwise the id is the device id, "2" and the
     * milliseconds, which may trigger the preference read in getDeviceId.
     */
    public String generateTdkApiId() {
        String tid;
        if (Feature.getEnabledTdkNanoId()) {
            String nanoTime = Long.toString(System.nanoTime());
            // A nano count shorter than four digits is used whole.
            if (nanoTime != null && nanoTime.length() >= 4) {
                nanoTime = nanoTime.substring(nanoTime.length() - 4);
            }
            tid = String.format("%d%d%s", 2, System.currentTimeMillis(), nanoTime);
        } else {
            tid = getDeviceId() + "2" + System.currentTimeMillis();
        }
        return tid;
    }

    /**
     * Only ids 2 and 5 are mapped; any other id falls through and returns the id-2 token, since
     * that is the starting value.
     */
    public String getAccessToken(int serviceId) {
        String accessToken = sCoreAppsAccessToken;

        switch (serviceId) {

            case 2:
                accessToken = sCoreAppsAccessToken;
                break;
            case 5:
                accessToken = sOnCircleAccessToken;
                break;
        }
        // Logs only whether a token exists, never the token itself.
        RLog.i("getAccessToken : serviceId = [ " + serviceId + " ], token present = [ " + (accessToken != null) + " ]", TAG);
        return accessToken;
    }

    /**
     * Read fresh from preferences on each call, giving false when the key has never been written.
     */
    public boolean getDbMigrationDone() {
        SharedPreferences pref;
        synchronized (Pref.class) {
            pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            return pref.getBoolean(DB_MIGRATION_DONE, false);
        }
    }

    /**
     * Double-checked lazy load: a stored id wins. Otherwise DeviceUtils supplies one, which is
     * saved with apply() and cached at once, so callers do not wait for the disk write. If
     * DeviceUtils returns null, putString with null removes the key and the field stays null, so
     * the next call tries again.
     */
    public String getDeviceId() {
        if (sDeviceId == null) {
            synchronized (Pref.class) {
                if (sDeviceId == null) {
                    SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
                    String di = pref.getString(DEVICE_ID, null);
                    if (di != null) {
                        sDeviceId = di;
                        return sDeviceId;
                    }
                    String d = DeviceUtils.getDeviceId();
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(DEVICE_ID, d);
                    editor.apply();
                    sDeviceId = d;
                }
            }
        }
        return sDeviceId;
    }

    /**
     * Looked up once from TelephonyManager and then cached; an empty or missing subscriber id is
     * replaced by a fifteen-digit filler, so callers get a non-empty string.
     */
    public String getDeviceImsi() {
        if (sDeviceImsi == null) {
            synchronized (Pref.class) {
                TelephonyManager manager = (TelephonyManager) sCtx.getSystemService(Context.TELEPHONY_SERVICE);
                sDeviceImsi = manager.getSubscriberId();
                if (TextUtils.isEmpty(sDeviceImsi)) {
                    sDeviceImsi = "000000000000000"; // imsi length is limited with 15 digits max.
                }
            }
        }
        return sDeviceImsi;
    }

    public String getOrcaDuid() {
        return sOrcaDuid;
    }

    public String getOrcaProxyServer() {
        return sServerOrcaProxy;
    }

    public String getOrsServer() {
        return sServerOrs;
    }

    /**
     * Same check as the overload below with service id 2 fixed; only status 1 counts as enabled.
     */
    public boolean getServiceEnabled() {
        int status = EasySignUpInterface.getServiceStatus(sCtx, 2);
        boolean r = (status == 1) ? true : false;
        RLog.i(String.format("[getServiceEnabled] status = %d r =%s", status, r), TAG);
        return r;
    }

    public boolean getServiceEnabled(int serviceId) {
        int status = EasySignUpInterface.getServiceStatus(sCtx, serviceId);
        boolean r = (status == 1) ? true : false;
        RLog.i(String.format("[getServiceEnabled] status = %d r =%s", status, r), TAG);
        return r;
    }

    /**
     * Cached only once a non-null value is found; while the key is absent, each call rereads
     * preferences.
     */
    public String getSppRegId() {
        SharedPreferences pref = null;
        if (sSppRegId == null) {
            synchronized (Pref.class) {
                if (sSppRegId == null) {
                    pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
                    sSppRegId = pref.getString(SPP_REG_ID, null);
                }
            }
        }
        return sSppRegId;
    }

    /**
     * Ids other than 2 and 5 are ignored silently.
     */
    public void setAccessToken(String accessToken, int serviceId) {
        switch (serviceId) {
            case 2:
                sCoreAppsAccessToken = accessToken;
                break;
            case 5: // OnCircle
                sOnCircleAccessToken = accessToken;
                break;
        }
    }

    /**
     * Returns true at once when the id-2 token is already cached. Otherwise it fetches both tokens
     * and the DUID. It fails and stores nothing when the id-2 token or the DUID is empty. On
     * success it stores the id-5 token even if that token is null or empty.
     */
    public boolean setAuthInfo() {
        boolean result = true;
        String cat;
        cat = getAccessToken(2);
        if (cat == null) {
            cat = EasySignUpInterface.getAccessToken(sCtx, 2);
            String oat = EasySignUpInterface.getAccessToken(sCtx, 5);
            String duid = EasySignUpInterface.getDuid(sCtx);
            RLog.i(String.format("Get RS auth info from ESU token present=%s duid=%s", !TextUtils.isEmpty(cat), duid), TAG);
            RLog.i(String.format("Get OC auth info from ESU token present=%s duid=%s", !TextUtils.isEmpty(oat), duid), TAG);
            if (TextUtils.isEmpty(cat) || TextUtils.isEmpty(duid)) {
                result = false;
            } else {
                setOrcaDuid(duid);
                setAccessToken(cat, 2);
                setAccessToken(oat, 5);
            }
        }
        return result;
    }

    /**
     * The orca proxy address doubles as the "already loaded" flag, so a cached setup returns true
     * without touching EasySignUpInterface. If orca or ors is empty, it returns false and leaves
     * every field null, so the next call retries.
     */
    public boolean setServer() {
        boolean result = true;

        if (getOrcaProxyServer() == null) {
            String orca = EasySignUpInterface.getUrl(sCtx, "orca");
            String ors = EasySignUpInterface.getUrl(sCtx, "ors");
            String quota = EasySignUpInterface.getUrl(sCtx, "quota");

            RLog.d("orca = " + orca + " ors = " + ors + " quota = " + quota, TAG);

            if (TextUtils.isEmpty(orca) || TextUtils.isEmpty(ors)) {
                result = false;
            } else {
                setOrcaProxyServer(orca);
                setOrsServer(ors);

                // use ors on the external storage
                File f = new File(Environment.getExternalStorageDirectory(), HIDDEN_RS_CONFIG_ORS);
                // The first line of a hidden file in the external storage root, when present and
                // non-empty, replaces the ors URL from EasySignUpInterface; on a read error the
                // stack trace is printed and the fetched URL stays in place.
                if (f.exists()) {
                    try (FileInputStream fin = new FileInputStream(f);
                         BufferedReader br = new BufferedReader(new InputStreamReader(fin))) {

                        String line = br.readLine();
                        if (!TextUtils.isEmpty(line)) {
                            setOrsServer(line);
                            RLog.i("use custom ors " + line, TAG);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Hashes the UTF-8 bytes and returns 40 uppercase hex characters (20 digest bytes, two
     * characters each). It returns null if SHA-1 or UTF-8 is unavailable, and a null input throws
     * NullPointerException.
     */
    public String sha1Hash(String toHash) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();

            hash = bytesToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hash;
    }
}
