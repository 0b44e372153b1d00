/*
 * Carries two calls between processes over Binder. A caller gets a CommonApi from asInterface,
 * which returns the service object itself in the same process, or else wraps the remote binder in
 * Proxy. Proxy writes the interface token and the argument, then transacts. CommonStub.onTransact
 * checks the token, calls the implementation, and writes an exception header followed by the
 * value, which Proxy reads back in that order. Both sides must agree on DESCRIPTOR, the
 * transaction codes and the write order, or reads land on the wrong bytes.
 */
package com.samsung.android.sdk.mobileservice.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the agent's CommonService: the data migration state and the version
 * exchange (see VersionInfo). Descriptor and codes must match between Proxy and CommonStub.
 */
public interface CommonApi extends IInterface {
    /**
     * Travels as an int, 1 for true and 0 for false, and the proxy reads any nonzero value as
     * true.
     */
    boolean isDataMigrated() throws RemoteException;

    String requestVersion(String request) throws RemoteException;

    abstract class CommonStub extends Binder implements CommonApi {
        private static final String DESCRIPTOR = "com.samsung.android.sdk.mobileservice.common.CommonApi";
        /**
         * Codes start at 1, the first code Binder leaves for app calls, so renumbering breaks
         * callers built against the other side.
         */
        static final int TRANSACTION_isDataMigrated = 1;
        static final int TRANSACTION_requestVersion = 2;

        public CommonStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // asInterface in the same process returns it directly without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static CommonApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof CommonApi) {
                return (CommonApi) iInterface;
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
                case TRANSACTION_isDataMigrated:
                    // Reads the token Proxy wrote first and throws SecurityException when it is
                    // not DESCRIPTOR, before the call reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    boolean migrated = isDataMigrated();
                    // The exception header must come before the value, because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(migrated ? 1 : 0);
                    return true;
                case TRANSACTION_requestVersion:
                    data.enforceInterface(DESCRIPTOR);
                    String response = requestVersion(data.readString());
                    reply.writeNoException();
                    reply.writeString(response);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements CommonApi {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isDataMigrated() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isDataMigrated, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String requestVersion(String request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(request);
                    remote.transact(TRANSACTION_requestVersion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
