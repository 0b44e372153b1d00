/*
 * Stand-in for the device's IMS service client (com.sec.ims), which the firmware ships: the binder interface of the VoLTE call service.
 */
package com.sec.ims.volte2;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVolteService extends IInterface {
    void registerForCallStateEvent(ImsCallEventListener listener) throws RemoteException;

    void deregisterForCallStateEvent(ImsCallEventListener listener) throws RemoteException;

    abstract class Stub {
        public static IVolteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.sec.ims.volte2.IVolteService");
            return local instanceof IVolteService ? (IVolteService) local : null;
        }
    }
}
