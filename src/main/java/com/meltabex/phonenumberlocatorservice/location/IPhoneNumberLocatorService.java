/*
 * Binder interface with one call that takes a phone number string and returns a location string.
 * Stub is the service-side base: it answers the interface query with its descriptor and, for the
 * single transaction code, reads the number, calls the subclass's getPhoneNumberLocator and writes
 * the result. Proxy is the client side: it writes the descriptor and number into a parcel, sends
 * the transaction, and reads back the exception status and the string. Both sides must agree on
 * the descriptor, the code, and the order of writes and reads.
 */
package com.meltabex.phonenumberlocatorservice.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPhoneNumberLocatorService extends IInterface {

    /**
     * When called through a proxy, throws RemoteException if the binder call fails.
     */
    String getPhoneNumberLocator(String phoneNumber) throws RemoteException;

    public abstract class Stub extends Binder implements IPhoneNumberLocatorService {

        /**
         * This interface token is checked on every call, so it must be identical in client and
         * service.
         */
        private static final String DESCRIPTOR =
                "com.meltabex.phonenumberlocatorservice.location.IPhoneNumberLocatorService";
        /**
         * The transaction code shared by Stub and Proxy.
         */
        static final int TRANSACTION_getPhoneNumberLocator = 1;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // callers in the same process skip the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.meltabex.phonenumberlocatorservice.location
         * .IPhoneNumberLocatorService interface,
         * generating a proxy if needed.
         */
        public static IPhoneNumberLocatorService asInterface(IBinder value) {
            if (value == null) {
                return null;
            }
            // A binder in the same process returns the object itself, so calls become direct Java
            // calls with no parceling.
            IInterface iin = value.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPhoneNumberLocatorService) {
                return (IPhoneNumberLocatorService) iin;
            }
            return new Proxy(value);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // The standard query for the interface descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getPhoneNumberLocator: {
                    // Throws SecurityException if the token the proxy wrote does not match.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _result = this.getPhoneNumberLocator(_arg0);
                    // writeNoException must come before the result, because the proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPhoneNumberLocatorService {

            /**
             * The remote binder that every call is sent through.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public String getPhoneNumberLocator(String phoneNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    // The token is written first and the number second, matching the read order in
                    // onTransact.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(phoneNumber);
                    mRemote.transact(Stub.TRANSACTION_getPhoneNumberLocator, _data, _reply, 0);
                    // Rethrows an exception that the service wrote into the reply.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
