/*
 * Stand-in for the phone process's binder interface com.android.phone.IMCIDService (AIDL of the
 * device's phone app): the phone app calls updatePhotoringState on the in-call UI's MCIDService.
 * Written by hand in the shape the AIDL compiler gives (one-way call).
 */
package com.android.phone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMCIDService extends IInterface {
    void updatePhotoringState(int state, int mode, String number) throws RemoteException;

    abstract class Stub extends Binder implements IMCIDService {
        private static final String DESCRIPTOR = "com.android.phone.IMCIDService";
        static final int TRANSACTION_updatePhotoringState = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMCIDService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMCIDService) {
                return (IMCIDService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == TRANSACTION_updatePhotoringState) {
                data.enforceInterface(DESCRIPTOR);
                int state = data.readInt();
                int mode = data.readInt();
                updatePhotoringState(state, mode, data.readString());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMCIDService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void updatePhotoringState(int state, int mode, String number)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    data.writeInt(mode);
                    data.writeString(number);
                    mRemote.transact(TRANSACTION_updatePhotoringState, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
