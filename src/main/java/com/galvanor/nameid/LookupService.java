/*
 * Defines a Binder interface to an external caller-lookup service, with a Stub and Proxy pair that
 * carries each call across processes. A client turns a raw IBinder into a LookupService through
 * Stub.asInterface, which returns either the local object or a Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel, sends them under a transaction code and reads
 * the reply. On the service side, Stub.onTransact checks the token, reads the arguments in the
 * same order, calls the abstract method and writes the result. Both sides must agree on the codes
 * and the argument order, or values are read from the wrong positions.
 */
package com.galvanor.nameid;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface LookupService extends IInterface {
    /**
     * Takes a raw CNAP caller name and returns the service's reformatted form;
     * NameIdHelper.lookupCnapName calls it only while the service is bound.
     */
    public abstract String beautifyCnap(String cnapName) throws RemoteException;

    /**
     * May return null, so the reply carries an int presence flag ahead of the Intent.
     */
    public abstract Intent getLookupIntent(String number, String cnapName) throws RemoteException;

    /**
     * Keyed only by a call-log id, so the service must already hold that id from an earlier call
     * that passed it, such as sendReport or updateBlockStatus.
     */
    public abstract boolean hasLookupResult(long logId) throws RemoteException;

    public abstract boolean isNumberBlocked(String number) throws RemoteException;

    public abstract void sendReport(String number, long logId) throws RemoteException;

    public abstract boolean isServiceReady() throws RemoteException;

    /**
     * Returns a free-form status string; NameIdHelper.getBlockStatus2 turns null or any failure
     * into "UNBLOCKED".
     */
    public abstract String getBlockStatus(String number) throws RemoteException;

    /**
     * The boolean travels as an int, 1 or 0, between the String and the long.
     */
    public abstract void updateBlockStatus(String number, boolean shouldBlock, long logId) throws RemoteException;

    /**
     * Service-side base class: a Binder that decodes incoming transactions and calls the abstract
     * methods, which the service implementation supplies.
     */
    public static abstract class Stub extends Binder implements LookupService {
        /**
         * Written first into every request by Proxy and checked by enforceInterface in onTransact,
         * so both processes must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.galvanor.nameid.ILookupService";
        /**
         * The codes are numbered 1 to 8 but not in declaration order; the numbers are the wire
         * protocol, so renumbering one breaks any peer built with the old numbers.
         */
        static final int TRANSACTION_beautifyCnap = 1;
        static final int TRANSACTION_getBlockStatus = 5;
        static final int TRANSACTION_getLookupIntent = 4;
        static final int TRANSACTION_hasLookupResult = 2;
        static final int TRANSACTION_isNumberBlocked = 3;
        static final int TRANSACTION_isServiceReady = 8;
        static final int TRANSACTION_sendReport = 7;
        static final int TRANSACTION_updateBlockStatus = 6;

        /**
         * Returns null for a null binder. If the binder lives in this process and is already a
         * LookupService, it is returned as is and calls skip parceling; otherwise every call goes
         * through a Proxy.
         */
        public static LookupService asInterface(IBinder obj) {
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // The instanceof check keeps a local object registered under the same descriptor
                // but of another type from being cast.
                if (iin == null || !(iin instanceof LookupService)) {
                    return new Proxy(obj);
                }
                return (LookupService) iin;
            }
            return null;
        }

        /**
         * Returns true for each code handled here; any other code goes to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String _result;
            boolean _result2;
            switch (code) {
                case TRANSACTION_beautifyCnap /*1*/:
                    // enforceInterface throws SecurityException when the caller wrote a different
                    // token, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    _result = beautifyCnap(data.readString());
                    // The no-exception header goes first, because Proxy calls readException before
                    // it reads the result.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_hasLookupResult /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    _result2 = hasLookupResult(data.readLong());
                    reply.writeNoException();
                    // Proxy reads any nonzero int as true.
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case TRANSACTION_isNumberBlocked /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    _result2 = isNumberBlocked(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case TRANSACTION_getLookupIntent /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so number is read before cnapName,
                    // matching the order Proxy writes them.
                    Intent _result4 = getLookupIntent(data.readString(), data.readString());
                    reply.writeNoException();
                    // Flag 1 means an Intent follows, flag 0 means null; Proxy reads this int
                    // before anything else.
                    if (_result4 != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the Intent
                        // as a return value.
                        _result4.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getBlockStatus /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    _result = getBlockStatus(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_updateBlockStatus /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads String, int, then long, the same order Proxy.updateBlockStatus writes
                    // them; any nonzero int counts as true.
                    updateBlockStatus(data.readString(), data.readInt() != 0, data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendReport /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    sendReport(data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isServiceReady /*8*/:
                    data.enforceInterface(DESCRIPTOR);
                    _result2 = isServiceReady();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                // A descriptor query is answered with DESCRIPTOR; no interface token is checked.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Binder.onTransact handles the platform's own codes and returns false for
                    // unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements LookupService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public Intent getLookupIntent(String number, String cnapName) throws RemoteException {
                Intent _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(number);
                    _data.writeString(cnapName);
                    // Flags 0 makes this a two-way call that blocks the calling thread until the
                    // service replies.
                    this.remote.transact(Stub.TRANSACTION_getLookupIntent, _data, _reply, 0);
                    // Rethrows in this process any exception the service reported through the
                    // reply header.
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = Intent.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String beautifyCnap(String cnapName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(cnapName);
                    this.remote.transact(Stub.TRANSACTION_beautifyCnap, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void sendReport(String number, long logID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(number);
                    _data.writeLong(logID);
                    this.remote.transact(Stub.TRANSACTION_sendReport, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void updateBlockStatus(String number, boolean shouldBlock, long logID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(number);
                    _data.writeInt(shouldBlock ? 1 : 0);
                    _data.writeLong(logID);
                    this.remote.transact(Stub.TRANSACTION_updateBlockStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isServiceReady() throws RemoteException {
                // Stays false unless the reply holds a nonzero int.
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_isServiceReady, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean hasLookupResult(long logID) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeLong(logID);
                    this.remote.transact(Stub.TRANSACTION_hasLookupResult, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isNumberBlocked(String number) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(number);
                    this.remote.transact(Stub.TRANSACTION_isNumberBlocked, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getBlockStatus(String number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(number);
                    this.remote.transact(Stub.TRANSACTION_getBlockStatus, _data, _reply, 0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
