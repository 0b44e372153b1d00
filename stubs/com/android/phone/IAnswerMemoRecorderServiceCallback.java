/*
 * Stand-in for the device phone app's answer-memo recorder callback interface
 * com.android.phone.IAnswerMemoRecorderServiceCallback (AIDL). Hand-written in the shape the AIDL
 * compiler gives.
 */
package com.android.phone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAnswerMemoRecorderServiceCallback extends IInterface {
    void messageCallback(int cause) throws RemoteException;

    abstract class Stub extends Binder implements IAnswerMemoRecorderServiceCallback {
        private static final String DESCRIPTOR = "com.android.phone.IAnswerMemoRecorderServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAnswerMemoRecorderServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAnswerMemoRecorderServiceCallback) {
                return (IAnswerMemoRecorderServiceCallback) iin;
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 0) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    messageCallback(data.readInt());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAnswerMemoRecorderServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void messageCallback(int cause) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(cause);
                    mRemote.transact(FIRST_CALL_TRANSACTION + 0, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
