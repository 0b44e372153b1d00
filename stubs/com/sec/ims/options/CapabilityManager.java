/*
 * Stand-in for the device's IMS options client (com.sec.ims.options), which the firmware ships:
 * the client of the IMS service's capability exchange. The service lives in this process: the
 * client connects once the code that made it has run, and a listener that registers hears at once
 * of this device's own capabilities. Those are the features (a mask of Capabilities.FEATURE_*)
 * that the setting "ims_rcs_own_features" (Settings.System) holds: with some, this device is
 * registered for RCS; unset or 0, it is not. It knows no other number's capabilities.
 */
package com.sec.ims.options;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;

public class CapabilityManager {
    /** This device's own RCS features, a mask of Capabilities.FEATURE_*; 0: not registered. */
    private static final String SETTING_OWN_FEATURES = "ims_rcs_own_features";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;
    private ConnectionListener mConnectionListener;

    public CapabilityManager(Context context) {
        mContext = context;
        mHandler.post(() -> {
            mConnected = true;
            if (mConnectionListener != null) {
                mConnectionListener.onConnected();
            }
        });
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        mConnected = false;
    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    public void setConnectionListener(ConnectionListener listener) {
        mConnectionListener = listener;
    }

    public void registerListener(CapabilityListener listener) throws RemoteException {
        mHandler.post(listener::onOwnCapabilitiesChanged);
    }

    public void unregisterListener(CapabilityListener listener) throws RemoteException {
    }

    public Capabilities getOwnCapabilities() throws RemoteException {
        long features = Settings.System.getLong(mContext.getContentResolver(), SETTING_OWN_FEATURES,
                0);
        return new Capabilities(features, features, features != 0);
    }

    public Capabilities getCapabilitiesByNumber(String number, int refreshType)
            throws RemoteException {
        return null;
    }
}
