/*
 * Carries one-to-one chat calls over Binder as request and reply. The Proxy writes a transaction
 * code and the arguments. Stub.onTransact reads them, calls the matching method on itself and
 * writes any result into the reply. Codes 1 to 8 each pair one method with one case, so the
 * argument layout and the result layout must match on both sides. Four methods return data: b()
 * returns a null-marked ContactId, c() returns a boolean sent as an int, and the two overloads
 * declared with result type b return a binder that the Proxy passes to b.a.a.
 */
package com.garvivan.services.rcs.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garvivan.services.rcs.Geoloc;
import com.garvivan.services.rcs.contact.ContactId;

/**
 * Interface for one-to-one chat
 * 
 */
public interface IOneToOneChat extends IInterface {
    /**
     * Code 1: no arguments and no result beyond the exception header.
     */
    public abstract void a() throws RemoteException;

    /**
     * Code 2: the result comes back behind a 0 or 1 null marker.
     */
    public abstract ContactId b() throws RemoteException;

    /**
     * Code 3: the reply carries a strong binder, or null.
     */
    public abstract b a(String message) throws RemoteException;

    /**
     * Code 4: the Geoloc is sent behind a null marker, and the reply carries a binder.
     */
    public abstract b a(Geoloc geoloc) throws RemoteException;

    /**
     * Code 5: the boolean is sent as an int.
     */
    public abstract void a(boolean status) throws RemoteException;

    /**
     * Code 6: a single string argument.
     */
    public abstract void b(String messageId) throws RemoteException;

    /**
     * Code 8, not 7: code 7 belongs to c(), so codes do not follow declaration order.
     */
    public abstract void b(boolean status) throws RemoteException;

    /**
     * Code 7: the boolean result is read back as a non-zero int.
     */
    public abstract boolean c() throws RemoteException;

    abstract class Stub extends Binder implements IOneToOneChat {
        /**
         * Returns null for a null binder. It returns the local object when queryLocalInterface
         * yields an IOneToOneChat, and otherwise wraps the binder in a new Proxy.
         */
        public static IOneToOneChat asInterface(IBinder binder) {
            IOneToOneChat chat;
            if (binder == null) {
                chat = null;
            } else {
                IInterface local = binder.queryLocalInterface("com.garvivan.services.rcs.chat.IOneToOneChat");
                if ((local != null) && ((local instanceof IOneToOneChat))) {
                    chat = ((IOneToOneChat) local);
                } else {
                    chat = new IOneToOneChat.Stub.Proxy(binder);
                }
            }
            return chat;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            // Cases 5, 7 and 8 share flag. It starts at 0 on every call and only one case runs, so
            // no value carries over between them.
            int flag = 0;
            switch (code) {
                case 1:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IOneToOneChat");
                    this.a();
                    reply.writeNoException();
                    handled = true;
                    break;
                case 2:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IOneToOneChat");
                    // The no-exception header must be written before the result, because the Proxy
                    // calls readException before reading anything else.
                    ContactId contact = this.b();
                    reply.writeNoException();
                    if (contact == null) {
                        reply.writeInt(0);
                    } else {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object
                        // as a return value. The Proxy reads the marker first, then the contact.
                        contact.writeToParcel(reply, 1);
                    }
                    handled = true;
                    break;
                case 3:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IOneToOneChat");
                    b message = this.a(data.readString());
                    reply.writeNoException();
                    IBinder messageBinder;
                    // A null result goes out as a null binder, which readStrongBinder on the Proxy
                    // side returns as null.
                    if (message == null) {
                        messageBinder = null;
                    } else {
                        messageBinder = message.asBinder();
                    }
                    reply.writeStrongBinder(messageBinder);
                    handled = true;
                    break;
                case 4:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IOneToOneChat");
                    Geoloc geoloc;
                    // 0 means no Geoloc follows. Any other marker means Geoloc.CREATOR rebuilds
                    // one from the following data.
                    if (data.readInt() == 0) {
                        geoloc = null;
                    } else {
                        geoloc = Geoloc.CREATOR.createFromParcel(data);
                    }
                    b geolocMessage = this.a(geoloc);
                    reply.writeNoException();
                    IBinder geolocBinder;
                    if (geolocMessage == null) {
                        geolocBinder = null;
                    } else {
                        geolocBinder = geolocMessage.asBinder();
                    }
                    reply.writeStrongBinder(geolocBinder);
                    handled = true;
                    break;
                case 5:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IOneToOneChat");
                    // Any non-zero int reads as true.
                    if (data.readInt() != 0) {
                        flag = 1;
                    }
                    this.a(flag != 0);
                    reply.writeNoException();
                    handled = true;
                    break;
                case 6:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IOneToOneChat");
                    this.b(data.readString());
                    reply.writeNoException();
                    handled = true;
                    break;
                case 7:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IOneToOneChat");
                    boolean composing = this.c();
                    reply.writeNoException();
                    if (composing) {
                        flag = 1;
                    }
                    // Sends the result as 1 or 0 after the header; the Proxy's c() reads it back.
                    reply.writeInt(flag);
                    handled = true;
                    break;
                case 8:
                    data.enforceInterface("com.garvivan.services.rcs.chat.IOneToOneChat");
                    if (data.readInt() != 0) {
                        flag = 1;
                    }
                    this.b(flag != 0);
                    reply.writeNoException();
                    handled = true;
                    break;
                // This is IBinder.INTERFACE_TRANSACTION. It answers with the descriptor and checks
                // no token.
                case 1598968902:
                    reply.writeString("com.garvivan.services.rcs.chat.IOneToOneChat");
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
         * Caller-side implementation that sends every method as a blocking transaction on mRemote.
         */
        private static class Proxy implements IOneToOneChat {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void a() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IOneToOneChat");
                    // Flags 0 make the call block until the remote side has replied.
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public ContactId b() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // contact stays null when the reply's marker is 0. It is returned after finally,
                // because its data has already been copied out of the reply.
                ContactId contact = null;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IOneToOneChat");
                    mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        contact = ContactId.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return contact;
            }

            @Override
            public b a(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IOneToOneChat");
                    data.writeString(message);
                    mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    // The return expression is fully evaluated, so the binder is read out, before
                    // finally recycles the reply.
                    return b.a.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public b a(Geoloc geoloc) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IOneToOneChat");
                    // Null marker matching case 4: 0 alone, or 1 followed by the Geoloc's fields.
                    if (geoloc == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        geoloc.writeToParcel(data, 0);
                    }
                    mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return b.a.a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void a(boolean status) throws RemoteException {
                int value = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IOneToOneChat");
                    // true is sent as 1 and false as 0, matching case 5's non-zero test.
                    if (status) {
                        value = 1;
                    }
                    data.writeInt(value);
                    mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void b(String messageId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IOneToOneChat");
                    data.writeString(messageId);
                    mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void b(boolean status) throws RemoteException {
                int value = 0;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IOneToOneChat");
                    if (status) {
                        value = 1;
                    }
                    data.writeInt(value);
                    // Code 8 matches case 8, which shares the boolean encoding of code 5.
                    mRemote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean c() throws RemoteException {
                // Stays false unless the reply holds a non-zero int after the exception header.
                boolean composing = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.chat.IOneToOneChat");
                    mRemote.transact(7, data, reply, 0);
                    reply.readException();
                    // Reads the int written by case 7; any non-zero value counts as true.
                    if (reply.readInt() != 0) {
                        composing = true;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return composing;
            }
        }
    }
}
