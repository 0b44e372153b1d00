/*
 * Stands in for the callback binder of the number-mark app com.bst.spamcall: the app answers a
 * lookup with the number's marks or a failure code. Same-process binder (Stub) only.
 */
package com.bst.spamcall.numbermark;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBinderGetNumMarkListener extends IInterface {
    void onGetSpamNumInfoComplete(BinderGetNumMarkResult result) throws RemoteException;

    void onGetSpamNumInfoFailure(int failReason) throws RemoteException;

    abstract class Stub extends Binder implements IBinderGetNumMarkListener {
        private static final String DESCRIPTOR = "com.bst.spamcall.numbermark.IBinderGetNumMarkListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBinderGetNumMarkListener asInterface(IBinder obj) {
            return obj == null ? null : (IBinderGetNumMarkListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
