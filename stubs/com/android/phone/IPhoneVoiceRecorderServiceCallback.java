/*
 * Stand-in for the device phone app's call-recorder callback interface
 * com.android.phone.IPhoneVoiceRecorderServiceCallback (AIDL): the recorder service reports
 * message ids (100 state changed, 20 saved, 22 refused for a secure call). Hand-written in the
 * shape the AIDL compiler gives.
 */
package com.android.phone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPhoneVoiceRecorderServiceCallback extends IInterface {
    void messageCallback(int msgId) throws RemoteException;

    abstract class Stub extends Binder implements IPhoneVoiceRecorderServiceCallback {
        private static final String DESCRIPTOR = "com.android.phone.IPhoneVoiceRecorderServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPhoneVoiceRecorderServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPhoneVoiceRecorderServiceCallback) {
                return (IPhoneVoiceRecorderServiceCallback) iin;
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

        private static class Proxy implements IPhoneVoiceRecorderServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void messageCallback(int msgId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(msgId);
                    mRemote.transact(FIRST_CALL_TRANSACTION + 0, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
