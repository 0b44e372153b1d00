/*
 * Carries one-to-one chat listener callbacks over Binder. asInterface gives a caller a local
 * object or a Proxy. The Proxy flattens each of the three a overloads into a Parcel under its own
 * code, and Stub.onTransact rebuilds the arguments in the same order and calls the matching
 * overload. Each nullable parcelable is preceded by an int marker, 0 for null or 1 when the
 * object's fields follow, and the reader checks each marker in turn. Calls block until the
 * receiver returns, and remote exceptions are rethrown to the caller.
 */
package com.garvivan.services.rcs.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garvivan.services.rcs.contact.ContactId;

import java.util.List;

/**
 * Remote one-to-one chat listener
 * 
 */
public interface IOneToOneChatListener extends IInterface {
    /**
     * Sent as transaction code 3: a null-marked ContactId followed by a string list.
     */
    public abstract void a(ContactId contact, List<String> composingContacts)
            throws RemoteException;

    /**
     * Sent as transaction code 1: a ContactId, two strings, then the status and the reason code,
     * each null-marked.
     */
    public abstract void a(ContactId contact, String mimeType,
            String messageId, ChatLog.Message.Content.Status status,
            ChatLog.Message.Content.ReasonCode reasonCode) throws RemoteException;

    /**
     * Sent as transaction code 2, with the boolean carried as an int.
     */
    public abstract void a(ContactId contact, boolean status)
            throws RemoteException;

    abstract class Stub extends Binder implements IOneToOneChatListener {
        /**
         * Returns null for a null binder. It returns the local object when queryLocalInterface
         * yields this interface, and otherwise returns a new Proxy.
         */
        public static IOneToOneChatListener asInterface(IBinder binder) {
            IOneToOneChatListener listener;
            if (binder == null) {
                listener = null;
            } else {
                IInterface local = binder.queryLocalInterface("com.garvivan.services.rcs.chat.IOneToOneChatListener");
                if ((local != null) && ((local instanceof IOneToOneChatListener))) {
                    listener = ((IOneToOneChatListener) local);
                } else {
                    listener = new IOneToOneChatListener.Stub.Proxy(binder);
                }
            }
            return listener;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own Binder, so it returns itself as the transport handle.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            switch (code) {
                case 1:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IOneToOneChatListener");
                    ContactId contact;
                    // 0 means a null contact. Any other value means a ContactId follows and is
                    // rebuilt through its CREATOR.
                    if (data.readInt() == 0) {
                        contact = null;
                    } else {
                        contact = ContactId.CREATOR.createFromParcel(data);
                    }
                    String mimeType = data.readString();
                    String messageId = data.readString();
                    ChatLog.Message.Content.Status status;
                    // Status and reason code each have their own marker, so either can be null
                    // independently. Both must be read after the two strings, as the Proxy writes
                    // them.
                    if (data.readInt() == 0) {
                        status = null;
                    } else {
                        status = ChatLog.Message.Content.Status.CREATOR.createFromParcel(data);
                    }
                    ChatLog.Message.Content.ReasonCode reasonCode;
                    if (data.readInt() == 0) {
                        reasonCode = null;
                    } else {
                        reasonCode = ChatLog.Message.Content.ReasonCode.CREATOR.createFromParcel(data);
                    }
                    this.a(contact, mimeType, messageId, status, reasonCode);
                    reply.writeNoException();
                    handled = true;
                    break;
                case 2:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IOneToOneChatListener");
                    ContactId composingContact;
                    if (data.readInt() == 0) {
                        composingContact = null;
                    } else {
                        composingContact = ContactId.CREATOR.createFromParcel(data);
                    }
                    // The int after the contact becomes the boolean: 0 is false and anything else
                    // is true.
                    this.a(composingContact, data.readInt() != 0);
                    reply.writeNoException();
                    handled = true;
                    break;
                case 3:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IOneToOneChatListener");
                    ContactId listContact;
                    if (data.readInt() == 0) {
                        listContact = null;
                    } else {
                        listContact = ContactId.CREATOR.createFromParcel(data);
                    }
                    // The contact's data is consumed before the list is read. A list sent as null
                    // (length -1) comes back as null.
                    this.a(listContact, data.createStringArrayList());
                    reply.writeNoException();
                    handled = true;
                    break;
                // This is IBinder.INTERFACE_TRANSACTION. It returns the descriptor without a token
                // check.
                case 1598968902:
                    reply.writeString("com.garvivan.services.rcs.chat.IOneToOneChatListener");
                    handled = true;
                    break;
                default:
                    // Codes not listed above fall through to Binder's default handling.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            return handled;
        }

        /**
         * Caller-side implementation that forwards each overload as a synchronous transaction on
         * mRemote.
         */
        private static class Proxy implements IOneToOneChatListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this listener on sends the original binder
                // and not a proxy.
                return this.mRemote;
            }

            @Override
            public void a(ContactId contact, String mimeType, String messageId,
                    ChatLog.Message.Content.Status status,
                    ChatLog.Message.Content.ReasonCode reasonCode) throws RemoteException {
                // Pooled parcels are recycled in finally even when transact or readException
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IOneToOneChatListener");
                    if (contact == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        contact.writeToParcel(data, 0);
                    }
                    data.writeString(mimeType);
                    data.writeString(messageId);
                    if (status == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        status.writeToParcel(data, 0);
                    }
                    if (reasonCode == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        reasonCode.writeToParcel(data, 0);
                    }
                    // Code 1 must stay paired with case 1, whose reads mirror this write sequence.
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(ContactId contact, List<String> composingContacts)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IOneToOneChatListener");
                    if (contact == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        contact.writeToParcel(data, 0);
                    }
                    // writeStringList accepts null, encoded as length -1.
                    data.writeStringList(composingContacts);
                    // Code 3, not 2: codes follow onTransact's cases rather than the order of the
                    // overloads.
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(ContactId contact, boolean status)
                    throws RemoteException {
                int value = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IOneToOneChatListener");
                    if (contact == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        contact.writeToParcel(data, 0);
                    }
                    // true is sent as 1 and false as 0; case 2 treats any non-zero value as true.
                    if (status) {
                        value = 1;
                    }
                    data.writeInt(value);
                    // Code 2 matches case 2, which reads the contact marker before the boolean
                    // int.
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
