/*
 * Carries a contact id and its capabilities from one process to another as a one-way Binder call.
 * asInterface hands callers either the local Stub or a Proxy around a remote binder. The Proxy
 * writes each argument as a presence flag and then its parcel, and onTransact reads them back in
 * the same order before calling the implementation. Both sides must keep that order. writeOptional
 * is also used by ICapabilityService.
 */
package com.garvivan.services.rcs.capability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garvivan.services.rcs.contact.ContactId;

/**
 * Binder interface through which the IMS service reports a contact's capabilities.
 */
public interface ICapabilitiesListener extends IInterface {

    public void onCapabilitiesReceived(ContactId contact, Capabilities capabilities) throws RemoteException;

    public abstract static class Stub extends Binder implements ICapabilitiesListener {
        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both sides must use the same value or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.garvivan.services.rcs.capability.ICapabilitiesListener";
        static final int TRANSACTION_onCapabilitiesReceived = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICapabilitiesListener asInterface(IBinder object) {
            if (object == null)
                return null;
            // queryLocalInterface returns the Stub itself when the binder lives in this process,
            // so calls go straight to it and skip parcelling.
            IInterface i = object.queryLocalInterface(DESCRIPTOR);
            if (i != null && (i instanceof ICapabilitiesListener))
                return (ICapabilitiesListener) i;
            return new Proxy(object);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onCapabilitiesReceived) {
                data.enforceInterface(DESCRIPTOR);
                // Each argument is preceded by the int that writeOptional wrote: nonzero means a
                // parcelled value follows, zero means null.
                ContactId contact = data.readInt() != 0 ? ContactId.CREATOR.createFromParcel(data) : null;
                Capabilities caps = data.readInt() != 0 ? Capabilities.CREATOR.createFromParcel(data) : null;
                onCapabilitiesReceived(contact, caps);
                return true;
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICapabilitiesListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCapabilitiesReceived(ContactId contact, Capabilities capabilities) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeOptional(data, contact);
                    writeOptional(data, capabilities);
                    // FLAG_ONEWAY makes transact return without waiting, so no reply parcel is
                    // needed and the listener's exceptions never reach the caller.
                    remote.transact(TRANSACTION_onCapabilitiesReceived, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }
        }

        /**
         * For a null contact, only 0 is written; for a non-null one, 1 is written and then the
         * object's own fields.
         */
        static void writeOptional(Parcel data, android.os.Parcelable value) {
            if (value != null) {
                data.writeInt(1);
                value.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }
    }
}
