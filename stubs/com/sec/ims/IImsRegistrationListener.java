/*
 * Stand-in for the device's IMS service client (com.sec.ims), which the firmware ships: the binder callback for IMS registration changes.
 */
package com.sec.ims;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IImsRegistrationListener extends IInterface {
    void onRegistered(ImsRegistration registration) throws RemoteException;

    void onDeregistered(ImsRegistration registration, ImsRegistrationError error)
            throws RemoteException;

    abstract class Stub extends Binder implements IImsRegistrationListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
