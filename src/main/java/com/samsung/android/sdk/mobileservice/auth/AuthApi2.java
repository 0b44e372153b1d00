/*
 * Defines an AIDL-style binder contract with three Bundle getters. AuthStub dispatches incoming
 * transaction codes 1 to 3 to the implementer's methods and writes the result into the reply,
 * while its Proxy turns each getter into a transact call on a remote binder. asInterface returns
 * the local object when the binder lives in this process and otherwise wraps it in a Proxy. Both
 * sides must agree on the descriptor and the codes, since the reply is read back in the exact
 * order the stub wrote it.
 */
package com.samsung.android.sdk.mobileservice.auth;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the agent's AuthService. getAuthInfo holds the signed-in account's keys
 * (read by AuthApi.getAuthInfo); getAuthBundle and getStateBundle give the session's authorized
 * state. A null Bundle travels as a 0 flag.
 */
public interface AuthApi2 extends IInterface {
    Bundle getAuthInfo() throws RemoteException;

    Bundle getAuthBundle() throws RemoteException;

    Bundle getStateBundle() throws RemoteException;

    abstract class AuthStub extends Binder implements AuthApi2 {
        /**
         * Written as the interface token by the Proxy and checked by enforceInterface in the stub,
         * so a caller of a different interface is rejected.
         */
        private static final String DESCRIPTOR = "com.samsung.android.sdk.mobileservice.auth.AuthApi2";
        static final int TRANSACTION_getAuthInfo = 1;
        static final int TRANSACTION_getAuthBundle = 2;
        static final int TRANSACTION_getStateBundle = 3;

        public AuthStub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the stub
            // itself for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static AuthApi2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof AuthApi2) {
                return (AuthApi2) iInterface;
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
            Bundle result;
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; it carries no token
                // to enforce.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getAuthInfo:
                    data.enforceInterface(DESCRIPTOR);
                    result = getAuthInfo();
                    break;
                case TRANSACTION_getAuthBundle:
                    data.enforceInterface(DESCRIPTOR);
                    result = getAuthBundle();
                    break;
                case TRANSACTION_getStateBundle:
                    data.enforceInterface(DESCRIPTOR);
                    result = getStateBundle();
                    break;
                default:
                    // Unknown codes fall through to Binder, which handles the framework's own
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
            // Reply layout: a no-exception header, then an int flag, either 1 followed by the
            // Bundle or 0 for null; Proxy.call reads it back in this order.
            reply.writeNoException();
            if (result != null) {
                reply.writeInt(1);
                result.writeToParcel(reply, 0);
            } else {
                reply.writeInt(0);
            }
            return true;
        }

        private static class Proxy implements AuthApi2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Bundle call(int code) throws RemoteException {
                // Parcels come from the pool and are recycled in finally, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, _data, _reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply, before the
                    // flag is read.
                    _reply.readException();
                    return _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getAuthInfo() throws RemoteException {
                return call(TRANSACTION_getAuthInfo);
            }

            @Override
            public Bundle getAuthBundle() throws RemoteException {
                return call(TRANSACTION_getAuthBundle);
            }

            @Override
            public Bundle getStateBundle() throws RemoteException {
                return call(TRANSACTION_getStateBundle);
            }
        }
    }
}
