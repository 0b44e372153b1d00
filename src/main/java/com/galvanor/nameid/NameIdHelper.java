/*
 * Keeps process-wide static state for a connection to one of two external lookup packages, and
 * offers helpers that use it. initialize checks feature flags and installed packages, picks a
 * component, giving the galvanorEnabled one first choice, and binds; the ServiceConnection then
 * sets lookupService and serviceBound. A disconnect or a failed first bind starts retries on
 * retryHandler, which rerun initialize every 15 seconds until connected or until a ten-minute
 * deadline passes. The other methods read serviceBound and lookupService, and fall back to local
 * formatting or default values when the service is missing or fails.
 */
package com.galvanor.nameid;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;

public class NameIdHelper {
    public static final String INCALL_TYPE = "incall";
    static final String KEY_COMMUNICATION_TYPE = "NAME_ID_COMUNICATION_TYPE_KEY";
    static final String KEY_CONTACT_EXISTS = "NAME_ID_CONTACT_EXISTS_KEY";
    static final String KEY_CONTACT_ID = "NAME_ID_CONTACT_ID_KEY";
    static final String KEY_RAW_CNAM = "NAME_ID_CNAM_KEY";
    static final String KEY_RAW_PHONE_NUMBER = "NAME_ID_PHONE_KEY";
    static final String KEY_RESUlT_RECIVER = "NAME_ID_RESULT_RECEIVER_KEY";
    public static final String outcallType = "outcall";
    /**
     * Both enabled flags are reset and recomputed on every initialize that does work, so the
     * result depends on which packages are present at that moment.
     */
    private static boolean attProtectEnabled = false;
    private static final boolean isDebugBuild;
    /**
     * Created in initialize and used by scheduleReconnect and retryConnect, so initialize must run
     * before either of them.
     */
    private static Handler retryHandler = null;
    private static boolean galvanorEnabled = false;
    /**
     * Set after the first bind attempt; only the first failed bind starts a retry chain, and later
     * failures rely on retryConnect reposting itself.
     */
    private static boolean bindAttempted = false;
    private static LookupService lookupService = null;
    /**
     * Set true only in onServiceConnected; cleared by scheduleReconnect and retryConnect.
     */
    private static boolean serviceBound = false;
    /**
     * A non-null value marks a connection already set up, and initialize does nothing while it
     * stays non-null.
     */
    private static ServiceConnection serviceConnection = null;

    static {
        // True only for "eng" builds; it decides whether caught exceptions print stack traces.
        isDebugBuild = "eng".equals(Build.TYPE);
    }

    /**
     * Targets the same component initialize binds to, and leaves the component unset when neither
     * package is enabled. For outgoing calls the CNAP name is replaced by the fixed marker
     * "cnam_not_available", and the type extra is "outcall" rather than "incall".
     */
    public static Intent createLookupIntent(Context context, String number, String cnapName, long contactId, boolean contactExists, boolean isIncoming, ResultReceiver resultReceiver) {
        Intent i = new Intent();
        if (galvanorEnabled) {
            i.setComponent(getGalvanorComponent());
        } else if (attProtectEnabled) {
            i.setComponent(getAttComponent());
        }
        i.putExtra(KEY_RAW_PHONE_NUMBER, number);
        if (!isIncoming) {
            cnapName = "cnam_not_available";
        }
        i.putExtra(KEY_RAW_CNAM, cnapName);
        i.putExtra(KEY_CONTACT_ID, contactId);
        i.putExtra(KEY_CONTACT_EXISTS, contactExists);
        i.putExtra(KEY_COMMUNICATION_TYPE, isIncoming ? INCALL_TYPE : outcallType);
        i.putExtra(KEY_RESUlT_RECIVER, resultReceiver);
        return i;
    }

    /**
     * Null or empty names come back unchanged. When bound, the service formats the name; otherwise
     * it is reordered and capitalized here, so "SMITH, JOHN" becomes "JOHN SMITH" and then "John
     * Smith". On RemoteException the input is returned as it was.
     */
    public static String lookupCnapName(String cnapName) {
        Log.i("InCall_NameIDHelper", "cnapName: " + cnapName + "; is bound: " + serviceBound);
        if (!TextUtils.isEmpty(cnapName)) {
            try {
                if (serviceBound) {
                    cnapName = lookupService.beautifyCnap(cnapName);
                } else {
                    cnapName = capitalizeWords(reorderName(cnapName));
                }
            } catch (RemoteException e) {
                Log.e("InCall_NameIDHelper", "Error calling beautifying cnam : " + cnapName);
                if (isDebugBuild) {
                    e.printStackTrace();
                }
            }
        }
        return cnapName;
    }

    /**
     * synchronized keeps retries and other callers from setting up two connections at once.
     */
    public static synchronized void initialize() {
        Log.i("InCall_NameIDHelper", "NameIDHelper static init called");
        if (serviceConnection == null) {
            retryHandler = new Handler();
            attProtectEnabled = false;
            galvanorEnabled = false;
            if (InCallUIFeature.hasFeature("callprotect_enable")) {
                attProtectEnabled = isAttCallProtectInstalled();
            }
            if (InCallUIFeature.hasFeature("mEnableGalvanor")) {
                galvanorEnabled = isGalvanorInstalled();
            }
            if (galvanorEnabled || attProtectEnabled) {
                serviceConnection = new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        NameIdHelper.lookupService = LookupService.Stub.asInterface(service);
                        NameIdHelper.serviceBound = true;
                    }

                    public void onServiceDisconnected(ComponentName name) {
                        NameIdHelper.scheduleReconnect(60000);
                    }
                };
                try {
                    Intent serviceIntent = new Intent();
                    if (galvanorEnabled) {
                        serviceIntent.setComponent(getGalvanorComponent());
                    } else if (attProtectEnabled) {
                        serviceIntent.setComponent(getAttComponent());
                    }
                    // serviceBound becomes true only later, in onServiceConnected.
                    boolean isBinded = InCallApp.getInstance().getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                    Log.d("InCall_NameIDHelper", "isBinded : " + isBinded);
                    // Example: a first call that fails to bind sets bindAttempted and schedules a
                    // reconnect in 60 seconds; a later failed bind from a retry falls into the
                    // first branch and schedules nothing new.
                    if (isBinded || bindAttempted) {
                        bindAttempted = true;
                    } else {
                        Log.i("InCall_NameIDHelper", "bindService is failed when init() is called in first time!");
                        bindAttempted = true;
                        scheduleReconnect(60000);
                    }
                } catch (SecurityException e) {
                    // A SecurityException leaves serviceConnection set and schedules no retry, so
                    // later initialize calls do nothing.
                    Log.e("InCall_NameIDHelper", "Failed to bind to lookup service -- Name ID may be uninstalled");
                    if (isDebugBuild) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d("InCall_NameIDHelper", "both of NameID and ATT callProtect are not installed or disabled");
            }
        }
    }

    /**
     * Does nothing when the service is unbound or the number is empty; failures are logged and
     * never reach the caller.
     */
    public static void sendReport2(String number, long logID) {
        if (!serviceBound || lookupService == null || TextUtils.isEmpty(number)) {
            Log.e("InCall_NameIDHelper", "Error, service is not bound or the number is empty when calling sendReport() for number: " + number + ", logID = " + logID);
            return;
        }
        try {
            lookupService.sendReport(number, logID);
        } catch (RemoteException | IllegalArgumentException | NullPointerException e) {
            Log.e("InCall_NameIDHelper", "Error calling sendReport() for number: " + number + ", logID = " + logID, e);
        }
    }

    /**
     * This goes through an activity, so it does not depend on the bound service. It starts from
     * the application context, so it needs Intent.FLAG_ACTIVITY_NEW_TASK. A missing handler is
     * only logged.
     */
    public static void updateBlockStatus2(String number, boolean shouldBlock, long logID) {
        try {
            Intent intent = new Intent("com.hiya.block");
            intent.putExtra("HIYA_BLOCK_NUMBER_KEY", number);
            intent.putExtra("HIYA_SHOULD_BLOCK_KEY", shouldBlock);
            intent.putExtra("HIYA_BLOCK_CALLLOG_ID_KEY", logID);
            // FLAG_ACTIVITY_CLEAR_TASK, which works only together with NEW_TASK, clears any
            // existing task of the target before the activity starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            InCallApp.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("NameIDHelper", "Error calling updateBlockStatus() for number:" + number + ", shouldBlock=" + shouldBlock + ", logID=" + logID, e);
        }
    }

    /**
     * Returns the cached risk rating parsed as an int, or -1 when there is no cache entry, no info
     * or no rating, or when the rating is not numeric; "3" gives 3, "high" gives -1.
     */
    public static int getGradientColor(String number) {
        ContactInfoCache.ContactCacheEntry contactCacheEntry = ContactInfoCache.getInstance(InCallApp.getInstance().getApplicationContext()).getInfo(number);
        int gradientColor = -1;
        if (!(contactCacheEntry == null || contactCacheEntry.callProtectInfo == null || contactCacheEntry.callProtectInfo.riskRating == null)) {
            try {
                gradientColor = Integer.parseInt(contactCacheEntry.callProtectInfo.riskRating);
            } catch (NumberFormatException e) {
                Log.i("InCall_NameIDHelper", "Gradient color not set for ATT Call Protect");
                if (isDebugBuild) {
                    e.printStackTrace();
                }
            }
        }
        return gradientColor;
    }

    public static boolean isBound() {
        return serviceBound;
    }

    /**
     * Returns "UNBLOCKED" when the service is unbound, the number is empty, the call fails or the
     * service returns null; any other string passes through.
     */
    public static String getBlockStatus2(String number) {
        String status;
        if (!serviceBound || lookupService == null || TextUtils.isEmpty(number)) {
            Log.e("InCall_NameIDHelper", "Error, service is not bound or the number is empty when calling getBlockStatus() for number:" + number);
            status = "UNBLOCKED";
        } else {
            try {
                status = lookupService.getBlockStatus(number);
            } catch (RemoteException | IllegalArgumentException | NullPointerException e) {
                Log.e("InCall_NameIDHelper", "Error calling getBlockStatus() for number:" + number, e);
                status = "UNBLOCKED";
            }
            Log.d("InCall_NameIDHelper", "getBlockStatus(), blockStatus = " + status);
            if (status == null) {
                status = "UNBLOCKED";
            }
        }
        return status;
    }

    /**
     * Clears the connection state so isBound reports false and initialize will act again. The
     * first retry runs after timeout ms with a deadline 600000 ms after that moment; with 60000,
     * retries start at 60 s and stop near 660 s.
     */
    private static void scheduleReconnect(long timeout) {
        serviceBound = false;
        lookupService = null;
        serviceConnection = null;
        retryHandler.postDelayed(new Runnable() {
            public void run() {
                NameIdHelper.retryConnect(System.currentTimeMillis() + 600000L);
            }
        }, timeout);
    }

    /**
     * True only when the package is found and its applicationInfo is enabled; a missing package or
     * a null PackageManager gives false.
     */
    public static boolean isGalvanorInstalled() {
        boolean isGalvanorInstalled = false;
        try {
            PackageManager packageManager = InCallApp.getInstance().getApplicationContext().getPackageManager();
            if (packageManager == null) {
                Log.d("InCall_NameIDHelper", "PackageManager is null");
            } else {
                ApplicationInfo info = packageManager.getPackageInfo("com.galvanor.nameid.tmobile", 0).applicationInfo;
                if (info != null) {
                    Log.d("InCall_NameIDHelper", "got package info. enabled: " + info.enabled);
                    isGalvanorInstalled = info.enabled;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("InCall_NameIDHelper", "error trying to detect package : com.galvanor.nameid.tmobile -- we are probably not installed");
            if (isDebugBuild) {
                e.printStackTrace();
            }
        }
        return isGalvanorInstalled;
    }

    // Turns "Last, First" into "First Last"
    private static String reorderName(String cnam) {
        // Only the first comma splits, so "A, B, C" becomes "B, C A".
        int ixOfComma = cnam.indexOf(',');
        // Without a comma the name is returned as it was.
        if (ixOfComma >= 0) {
            return cnam.substring(ixOfComma + 1).trim() + " " + cnam.substring(0, ixOfComma).trim();
        }
        return cnam;
    }

    /**
     * Stops once lookupService is set or the deadline has passed; otherwise it rebinds and reposts
     * itself in 15 seconds, about 40 attempts over the ten minutes.
     */
    private static void retryConnect(final long maxTimeEpoch) {
        if (lookupService != null) {
            Log.d("InCall_NameIDHelper", "connected during retry cycle!");
        } else if (System.currentTimeMillis() > maxTimeEpoch) {
            Log.d("InCall_NameIDHelper", "Giving up on retries");
        } else {
            Log.d("InCall_NameIDHelper", "trying to reconnect");
            // Clearing serviceConnection is needed here, since initialize does nothing while it is
            // non-null.
            serviceConnection = null;
            serviceBound = false;
            initialize();
            retryHandler.postDelayed(new Runnable() {
                public void run() {
                    NameIdHelper.retryConnect(maxTimeEpoch);
                }
            }, 15000);
        }
    }

    /**
     * Returns false when the PackageManager is null or the package is not found.
     */
    public static boolean isAttCallProtectInstalled() {
        boolean isAttCallProtectInstalled = false;
        try {
            PackageManager packageManager = InCallApp.getInstance().getApplicationContext().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo info = packageManager.getPackageInfo("com.att.callprotect", 0).applicationInfo;
                // A package found without applicationInfo counts as installed here, unlike in
                // isGalvanorInstalled.
                if (info == null) {
                    isAttCallProtectInstalled = true;
                } else {
                    Log.i("InCall_NameIDHelper", "got package info. enabled: " + info.enabled);
                    isAttCallProtectInstalled = info.enabled;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("InCall_NameIDHelper", "error trying to detect package : com.att.callprotect -- we are probably not installed");
            if (isDebugBuild) {
                e.printStackTrace();
            }
        }
        return isAttCallProtectInstalled;
    }

    private static ComponentName getGalvanorComponent() {
        // Builds the component from the flattened "package/class" form.
        return ComponentName.unflattenFromString(String.format("%s/com.galvanor.nameid.service.LookupService", "com.galvanor.nameid.tmobile"));
    }

    /**
     * Lowercases the input, splits it on single spaces and uppercases the first letter of each
     * piece. Empty pieces from repeated spaces are skipped and the words are joined with single
     * spaces, so "  jOHN   smith" becomes "John Smith"; tabs are not split.
     */
    private static String capitalizeWords(String input) {
        if (input == null) {
            return input;
        }
        String lowerInput = input.toLowerCase();
        StringBuffer output = new StringBuffer();
        String[] names = lowerInput.split(" ");
        for (int i = 0; i < names.length; i++) {
            if (names[i].length() > 0) {
                output.append(Character.toUpperCase(names[i].charAt(0))).append(names[i].substring(1)).append(" ");
            }
        }
        return output.toString().trim();
    }

    private static ComponentName getAttComponent() {
        return ComponentName.unflattenFromString(String.format("%s/com.hiya.aegis.service.LookupServiceImpl", "com.att.callprotect"));
    }
}
