/*
 * Binder interface for three history operations, with the usual stub and proxy pair. The
 * caller-side Proxy writes the interface token and arguments into a Parcel and transacts a
 * numbered code. Stub.onTransact on the service side checks the token, reads the arguments in the
 * same order, calls the implementation and writes the reply. Codes 1, 2 and 3 map to addEntry,
 * deleteEntry and getEventTimestamp, so both sides must keep codes and argument order in step.
 */
package com.garvivan.services.rcs.history;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IHistoryService extends IInterface {
    void addEntry(int eventID, Uri contact, Uri rcsPeer, String content, Map eventExtra)
            throws RemoteException;

    void deleteEntry(int eventID) throws RemoteException;

    long getEventTimestamp(int eventID) throws RemoteException;

    abstract class Stub extends Binder implements IHistoryService {

        /**
         * Returns null for a null binder. Returns the object itself when the binder is local and
         * implements this interface, so in-process calls skip parceling. Otherwise it wraps the
         * binder in a Proxy.
         */
        public static IHistoryService asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;
            IInterface iInterface = iBinder
                    .queryLocalInterface("com.garvivan.services.rcs.history.IHistoryService");
            if (iInterface != null && iInterface instanceof IHistoryService)
                return (IHistoryService) iInterface;
            return new Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case 1: {
                    // enforceInterface throws SecurityException when the token written by the
                    // caller does not match this descriptor.
                    data.enforceInterface("com.garvivan.services.rcs.history.IHistoryService");
                    final int eventID = data.readInt();
                    Uri contact = null;
                    // Each Uri is preceded by a presence int: 0 means null, anything else means a
                    // parceled Uri follows, matching how the proxy writes it.
                    if (data.readInt() != 0) {
                        contact = Uri.CREATOR.createFromParcel(data);
                    }
                    Uri rcsPeer = null;
                    if (data.readInt() != 0) {
                        rcsPeer = Uri.CREATOR.createFromParcel(data);
                    }
                    final String content = data.readString();
                    // The map written by writeMap is read back with this class's loader, used to
                    // load the classes of its values.
                    final Map eventExtras = data.readHashMap(getClass().getClassLoader());
                    addEntry(eventID, contact, rcsPeer, content, eventExtras);
                    // Marks success, so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;

                }
                case 2: {
                    data.enforceInterface("com.garvivan.services.rcs.history.IHistoryService");
                    int eventId = data.readInt();
                    deleteEntry(eventId);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.garvivan.services.rcs.history.IHistoryService");
                    int eventId = data.readInt();
                    final long result = getEventTimestamp(eventId);
                    reply.writeNoException();
                    // The timestamp follows the no-exception marker, matching the proxy, which
                    // calls readException before readLong.
                    reply.writeLong(result);
                    return true;
                }
                // Answers the framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.garvivan.services.rcs.history.IHistoryService");
                    return true;
                }
                default: {
                    // Other codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IHistoryService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void addEntry(int eventID, Uri contact, Uri rcsPeer, String content,
                    Map eventExtra) throws RemoteException {
                // Both parcels are recycled in finally, even when transact or readException
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {

                    _data.writeInterfaceToken("com.garvivan.services.rcs.history.IHistoryService");
                    _data.writeInt(eventID);
                    if (contact != null) {
                        _data.writeInt(1);
                        contact.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (rcsPeer != null) {
                        _data.writeInt(1);
                        rcsPeer.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(content);
                    _data.writeMap(eventExtra);

                    // Flag 0 makes the call synchronous: transact waits until the stub has filled
                    // the reply.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply in place of the
                    // no-exception marker.
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteEntry(int eventID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.garvivan.services.rcs.history.IHistoryService");
                    _data.writeInt(eventID);
                    // Code 2 is dispatched to deleteEntry by the stub; only the event id is sent.
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public long getEventTimestamp(int eventID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.garvivan.services.rcs.history.IHistoryService");
                    _data.writeInt(eventID);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException succeeds, since the value follows the marker
                    // in the reply.
                    long _result = _reply.readLong();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
