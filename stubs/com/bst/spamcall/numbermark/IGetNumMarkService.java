/*
 * Stands in for the lookup binder of the number-mark app com.bst.spamcall
 * (service com.bst.spamcall.numbermark.GetNumInfoService). Same-process binder (Stub) only.
 */
package com.bst.spamcall.numbermark;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGetNumMarkService extends IInterface {
    void GetNumberInfo(String number, int caller, IBinderGetNumMarkListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IGetNumMarkService {
        private static final String DESCRIPTOR = "com.bst.spamcall.numbermark.IGetNumMarkService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, where AIDL-generated asInterface would
         * wrap it in a Proxy.
         */
        public static IGetNumMarkService asInterface(IBinder obj) {
            return obj == null ? null : (IGetNumMarkService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
