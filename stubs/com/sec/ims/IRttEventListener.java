/*
 * Stand-in for the device's IMS service client (com.sec.ims), which the firmware ships: the binder callback for real-time-text events.
 */
package com.sec.ims;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRttEventListener extends IInterface {
    void onNotifySessionIdForRtt(int sessionId) throws RemoteException;

    void onRttEvent(String message) throws RemoteException;

    void onSendRttSessionModifyRequest(int sessionId, boolean accept) throws RemoteException;

    void onSendRttSessionModifyResponse(int sessionId, boolean accept, boolean success)
            throws RemoteException;

    abstract class Stub extends Binder implements IRttEventListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
