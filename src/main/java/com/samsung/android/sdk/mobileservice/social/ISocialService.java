/*
 * Carries a buddy lookup and a service check between processes over Binder. asInterface returns
 * the service object itself in the same process, or else a Proxy around the remote binder. Proxy
 * writes the interface token and one argument, transacts, then reads the exception header and the
 * answer, and Stub.onTransact mirrors these steps on the service side. A Bundle answer crosses as
 * a presence flag followed by its contents, so null survives the trip. Both sides must share
 * DESCRIPTOR, the codes and this layout.
 */
package com.samsung.android.sdk.mobileservice.social;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the agent's social service. getPublicBuddyInfo answers a number's public
 * profile (keys "phone_number", "name", "status", "image"), or null when it shares none;
 * isServiceEnabled tells whether a social service (0 = profile sharing) is on.
 */
public interface ISocialService extends IInterface {
    Bundle getPublicBuddyInfo(String msisdn) throws RemoteException;

    boolean isServiceEnabled(int serviceType) throws RemoteException;

    abstract class Stub extends Binder implements ISocialService {
        private static final String DESCRIPTOR = "com.samsung.android.sdk.mobileservice.social.ISocialService";
        /**
         * Codes start at 1, the first one Binder leaves for app calls, and both sides must use the
         * same numbers.
         */
        static final int TRANSACTION_getPublicBuddyInfo = 1;
        static final int TRANSACTION_isServiceEnabled = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISocialService asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy, so callers must check the result for
            // null.
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof ISocialService) {
                return (ISocialService) iInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getPublicBuddyInfo:
                    // Throws SecurityException when the caller's token is not DESCRIPTOR, so
                    // foreign transactions never reach getPublicBuddyInfo.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle result = getPublicBuddyInfo(data.readString());
                    reply.writeNoException();
                    // Writes flag 1 followed by the Bundle, or flag 0 alone for null, and Proxy
                    // reads the flag to know whether a Bundle follows.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_isServiceEnabled:
                    data.enforceInterface(DESCRIPTOR);
                    // The int goes to the implementation as sent, for example 0 asks about profile
                    // sharing.
                    boolean enabled = isServiceEnabled(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(enabled ? 1 : 0);
                    return true;
                default:
                    // Other codes, including the framework's own, go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISocialService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle getPublicBuddyInfo(String msisdn) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msisdn);
                    remote.transact(TRANSACTION_getPublicBuddyInfo, _data, _reply, 0);
                    // Rethrows any exception the service side wrote, before the flag is read.
                    _reply.readException();
                    // A reply of flag 0 yields null without reading further, while flag 1 makes
                    // Bundle.CREATOR read the Bundle that follows.
                    return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    // Parcels go back to the pool in finally, also when transact throws
                    // RemoteException.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isServiceEnabled(int serviceType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(serviceType);
                    remote.transact(TRANSACTION_isServiceEnabled, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
