/*
 * Stand-in for the sticker centre app's callback binder interface: the result of an install or
 * delete request, written the way AIDL generates it.
 */
package com.samsung.android.stickercenter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStickerCenterCallback extends IInterface {
    void procedureResult(String packageName, int process, int result) throws RemoteException;

    abstract class Stub extends Binder implements IStickerCenterCallback {
        static final String DESCRIPTOR = "com.samsung.android.stickercenter.IStickerCenterCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IStickerCenterCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, unlike AIDL-generated code, which
            // wraps it in a Proxy that forwards procedureResult calls.
            return local instanceof IStickerCenterCallback ? (IStickerCenterCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
                procedureResult(data.readString(), data.readInt(), data.readInt());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
