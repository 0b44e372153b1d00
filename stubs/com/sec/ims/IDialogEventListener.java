/*
 * Stand-in for the device's IMS service client (com.sec.ims), which the firmware ships: the binder callback for dialog events of other devices on the same line.
 */
package com.sec.ims;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDialogEventListener extends IInterface {
    void onDialogEvent(DialogEvent event) throws RemoteException;

    abstract class Stub extends Binder implements IDialogEventListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
