/*
 * Exposes a chat message's fields across process boundaries over Android Binder. A caller holding
 * an IBinder gets an IChatMessage from Stub.asInterface, and each getter then either runs directly
 * on a same-process object or goes through Proxy. Proxy packs a request Parcel, calls transact
 * with a numbered code and unpacks the reply. On the serving side, Stub.onTransact maps that code
 * back to the matching getter on the concrete subclass and writes its result into the reply. Both
 * sides rely on the shared TRANSACTION_ constants, the DESCRIPTOR token and the same write/read
 * order for each call; no method takes arguments, so every request carries only the interface
 * token.
 */
package com.garvivan.services.rcs.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garvivan.services.rcs.contact.ContactId;

/**
 * Chat message interface
 */
public interface IChatMessage extends IInterface {

    /**
     * Returns the remote contact ID to whom this message relates.
     */
    ContactId getRemoteContact() throws RemoteException;

    /**
     * Returns the message ID
     */
    String getMessageId() throws RemoteException;

    /**
     * Returns the chat ID.
     */
    String getChatId() throws RemoteException;

    /**
     * Returns the MIME type
     */
    String getMimeType() throws RemoteException;

    /**
     * Returns the status
     */
    int getStatus() throws RemoteException;

    /**
     * Returns the timestamp the message was created
     */
    long getTimestamp() throws RemoteException;

    /**
     * Returns the timestamp the message was actually sent.
     */
    long getTimestampSent() throws RemoteException;

    /**
     * Returns the timestamp when the message was delivered.
     */
    long getTimestampDelivered() throws RemoteException;

    /**
     * Returns the timestamp when the message was displayed.
     */
    long getTimestampDisplayed() throws RemoteException;

    /**
     * Is a group message
     */
    boolean isGroupMessage() throws RemoteException;

    /**
     * Returns the message read status
     */
    boolean isRead() throws RemoteException;

    /**
     * Returns the content of chat message
     */
    String getContent() throws RemoteException;

    /**
     * Returns the message direction
     */
    int getDirection() throws RemoteException;

    /**
     * Returns the reason associated with the message status.
     */
    int getReasonCode() throws RemoteException;

    /**
     * Stub class for the instantiation of the remote service object by the Android framework
     */
    abstract class Stub extends Binder implements IChatMessage {

        /**
         * Interface token that Proxy writes before every call and onTransact checks. onTransact
         * and its INTERFACE_TRANSACTION reply repeat it as a string literal, so a rename has to
         * change every copy together or enforceInterface will reject each call.
         */
        static final String DESCRIPTOR = "com.garvivan.services.rcs.chat.IChatMessage";

        /**
         * Server-side dispatcher: the code picks one getter, its result is written after a
         * no-exception header, and returning true tells Binder the transaction was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_getRemoteContact: {
                    // enforceInterface throws a SecurityException when the request's token differs
                    // from this descriptor, so a Parcel meant for another interface never reaches
                    // the getter.
                    data.enforceInterface("com.garvivan.services.rcs.chat.IChatMessage");
                    ContactId remoteContact = this.getRemoteContact();
                    // The no-exception header must come before the payload because Proxy calls
                    // readException before reading any value; writing the value first would shift
                    // every read on the client.
                    reply.writeNoException();
                    // A null contact cannot be handed to writeToParcel, so a leading int marks
                    // presence: 1 followed by the contact's fields, or 0 alone, which Proxy turns
                    // back into null.
                    if (remoteContact != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object
                        // as a return value rather than a call argument.
                        remoteContact.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getMessageId: {
                    data.enforceInterface("com.garvivan.services.rcs.chat.IChatMessage");
                    String messageId = this.getMessageId();
                    reply.writeNoException();
                    // writeString also encodes null, so a missing message ID reaches the caller as
                    // null without a separate presence flag.
                    reply.writeString(messageId);
                    return true;
                }
                case TRANSACTION_getChatId: {
                    data.enforceInterface("com.garvivan.services.rcs.chat.IChatMessage");
                    String chatId = this.getChatId();
                    reply.writeNoException();
                    reply.writeString(chatId);
                    return true;
                }
                case TRANSACTION_getMimeType: {
                    data.enforceInterface("com.garvivan.services.rcs.chat.IChatMessage");
                    String mimeType = this.getMimeType();
                    reply.writeNoException();
                    reply.writeString(mimeType);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface("com.garvivan.services.rcs.chat.IChatMessage");
                    int status = this.getStatus();
                    reply.writeNoException();
                    // Status is sent as a raw int; this dispatcher attaches no meaning to
                    // particular values.
                    reply.writeInt(status);
                    return true;
                }
                case TRANSACTION_getTimestamp: {
                    data.enforceInterface("com.garvivan.services.rcs.chat.IChatMessage");
                    long timestamp = this.getTimestamp();
                    reply.writeNoException();
                    // Timestamps go as 64-bit longs, and Proxy must read them back with readLong
                    // at the same position in the reply.
                    reply.writeLong(timestamp);
                    return true;
                }
                case TRANSACTION_getTimestampSent: {
                    data.enforceInterface("com.garvivan.services.rcs.chat.IChatMessage");
                    long timestampSent = this.getTimestampSent();
                    reply.writeNoException();
                    reply.writeLong(timestampSent);
                    return true;
                }
                case TRANSACTION_getTimestampDelivered: {
                    data.enforceInterface("com.garvivan.services.rcs.chat.IChatMessage");
                    long timestampDelivered = this.getTimestampDelivered();
                    reply.writeNoException();
                    reply.writeLong(timestampDelivered);
                    return true;
                }
                case TRANSACTION_getTimestampDisplayed: {
                    data.enforceInterface("com.garvivan.services.rcs.chat.IChatMessage");
                    long timestampDisplayed = this.getTimestampDisplayed();
                    reply.writeNoException();
                    reply.writeLong(timestampDisplayed);
                    return true;
                }
                case TRANSACTION_getDirection: {
                    data.enforceInterface("com.garvivan.services.rcs.chat.IChatMessage");
                    int direction = this.getDirection();
                    reply.writeNoException();
                    reply.writeInt(direction);
                    return true;
                }
                case TRANSACTION_getReasonCode: {
                    data.enforceInterface("com.garvivan.services.rcs.chat.IChatMessage");
                    int reasonCode = this.getReasonCode();
                    reply.writeNoException();
                    reply.writeInt(reasonCode);
                    return true;
                }
                case TRANSACTION_getContent: {
                    data.enforceInterface("com.garvivan.services.rcs.chat.IChatMessage");
                    String content = this.getContent();
                    reply.writeNoException();
                    reply.writeString(content);
                    return true;
                }
                case TRANSACTION_isRead: {
                    data.enforceInterface("com.garvivan.services.rcs.chat.IChatMessage");
                    boolean isRead = this.isRead();
                    reply.writeNoException();
                    // Booleans travel as an int: true becomes 1 and false becomes 0, and Proxy
                    // treats any non-zero value as true.
                    reply.writeInt((isRead) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isGroupMessage: {
                    data.enforceInterface("com.garvivan.services.rcs.chat.IChatMessage");
                    boolean isGroup = this.isGroupMessage();
                    reply.writeNoException();
                    reply.writeInt((isGroup) ? 1 : 0);
                    return true;
                }
                // Answers the framework's descriptor query behind IBinder.getInterfaceDescriptor.
                // This branch checks no token and writes only the descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.garvivan.services.rcs.chat.IChatMessage");
                    return true;
                }
            }
            // Any other code falls through to Binder's own handling, which covers the framework's
            // built-in codes and returns false for codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Cast an IBinder object into an IChatMessage interface, generating a proxy if needed.
         */
        public static IChatMessage asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result
            // before use.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns an object only when the binder lives in this process and
            // was registered for DESCRIPTOR; in that case calls skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps out a local object registered under the same descriptor
            // that does not implement this interface.
            if (((iin != null) && (iin instanceof IChatMessage))) {
                return ((IChatMessage) iin);
            }
            // Otherwise the binder is wrapped, and each getter becomes one transact round trip
            // through Proxy.
            return new Proxy(obj);
        }

        /**
         * Client-side implementation that turns every getter into one synchronous transaction on
         * the wrapped binder. It caches nothing, so each call fetches the server's current value.
         */
        private static class Proxy implements IChatMessage {
            /**
             * The binder that every transaction is sent to; it is set once in the constructor and
             * also returned by asBinder.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Returning the wrapped binder itself, not a new one, lets the same connection be
             * passed on or compared.
             */
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Returns the remote contact ID to whom this message relates.
             */
            public ContactId getRemoteContact() throws RemoteException {
                // Both Parcels come from Android's pool and must be recycled exactly once, which
                // the finally block does even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ContactId remoteContact;
                try {
                    // The token must be the first thing in the request, to match the
                    // enforceInterface check that opens every Stub branch.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous: transact waits until onTransact has
                    // filled the reply.
                    remote.transact(TRANSACTION_getRemoteContact, data, reply, 0);
                    // readException consumes the header written by writeNoException and rethrows
                    // any exception the server reported, so the reads below only run after a
                    // successful call.
                    reply.readException();
                    // Reads the presence marker the Stub wrote; 0 means the server's
                    // getRemoteContact returned null.
                    if ((0 != reply.readInt())) {
                        // The contact is rebuilt through its CREATOR from the fields that the
                        // Stub's writeToParcel call placed right after the marker.
                        remoteContact = ContactId.CREATOR.createFromParcel(reply);
                    } else {
                        remoteContact = null;
                    }
                } finally {
                    // Values are copied out before the Parcels are recycled, which is why the
                    // result is held in a local variable and returned after the finally block.
                    reply.recycle();
                    data.recycle();
                }
                return remoteContact;
            }

            /**
             * Returns the message ID
             */
            public String getMessageId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String messageId;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same pattern as getRemoteContact but without a presence flag: a null ID
                    // comes back from readString as null.
                    remote.transact(TRANSACTION_getMessageId, data, reply, 0);
                    reply.readException();
                    messageId = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return messageId;
            }

            /**
             * Returns the chat ID.
             */
            public String getChatId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String chatId;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getChatId, data, reply, 0);
                    reply.readException();
                    chatId = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return chatId;
            }

            /**
             * Returns the MIME type
             */
            public String getMimeType() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String mimeType;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getMimeType, data, reply, 0);
                    reply.readException();
                    // The MIME type string is returned exactly as the server sent it, including
                    // null.
                    mimeType = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return mimeType;
            }

            /**
             * Returns the status
             */
            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int status;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    // Read with readInt to match the Stub's writeInt; reading any other width
                    // would misalign the rest of the reply.
                    status = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return status;
            }

            /**
             * Returns the timestamp the message was created
             */
            public long getTimestamp() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long timestamp;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getTimestamp, data, reply, 0);
                    reply.readException();
                    // readLong pairs with writeLong in the Stub, and the value is passed through
                    // unconverted, so its unit is whatever the server uses.
                    timestamp = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return timestamp;
            }

            /**
             * Returns the timestamp the message was actually sent.
             */
            public long getTimestampSent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long timestampSent;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getTimestampSent, data, reply, 0);
                    reply.readException();
                    // Each timestamp is fetched in its own transaction, so a caller reading
                    // several of them may see values taken at different moments on the server.
                    timestampSent = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return timestampSent;
            }

            /**
             * Returns the timestamp when the message was delivered.
             */
            public long getTimestampDelivered() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long timestampDelivered;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getTimestampDelivered, data, reply, 0);
                    reply.readException();
                    // Same long read as getTimestamp, keyed by code 7 in the numbering below.
                    timestampDelivered = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return timestampDelivered;
            }

            /**
             * Returns the timestamp when the message was displayed.
             */
            public long getTimestampDisplayed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long timestampDisplayed;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getTimestampDisplayed, data, reply, 0);
                    reply.readException();
                    // Same long read, keyed by code 8; the server decides what value stands for a
                    // message that was never displayed.
                    timestampDisplayed = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return timestampDisplayed;
            }

            /**
             * Returns the message direction
             */
            public int getDirection() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int direction;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The dispatcher matches only this number, not method names, so this value
                    // must equal the Stub's case for getDirection.
                    remote.transact(TRANSACTION_getDirection, data, reply, 0);
                    reply.readException();
                    direction = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return direction;
            }

            /**
             * Returns the reason associated with the message status.
             */
            public int getReasonCode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int reasonCode;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The reason code is fetched separately from getStatus, so the two values are
                    // not read together in one transaction.
                    remote.transact(TRANSACTION_getReasonCode, data, reply, 0);
                    reply.readException();
                    reasonCode = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return reasonCode;
            }

            /**
             * Returns the content of chat message
             */
            public String getContent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String content;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getContent, data, reply, 0);
                    reply.readException();
                    // Content may be null, since readString reproduces a null written by the Stub.
                    content = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return content;
            }

            /**
             * Returns the message read status
             */
            public boolean isRead() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean isRead;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isRead, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as read, matching the Stub's 1/0 encoding.
                    isRead = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return isRead;
            }

            /**
             * Is a group message
             */
            public boolean isGroupMessage() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean isGroup;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isGroupMessage, data, reply, 0);
                    reply.readException();
                    // Decoded the same way as isRead: 1 from the Stub becomes true and 0 becomes
                    // false.
                    isGroup = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return isGroup;
            }
        }

        /**
         * Transaction codes start at IBinder.FIRST_CALL_TRANSACTION, leaving lower values to the
         * framework. Both Stub and Proxy use these constants, so each getter's number must be
         * unique and the same on both ends.
         */
        static final int TRANSACTION_getRemoteContact = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_getMessageId = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_getChatId = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_getMimeType = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_getTimestamp = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_getTimestampSent = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_getTimestampDelivered = (IBinder.FIRST_CALL_TRANSACTION + 7);

        static final int TRANSACTION_getTimestampDisplayed = (IBinder.FIRST_CALL_TRANSACTION + 8);

        /**
         * Numbering follows this list, not the interface's declaration order: direction, reason
         * code, content, read flag and group flag take offsets 9 to 13.
         */
        static final int TRANSACTION_getDirection = (IBinder.FIRST_CALL_TRANSACTION + 9);

        static final int TRANSACTION_getReasonCode = (IBinder.FIRST_CALL_TRANSACTION + 10);

        static final int TRANSACTION_getContent = (IBinder.FIRST_CALL_TRANSACTION + 11);

        static final int TRANSACTION_isRead = (IBinder.FIRST_CALL_TRANSACTION + 12);

        /**
         * The highest code is FIRST_CALL_TRANSACTION + 13. A new getter needs the next free
         * offset, a matching case in onTransact and a Proxy method that reads the reply in the
         * same order.
         */
        static final int TRANSACTION_isGroupMessage = (IBinder.FIRST_CALL_TRANSACTION + 13);
    }
}
