/*
 * Carries group-chat callbacks across a Binder boundary. Stub.asInterface gives a caller either an
 * IGroupChatListener found in the local process or a Proxy. The Proxy writes each overloaded
 * a(...) call's arguments into a Parcel and sends it under a fixed transaction code. On the
 * receiving side, Stub.onTransact reads the arguments back in the same order and calls the
 * matching overload on itself. Codes 1 to 7 each pair one Proxy overload with one onTransact case,
 * so a code, its argument order and its null markers must be changed together on both sides.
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
 * Remote group chat listener
 * 
 */
public interface IGroupChatListener extends IInterface {
    /**
     * Sent as transaction code 1: a string followed by two ints.
     */
    public abstract void a(String chatId, int state, int reasonCode)
            throws RemoteException;

    /**
     * Sent as transaction code 5: a string, then a null-marked ContactId, then a null-marked
     * ParticipantStatus.
     */
    public abstract void a(String chatId, ContactId contact,
            GroupChat.ParticipantStatus status) throws RemoteException;

    /**
     * Sent as transaction code 4: a string, a null-marked ContactId, two strings, then two ints.
     */
    public abstract void a(String chatId, ContactId contact, String mimeType,
            String messageId, int messageType, int expiredDelivery) throws RemoteException;

    /**
     * Sent as transaction code 3, with the boolean carried as an int.
     */
    public abstract void a(String chatId, ContactId contact,
            boolean status) throws RemoteException;

    /**
     * Sent as transaction code 2: three strings and two ints, with no parcelable.
     */
    public abstract void a(String id, String mimeType,
            String messageId, int deliveryStatus, int reasonCode) throws RemoteException;

    /**
     * Sent as transaction code 7: a string followed by a string list.
     */
    public abstract void a(String chatId, List<String> participants)
            throws RemoteException;

    /**
     * Sent as transaction code 6: a single string list.
     */
    public abstract void a(List<String> chatIds) throws RemoteException;

    /**
     * Receiving-side base class. It is abstract, so a subclass must supply the seven overloads,
     * and the Binder runtime feeds it parcels through onTransact.
     */
    abstract class Stub extends Binder implements IGroupChatListener {
        /**
         * Returns null for a null binder. When queryLocalInterface yields an IGroupChatListener,
         * that object is returned as is and calls skip parceling. Otherwise each call goes through
         * a new Proxy wrapping the binder.
         */
        public static IGroupChatListener asInterface(IBinder binder) {
            IGroupChatListener listener;
            if (binder == null) {
                listener = null;
            } else {
                IInterface local = binder.queryLocalInterface("com.garvivan.services.rcs.chat.IGroupChatListener");
                if ((local != null) && ((local instanceof IGroupChatListener))) {
                    listener = ((IGroupChatListener) local);
                } else {
                    listener = new IGroupChatListener.Stub.Proxy(binder);
                }
            }
            return listener;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself a Binder, so it serves as its own transport handle.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            switch (code) {
                case 1:
                    // enforceInterface throws a SecurityException when the token in the parcel is
                    // not this interface's descriptor.
                    data.enforceInterface("com.garvivan.services.rcs.chat.IGroupChatListener");
                    this.a(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    handled = true;
                    break;
                case 2:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IGroupChatListener");
                    // Java evaluates arguments left to right, so the reads run in wire order:
                    // three strings, then the two ints.
                    this.a(data.readString(), data.readString(), data.readString(),
                            data.readInt(), data.readInt());
                    reply.writeNoException();
                    handled = true;
                    break;
                case 3:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IGroupChatListener");
                    String composingChatId = data.readString();
                    ContactId composingContact;
                    // A 0 marker means a null ContactId. Any other value means the ContactId's
                    // fields follow and are rebuilt through its CREATOR.
                    if (data.readInt() == 0) {
                        composingContact = null;
                    } else {
                        composingContact = ContactId.CREATOR.createFromParcel(data);
                    }
                    // The trailing int becomes the boolean: 0 is false and any other value is
                    // true.
                    this.a(composingChatId, composingContact, data.readInt() != 0);
                    reply.writeNoException();
                    handled = true;
                    break;
                case 4:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IGroupChatListener");
                    String messageChatId = data.readString();
                    ContactId messageContact;
                    if (data.readInt() == 0) {
                        messageContact = null;
                    } else {
                        messageContact = ContactId.CREATOR.createFromParcel(data);
                    }
                    // The contact must be fully consumed before these reads. Left-to-right
                    // evaluation then reads the two strings before the two ints, matching the
                    // Proxy.
                    this.a(messageChatId, messageContact, data.readString(), data.readString(), data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    handled = true;
                    break;
                case 5:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IGroupChatListener");
                    String participantChatId = data.readString();
                    ContactId participant;
                    if (data.readInt() == 0) {
                        participant = null;
                    } else {
                        participant = ContactId.CREATOR.createFromParcel(data);
                    }
                    GroupChat.ParticipantStatus participantStatus;
                    // The status has its own marker, read only after the contact's data, so either
                    // value can be null on its own.
                    if (data.readInt() == 0) {
                        participantStatus = null;
                    } else {
                        participantStatus = GroupChat.ParticipantStatus.CREATOR.createFromParcel(data);
                    }
                    this.a(participantChatId, participant, participantStatus);
                    reply.writeNoException();
                    handled = true;
                    break;
                case 6:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IGroupChatListener");
                    // createStringArrayList returns null when the sender wrote a null list, which
                    // is encoded as length -1.
                    this.a(data.createStringArrayList());
                    reply.writeNoException();
                    handled = true;
                    break;
                case 7:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IGroupChatListener");
                    this.a(data.readString(), data.createStringArrayList());
                    reply.writeNoException();
                    handled = true;
                    break;
                // This is IBinder.INTERFACE_TRANSACTION. It answers a descriptor query with the
                // interface name and needs no token.
                case 1598968902:
                    reply.writeString("com.garvivan.services.rcs.chat.IGroupChatListener");
                    handled = true;
                    break;
                default:
                    // Codes not listed above go to Binder's default handling, which covers only
                    // the codes Binder itself defines.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            return handled;
        }

        /**
         * Caller-side implementation that turns each overload into a synchronous transaction on
         * the binder held in mRemote.
         */
        private static class Proxy implements IGroupChatListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the proxy, so passing this listener through
                // another call sends the original binder.
                return this.mRemote;
            }

            @Override
            public void a(String chatId, int state, int reasonCode)
                    throws RemoteException {
                // Both parcels come from the Parcel pool and go back to it in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IGroupChatListener");
                    data.writeString(chatId);
                    data.writeInt(state);
                    data.writeInt(reasonCode);
                    // Flags 0 make the call blocking until the remote onTransact returns. Code 1
                    // must stay paired with case 1 there.
                    mRemote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply; a normal return
                    // means the remote handler completed.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(String chatId, ContactId contact,
                    GroupChat.ParticipantStatus status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IGroupChatListener");
                    data.writeString(chatId);
                    // Null marker: 0 alone for null, or 1 followed by the object's own fields.
                    // Case 5 reads this same sequence.
                    if (contact == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        contact.writeToParcel(data, 0);
                    }
                    if (status == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        status.writeToParcel(data, 0);
                    }
                    // Code 5 rather than 2, because codes follow onTransact's case numbering and
                    // not the order in which the overloads are declared.
                    mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(String chatId, ContactId contact, String mimeType,
                    String messageId, int messageType, int expiredDelivery)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IGroupChatListener");
                    data.writeString(chatId);
                    // Same marker scheme as above; the strings and ints written next must come
                    // after the contact's data.
                    if (contact == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        contact.writeToParcel(data, 0);
                    }
                    data.writeString(mimeType);
                    data.writeString(messageId);
                    data.writeInt(messageType);
                    data.writeInt(expiredDelivery);
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(String chatId, ContactId contact, boolean status)
                    throws RemoteException {
                int value = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IGroupChatListener");
                    data.writeString(chatId);
                    if (contact == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        contact.writeToParcel(data, 0);
                    }
                    // The boolean travels as 1 or 0, and the receiver treats any non-zero value as
                    // true.
                    if (status) {
                        value = 1;
                    }
                    data.writeInt(value);
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(String id, String mimeType, String messageId,
                    int deliveryStatus, int reasonCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IGroupChatListener");
                    data.writeString(id);
                    data.writeString(mimeType);
                    data.writeString(messageId);
                    data.writeInt(deliveryStatus);
                    data.writeInt(reasonCode);
                    // Code 2 carries no parcelable, so the receiver reads three strings and two
                    // ints straight through.
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(String chatId, List<String> participants)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IGroupChatListener");
                    data.writeString(chatId);
                    // writeStringList accepts null and writes it as length -1, which the receiver
                    // turns back into null.
                    data.writeStringList(participants);
                    mRemote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(List<String> chatIds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IGroupChatListener");
                    data.writeStringList(chatIds);
                    // Code 6 is the only transaction with no leading string, so case 6 reads the
                    // list immediately after the token.
                    mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
