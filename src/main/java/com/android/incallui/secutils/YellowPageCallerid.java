/*
 * Looks up a display name for a phone number through a remote service interface. Emergency numbers
 * in a fixed list and numbers of 50 or more characters are rejected with null. The first lookup
 * starts the service binding; binding is asynchronous, so any lookup made before
 * onServiceConnected has stored the interface returns null, and later lookups reuse the stored
 * interface.
 */
package com.android.incallui.secutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.app.yellowpage.IYellowpageInterface;

public class YellowPageCallerid {

    static final String TAG = "YellowPageCallerid_Call";
    /**
     * Lazily created singleton, shared process-wide.
     */
    private static YellowPageCallerid sMe = null;
    /**
     * Shared by all callers; set by the connection callback and cleared on disconnect, so a null
     * here makes lookups return null.
     */
    private static IYellowpageInterface myService;
    /**
     * Matched by exact string equality, so "112" is rejected but "0112" is not.
     */
    private static final String[] CHINA_ECC_LIST = {"110", "119", "999", "120", "122","08", "118", "000", "112","911"};

    public static YellowPageCallerid getInstance() {
        if (sMe == null) {
            sMe = init();
        }
        return sMe;
    }
    static YellowPageCallerid init() {
        // Rechecks under the class lock so two threads racing through getInstance still end with
        // one instance.
        synchronized (YellowPageCallerid.class) {
            if (sMe == null) {
                YellowPageCallerid presenter = new YellowPageCallerid();
                sMe = presenter;
            } else {
                Log.d(TAG, "init ");
            }
            return sMe;
        }
    }

    private static ServiceConnection checkserviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            myService = IYellowpageInterface.Stub.asInterface(service);
            Log.d(TAG, "bind success ");
        }

        public void onServiceDisconnected(ComponentName className) {
            myService = null;
            Log.d(TAG, "YellowPage service disconnected");
        }
    };

    /**
     * Binds to an explicitly named component with BIND_AUTO_CREATE, so the service is started if
     * it is not running; the result arrives later through checkserviceConnection.
     */
    public static void callIntent(Context context) {
        Intent intent = new Intent("com.sec.android.yellowpage.InterceptYellowpageService");
        intent.setComponent(new ComponentName("com.sec.android.yellowpage",
                            "com.sec.android.app.yellowpage.InterceptYellowpageService"));

        context.bindService(intent, checkserviceConnection,Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns the service's name for number, or null when the number is rejected, the service is
     * not yet connected, or the remote call fails; number must not be null.
     */
    public static String getYellowPageNameFromNumber(Context context, String name, String number) {
        String shopName = null;
        if(number.length() <50) {
            for (String emergencyNumber : CHINA_ECC_LIST) {
                if (emergencyNumber.equals(number)) {
                    Log.d(TAG, "do not support for emergency call numbers");
                    return shopName;
                }
            }
        } else {
            return shopName;
        }

        // Requests the binding but cannot wait for it, so the recheck below usually still finds
        // null on this call.
        if (myService == null){
          callIntent(context);
        }
        try{
            if (myService != null) {
              shopName = myService.getShopNameFromNumber(number);
            }
            Log.d(TAG, "phone - shop name =  " + shopName);
        } catch (RemoteException e) {
                Log.e(TAG, "getYellowPageNameFromNumber: " + e);
        }
        return shopName;
    }
}
