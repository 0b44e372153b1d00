/*
 * Stand-in for the sticker centre app's service binder interface: install a sticker package from a
 * file, or delete one, with the result sent to a callback. Written the way AIDL generates it.
 */
package com.samsung.android.stickercenter;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStickerCenterService extends IInterface {
    void installContent(String cost, String type, String title, String packageName, Uri appUri,
            IStickerCenterCallback callback) throws RemoteException;

    void deleteContent(String type, String packageName, IStickerCenterCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IStickerCenterService {
        static final String DESCRIPTOR = "com.samsung.android.stickercenter.IStickerCenterService";
        static final int TRANSACTION_installContent = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_deleteContent = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IStickerCenterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IStickerCenterService) {
                return (IStickerCenterService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_installContent: {
                    data.enforceInterface(DESCRIPTOR);
                    String cost = data.readString();
                    String type = data.readString();
                    String title = data.readString();
                    String packageName = data.readString();
                    Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    installContent(cost, type, title, packageName, uri,
                            IStickerCenterCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteContent:
                    data.enforceInterface(DESCRIPTOR);
                    deleteContent(data.readString(), data.readString(),
                            IStickerCenterCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IStickerCenterService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void installContent(String cost, String type, String title, String packageName, Uri appUri,
                    IStickerCenterCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(cost);
                    data.writeString(type);
                    data.writeString(title);
                    data.writeString(packageName);
                    if (appUri != null) {
                        data.writeInt(1);
                        appUri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_installContent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteContent(String type, String packageName, IStickerCenterCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(type);
                    data.writeString(packageName);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_deleteContent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
