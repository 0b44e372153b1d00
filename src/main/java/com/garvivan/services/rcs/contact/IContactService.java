/*
 * Defines a Binder IPC contract for reading contacts and blocking or unblocking them, with a
 * client-side Proxy and a service-side Stub that must marshal data in exactly the same way. Each
 * Proxy call writes the interface token and its arguments into a Parcel and sends them with one of
 * the TRANSACTION_ codes. Stub.onTransact then switches on that code, checks the token, reads the
 * arguments in the same order, calls the implementation and writes a no-exception header followed
 * by any result. A nullable ContactId or RcsContact is sent as an int presence flag, 1 or 0,
 * followed by its fields only when the flag is 1. Lists go through writeTypedList and
 * createTypedArrayList.
 */
package com.garvivan.services.rcs.contact;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Interface of the contact service
 * 
 * 
 */
public interface IContactService extends IInterface {

    /**
     * Returns contact info for a contact ID or null if not available
     * 
     * @param contact Contact ID
     * @return Contact info or null if not available
     */
    public RcsContact getRcsContact(ContactId contact) throws RemoteException;

    /**
     * Returns my contacts
     *
     * @return List of all contacts
     */
    public List<RcsContact> getRcsContacts() throws RemoteException;

    /**
     * Returns the contacts for a given string.
     *
     * @param query the string to look up
     * @return List of contacts
     */
    public List<RcsContact> getRcsContactsFor(String query) throws RemoteException;

    /**
     * Returns my contacts that are blocked
     *
     * @return List of blocked contacts
     */
    public List<RcsContact> getBlockedContacts() throws RemoteException;

    /**
     * Block a contact.
     *
     * @param contact Contact ID
     */
    public void blockContact(ContactId contact) throws RemoteException;

    /**
     * Unblock a contact.
     *
     * @param contact Contact ID
     */
    public void unblockContact(ContactId contact) throws RemoteException;

    /**
     * A service implementation subclasses Stub and supplies the six interface methods. Incoming
     * calls reach them through onTransact.
     */
    public abstract static class Stub extends Binder implements IContactService {

        /**
         * Returns null for a null binder. When the binder reports a local IContactService under
         * this descriptor, calls go to it directly. Otherwise every call goes through a Proxy that
         * marshals it across processes.
         */
        static public IContactService asInterface(IBinder object) {
            if (object == null)
                return null;
            // This string must equal DESCRIPTOR and the tokens written by Proxy.
            IInterface i = object.queryLocalInterface("com.garvivan.services.rcs.contact.IContactService");
            if (i != null && (i instanceof IContactService))
                return (IContactService) i;
            else
                return new IContactService.Stub.Proxy(object);
        }

        /**
         * Each method follows the same pattern: obtain two pooled Parcels, write the token and
         * arguments, run a synchronous transact (flags 0), rethrow any remote exception and
         * recycle both Parcels in finally.
         */
        private static class Proxy implements IContactService {

            /**
             * The remote binder is kept so asBinder can return it and each call can transact on
             * it.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public RcsContact getRcsContact(ContactId contact) throws RemoteException {
                // Obtained Parcels come from a pool. The finally block returns them even when
                // transact or unmarshalling throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                RcsContact _result;
                try {
                    // On the service side, enforceInterface compares this token with DESCRIPTOR
                    // and throws SecurityException if they differ.
                    _data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactService");
                    // Encoding example: a contact becomes int 1 followed by its string value, and
                    // null becomes just int 0. Stub reads it back in the same order.
                    if (contact != null) {
                        _data.writeInt(1);
                        contact.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_getRcsContact, _data, _reply, 0);
                    // Rethrows an exception the service side wrote into the reply. Otherwise it
                    // consumes the header written by writeNoException.
                    _reply.readException();
                    // Mirrors the Stub side, which writes 1 and then the contact, or 0 when the
                    // service returned null.
                    if (0 != _reply.readInt()) {
                        _result = RcsContact.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<RcsContact> getRcsContacts() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<RcsContact> _result;
                try {
                    _data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactService");
                    remote.transact(Stub.TRANSACTION_getRcsContacts, _data, _reply, 0);
                    _reply.readException();
                    // Yields null rather than an empty list when the service wrote a null list,
                    // because writeTypedList encodes null as a count of -1.
                    _result = _reply.createTypedArrayList(RcsContact.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<RcsContact> getRcsContactsFor(String query) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<RcsContact> _result;
                try {
                    _data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactService");
                    // A null query is sent as a null string and read back as null by the Stub.
                    _data.writeString(query);
                    remote.transact(Stub.TRANSACTION_getRcsContactsFor, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(RcsContact.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<RcsContact> getBlockedContacts() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<RcsContact> _result;
                try {
                    _data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactService");
                    remote.transact(Stub.TRANSACTION_getBlockedContacts, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(RcsContact.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void blockContact(ContactId contact) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactService");
                    if (contact != null) {
                        _data.writeInt(1);
                        contact.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Although the method returns nothing, a reply Parcel is still needed so a
                    // remote exception can be read and rethrown.
                    remote.transact(Stub.TRANSACTION_blockContact, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unblockContact(ContactId contact) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.garvivan.services.rcs.contact.IContactService");
                    if (contact != null) {
                        _data.writeInt(1);
                        contact.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_unblockContact, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        /**
         * Shared by the interface-token check and the INTERFACE_TRANSACTION reply.
         */
        public static final String DESCRIPTOR = "com.garvivan.services.rcs.contact.IContactService";

        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION and do not follow declaration order;
         * getBlockedContacts, for example, is FIRST_CALL_TRANSACTION + 2. Only agreement between
         * Proxy and Stub matters, so renumbering one side alone breaks every call.
         */
        static final int TRANSACTION_getRcsContact = IBinder.FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_getRcsContacts = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_getBlockedContacts = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_getRcsContactsFor = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_blockContact = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_unblockContact = IBinder.FIRST_CALL_TRANSACTION + 5;

        /**
         * Reads arguments in the exact order Proxy wrote them and writes the no-exception header
         * before any result. Returning true marks the code as handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query on the binder with DESCRIPTOR. No token check is done
                // here.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getRcsContact: {
                    data.enforceInterface(DESCRIPTOR);
                    ContactId contact = null;
                    if (0 != data.readInt()) {
                        contact = ContactId.CREATOR.createFromParcel(data);
                    }
                    RcsContact _result = this.getRcsContact(contact);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE. RcsContact passes it on to
                        // ContactId and Capabilities, and ContactId ignores it.
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getRcsContacts: {
                    data.enforceInterface(DESCRIPTOR);
                    List<RcsContact> _result = this.getRcsContacts();
                    reply.writeNoException();
                    // Writes the element count and then each element behind a presence flag. A
                    // null list becomes -1, which the Proxy turns back into null.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getBlockedContacts: {
                    data.enforceInterface(DESCRIPTOR);
                    List<RcsContact> _result = this.getBlockedContacts();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getRcsContactsFor: {
                    data.enforceInterface(DESCRIPTOR);
                    String query = data.readString();
                    List<RcsContact> _result = this.getRcsContactsFor(query);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_blockContact: {
                    data.enforceInterface(DESCRIPTOR);
                    ContactId contact = null;
                    if (0 != data.readInt()) {
                        contact = ContactId.CREATOR.createFromParcel(data);
                    }
                    // A missing ContactId reaches the implementation as null, since the Proxy
                    // sends flag 0 for a null argument.
                    this.blockContact(contact);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unblockContact: {
                    data.enforceInterface(DESCRIPTOR);
                    ContactId contact = null;
                    if (0 != data.readInt()) {
                        contact = ContactId.CREATOR.createFromParcel(data);
                    }
                    this.unblockContact(contact);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to the default Binder handling, which covers the
            // framework's own transactions and otherwise reports the code as not handled.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
