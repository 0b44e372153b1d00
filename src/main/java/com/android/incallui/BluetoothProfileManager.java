/*
 * Keeps the Bluetooth headset profile proxy that the app uses to list connected headsets.
 * getProfileProxy answers asynchronously, so the proxy is stored only when the service listener
 * reports the HEADSET profile connected. It is cleared again on disconnect or by
 * closeBluetoothProfileProxy. getBluetoothHeadset is therefore null before
 * initBluetoothProfileProxy's answer arrives and after close. Callbacks for other profiles are
 * ignored.
 */
package com.android.incallui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Holds the proxy of the Bluetooth headset profile, through which the app lists the headsets
 * that are connected.
 */
public class BluetoothProfileManager {

    private final Context mContext;
    private BluetoothHeadset mBluetoothHeadset;

    private final BluetoothProfile.ServiceListener mProfileListener =
            new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (profile == BluetoothProfile.HEADSET) {
                        Log.d(this, "headset profile connected");
                        mBluetoothHeadset = (BluetoothHeadset) proxy;
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    if (profile == BluetoothProfile.HEADSET) {
                        Log.d(this, "headset profile disconnected");
                        mBluetoothHeadset = null;
                    }
                }
            };

    public BluetoothProfileManager(Context context) {
        mContext = context;
    }

    /**
     * Looked up on each call; null when there is no Bluetooth service or adapter, and then init
     * and close ask nothing of the adapter.
     */
    private BluetoothAdapter getAdapter() {
        BluetoothManager manager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * Asks for the headset profile proxy; it arrives through the listener.
     */
    public void initBluetoothProfileProxy() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);
        }
    }

    public void closeBluetoothProfileProxy() {
        BluetoothAdapter adapter = getAdapter();
        // Only a proxy that is actually held is handed back to the adapter.
        if (adapter != null && mBluetoothHeadset != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        }
        // Cleared even without an adapter, so after close the getter returns null in every case.
        mBluetoothHeadset = null;
    }

    /**
     * The headset profile proxy, or null until it is connected.
     */
    public BluetoothHeadset getBluetoothHeadset() {
        return mBluetoothHeadset;
    }
}
