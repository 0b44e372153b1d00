/*
 * Stand-in for the messaging app's binder interface com.android.mms.transaction
 * .IMessageBackgroundSender (its background message sender service), written the way AIDL
 * generates it: a caller binds the service and sends a message intent through sendMessage.
 */
package com.android.mms.transaction;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMessageBackgroundSender extends IInterface {
    void sendMessage(int appId, int requestCode, Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IMessageBackgroundSender {
        private static final String DESCRIPTOR = "com.android.mms.transaction.IMessageBackgroundSender";
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessageBackgroundSender asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMessageBackgroundSender) {
                return (IMessageBackgroundSender) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_sendMessage) {
                data.enforceInterface(DESCRIPTOR);
                int appId = data.readInt();
                int requestCode = data.readInt();
                Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                sendMessage(appId, requestCode, intent);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMessageBackgroundSender {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void sendMessage(int appId, int requestCode, Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(appId);
                    data.writeInt(requestCode);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_sendMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
