/*
 * Defines a Binder interface to a yellow-page service. It offers calls to initialize and release a
 * library, a search returning result objects, a shop-name lookup by number, a string-list lookup
 * and an update check. Proxy methods marshal at most one string argument, call transact
 * synchronously and unpack the reply. Stub.onTransact mirrors each method and writes a
 * no-exception header before any result. Search results cross the boundary as YPSearchResult
 * objects through that class's CREATOR and writeToParcel, so its field order is part of this
 * protocol.
 */
package com.sec.android.app.yellowpage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IYellowpageInterface extends IInterface {

    public void initialize_3rdlib() throws RemoteException;
    public void unInitialize_3rdlib() throws RemoteException;
    public List<YPSearchResult> queryListByYellowPage(String query) throws RemoteException;
    public String getShopNameFromNumber(String number) throws RemoteException;
    public List<String> getFilefromYP(String query) throws RemoteException;
    public boolean hasUpdate() throws RemoteException;


    public static abstract class Stub extends Binder implements IYellowpageInterface {

        private static final String DESCRIPTOR = "com.sec.android.app.yellowpage.IYellowpageInterface";

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION (1), so initialize_3rdlib is 1 and
         * hasUpdate is 6. Inserting a method in the middle shifts every later code.
         */
        static final int TRANSACTION_initialize_3rdlib = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unInitialize_3rdlib = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_queryListByYellowPage = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getShopNameFromNumber = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getFilefromYP = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_hasUpdate = (IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process returns the Stub directly with no marshalling; a remote
         * binder is wrapped in a Proxy, and null stays null.
         */
        public static IYellowpageInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin =
                    obj.queryLocalInterface(DESCRIPTOR);

            if ((iin != null) && (iin instanceof IYellowpageInterface)) {
                return ((IYellowpageInterface) iin);
            }

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            switch (code) {
                // A descriptor query carries no interface token, so it is answered before any
                // enforceInterface check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_initialize_3rdlib:
                    // enforceInterface compares the token Proxy wrote with this descriptor and
                    // throws SecurityException on a mismatch.
                    data.enforceInterface(DESCRIPTOR);
                    this.initialize_3rdlib();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_unInitialize_3rdlib:
                    data.enforceInterface(DESCRIPTOR);
                    this.unInitialize_3rdlib();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_queryListByYellowPage:
                    data.enforceInterface(DESCRIPTOR);
                    String queryString = data.readString();
                    List<YPSearchResult> result = this.queryListByYellowPage(queryString);
                    reply.writeNoException();
                    // writeTypedList writes the element count, then a presence int and the
                    // writeToParcel fields for each element. A null list is written as count -1,
                    // which createTypedArrayList on the Proxy side turns back into null.
                    reply.writeTypedList(result);
                    return true;

                case TRANSACTION_getShopNameFromNumber:
                    data.enforceInterface(DESCRIPTOR);
                    String number = data.readString();
                    String shopName = this.getShopNameFromNumber(number);
                    reply.writeNoException();
                    // writeString encodes null distinctly from an empty string, so a null shop
                    // name reaches the caller as null.
                    reply.writeString(shopName);
                    return true;


                case TRANSACTION_getFilefromYP:
                    data.enforceInterface(DESCRIPTOR);
                    // The string read here is the query that Proxy.getFilefromYP wrote.
                    String path = data.readString();
                    List<String> files = this.getFilefromYP(path);
                    reply.writeNoException();
                    // A null list is written as -1 and comes back from createStringArrayList as
                    // null.
                    reply.writeStringList(files);
                    return true;

                case TRANSACTION_hasUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    boolean needupdate = this.hasUpdate();
                    reply.writeNoException();
                    // The boolean travels as 1 or 0, and Proxy treats any nonzero value as true.
                    reply.writeInt(needupdate ? 1 : 0);
                    return true;
            }
            // Codes not matched above go to Binder's default onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IYellowpageInterface {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                // DESCRIPTOR is reachable here because Proxy is nested inside Stub.
                return DESCRIPTOR;
            }

            @Override
            public void initialize_3rdlib() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call block until the service has run initialize_3rdlib and
                    // written its reply.
                    mRemote.transact(Stub.TRANSACTION_initialize_3rdlib, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unInitialize_3rdlib() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_unInitialize_3rdlib, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<YPSearchResult> queryListByYellowPage(String query) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<YPSearchResult> result = null;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    mRemote.transact(Stub.TRANSACTION_queryListByYellowPage, data, reply, 0);
                    reply.readException();
                    // createTypedArrayList builds each element through YPSearchResult.CREATOR,
                    // reading fields in the order writeToParcel wrote them.
                    result = reply.createTypedArrayList(YPSearchResult.CREATOR);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getShopNameFromNumber(String number) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // On a normal return this empty default is replaced by readString, which yields
                // null if the service returned null.
                String result = "";

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(number);

                    mRemote.transact(Stub.TRANSACTION_getShopNameFromNumber, data, reply, 0);

                    reply.readException();

                    result = reply.readString();

                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;

            }

            @Override
            public List<String> getFilefromYP(String query) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<String> result = null;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(query);
                    mRemote.transact(Stub.TRANSACTION_getFilefromYP, data, reply, 0);
                    reply.readException();
                    // Returns null when the service sent a null list.
                    result = reply.createStringArrayList();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean hasUpdate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean needupd = false;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_hasUpdate, data, reply, 0);
                    reply.readException();
                    // Any nonzero int in the reply reads as true.
                    needupd = (reply.readInt() != 0);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return needupd;
            }
        }
    }
}
