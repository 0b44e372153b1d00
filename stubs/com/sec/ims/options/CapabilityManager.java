/*
 * Stand-in for the device's IMS options client (com.sec.ims.options), which the firmware ships:
 * the client of the capability service. This host has no IMS service: it never connects and\n * knows no number's capabilities.
 */
package com.sec.ims.options;

import android.content.Context;
import android.os.RemoteException;

public class CapabilityManager {
    private final Context mContext;

    public CapabilityManager(Context context) {
        mContext = context;
    }

    public boolean isConnected() {
        return false;
    }

    public void disconnect() {
    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    public void setConnectionListener(ConnectionListener listener) {
    }

    public void registerListener(CapabilityListener listener) throws RemoteException {
    }

    public void unregisterListener(CapabilityListener listener) throws RemoteException {
    }

    public Capabilities getOwnCapabilities() throws RemoteException {
        return null;
    }

    public Capabilities getCapabilitiesByNumber(String number, int refreshType)
            throws RemoteException {
        return null;
    }
}
