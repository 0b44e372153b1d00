/*
 * Binder interface of the capability service. It has one call that returns the service's own
 * capabilities and two that add or remove an ICapabilitiesListener. Proxy calls are synchronous:
 * each writes the token and arguments, blocks in transact, then reads the exception header and any
 * result. On the service side, onTransact dispatches by code. It turns the received listener
 * binder back into an interface with ICapabilitiesListener.Stub.asInterface, so a listener from
 * another process arrives as a Proxy. Results use the same flag-then-parcel encoding as the
 * listener's writeOptional.
 */
package com.garvivan.services.rcs.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the IMS service's capability API.
 */
public interface ICapabilityService extends IInterface {

    public Capabilities getMyCapabilities() throws RemoteException;

    public void addCapabilitiesListener(ICapabilitiesListener listener) throws RemoteException;

    public void removeCapabilitiesListener(ICapabilitiesListener listener) throws RemoteException;

    public abstract static class Stub extends Binder implements ICapabilityService {
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.capability.ICapabilityService";
        /**
         * The codes run on from FIRST_CALL_TRANSACTION, and Proxy and onTransact must agree on
         * each one or calls reach the wrong method.
         */
        static final int TRANSACTION_getMyCapabilities = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_addCapabilitiesListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_removeCapabilitiesListener = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICapabilityService asInterface(IBinder object) {
            if (object == null)
                return null;
            IInterface i = object.queryLocalInterface(DESCRIPTOR);
            if (i != null && (i instanceof ICapabilityService))
                return (ICapabilityService) i;
            return new Proxy(object);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getMyCapabilities: {
                    // enforceInterface throws a SecurityException when the caller's token is not
                    // this DESCRIPTOR, so a mismatched client fails before any method runs.
                    data.enforceInterface(DESCRIPTOR);
                    Capabilities result = getMyCapabilities();
                    // The no-exception header must come before the result, because Proxy calls
                    // readException first and only then reads the flag-prefixed capabilities.
                    reply.writeNoException();
                    ICapabilitiesListener.Stub.writeOptional(reply, result);
                    return true;
                }
                case TRANSACTION_addCapabilitiesListener:
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null listener. For a remote listener, asInterface
                    // builds a new Proxy on each call, so add and remove receive distinct objects
                    // whose asBinder() is the same binder.
                    addCapabilitiesListener(ICapabilitiesListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeCapabilitiesListener:
                    data.enforceInterface(DESCRIPTOR);
                    removeCapabilitiesListener(ICapabilitiesListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Unknown codes fall through to Binder's default handling, which reports the
                // transaction as not handled.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICapabilityService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Capabilities getMyCapabilities() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous: transact blocks until the service's
                    // onTransact has filled the reply.
                    remote.transact(TRANSACTION_getMyCapabilities, data, reply, 0);
                    // If the service wrote an exception instead of writeNoException, readException
                    // rethrows it here, before the result is read.
                    reply.readException();
                    // Mirrors writeOptional: a 0 flag yields null, otherwise the capabilities are
                    // read from the rest of the reply.
                    return reply.readInt() != 0 ? Capabilities.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addCapabilitiesListener(ICapabilitiesListener listener) throws RemoteException {
                call(TRANSACTION_addCapabilitiesListener, listener);
            }

            @Override
            public void removeCapabilitiesListener(ICapabilitiesListener listener) throws RemoteException {
                call(TRANSACTION_removeCapabilitiesListener, listener);
            }

            /**
             * Shared by add and remove, which differ only in transaction code. A null listener is
             * sent as a null binder, and only the exception header is read back.
             */
            private void call(int code, ICapabilitiesListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
