/*
 * Stand-in for the device's Telecom binder interface com.android.server.telecom.ISecInCallInterface
 * (an AIDL interface of the Telecom system app): one generic call, invoke(method, Bundle) -> Bundle,
 * used in both directions between Telecom and the in-call UI. Written by hand in the shape the AIDL
 * compiler gives, so a Stub works in-process and through a Binder proxy.
 */
package com.android.server.telecom;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISecInCallInterface extends IInterface {
    Bundle invoke(String method, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements ISecInCallInterface {
        private static final String DESCRIPTOR = "com.android.server.telecom.ISecInCallInterface";
        static final int TRANSACTION_invoke = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISecInCallInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISecInCallInterface) {
                return (ISecInCallInterface) iin;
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
            if (code == TRANSACTION_invoke) {
                data.enforceInterface(DESCRIPTOR);
                String method = data.readString();
                Bundle arg = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                Bundle result = invoke(method, arg);
                reply.writeNoException();
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISecInCallInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Bundle invoke(String method, Bundle arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(method);
                    if (arg != null) {
                        data.writeInt(1);
                        arg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_invoke, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
