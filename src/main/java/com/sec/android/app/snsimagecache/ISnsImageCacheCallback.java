/*
 * Carries an image-cache result back across a Binder boundary as a one-way call holding a request
 * id, a success flag, an optional Uri, a result code and a description. Proxy flattens those five
 * values into a Parcel in a fixed order, and Stub.onTransact on the receiving side reads them back
 * in that same order before calling onImageGetResponse. asInterface picks either the local object
 * or a Proxy, so callers use the same interface in both cases.
 */
package com.sec.android.app.snsimagecache;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ISnsImageCacheCallback extends IInterface {
    public abstract void onImageGetResponse(int reqId, boolean success, Uri uri, int resultCode,
            String description) throws RemoteException;

    public static abstract class Stub extends Binder implements
            ISnsImageCacheCallback {

        private static final String DESCRIPTOR = "com.sec.android.app.snsimagecache.ISnsImageCacheCallback";
		
        /**
         * The value 1 equals IBinder.FIRST_CALL_TRANSACTION. Proxy and Stub must agree on it, or
         * the call falls through to Binder's default handling.
         */
        static final int TRANSACTION_onImageGetResponse = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, queryLocalInterface returns the Stub itself and
         * calls skip marshalling. Otherwise a Proxy wraps the remote binder, and a null binder
         * yields null.
         */
        public static ISnsImageCacheCallback asInterface(IBinder obj) {
            ISnsImageCacheCallback _proxy = null;
            
            if (obj == null) return null;
            
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            
            if (iin != null && iin instanceof ISnsImageCacheCallback) _proxy = (ISnsImageCacheCallback)iin;
            else _proxy = new Proxy(obj);
            
            return _proxy;
        }

        public IBinder asBinder() {
            return (IBinder)this;
        }

        /**
         * No reply is written for the callback code, which matches Proxy's one-way send that
         * passes no reply parcel.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) 
        		throws RemoteException {
            Uri _arg2;
            
            switch (code) {
            case TRANSACTION_onImageGetResponse:
                data.enforceInterface(DESCRIPTOR);
				
                int _arg0 = data.readInt();
                // Booleans travel as ints: Proxy writes 1 or 0, and any nonzero value reads back
                // as true.
                boolean _arg1 = (data.readInt() != 0);
                
                // A leading int says whether a Uri follows. A value of 0 means Proxy sent null and
                // wrote nothing more for it, so the next int read is the result code.
                if (data.readInt() != 0) _arg2 = Uri.CREATOR.createFromParcel(data);
                else _arg2 = null;
				
                int _arg3 = data.readInt();
                String _arg4 = data.readString();
                
                this.onImageGetResponse(_arg0, _arg1, _arg2, _arg3, _arg4);
                break;
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        private static class Proxy implements ISnsImageCacheCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return ISnsImageCacheCallback.Stub.DESCRIPTOR;
            }

            public void onImageGetResponse(int _arg0, boolean _arg1, 
            	Uri _arg2, int _arg3, String _arg4) throws RemoteException {
                Parcel _data = Parcel.obtain();
				
                try {
                    _data.writeInterfaceToken(ISnsImageCacheCallback.Stub.DESCRIPTOR);
                    _data.writeInt(_arg0);
                    
                    if (_arg1) {
                        _data.writeInt(1);
                    } else {
                        _data.writeInt(0);
                    }
					
                    if (_arg2 != null) {
                        _data.writeInt(1);
                        _arg2.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
					
                    _data.writeInt(_arg3);
                    _data.writeString(_arg4);
                    // The call is one-way and the reply is null, so transact returns without
                    // waiting for the handler, and exceptions thrown by the receiver never reach
                    // this caller.
                    mRemote.transact(Stub.TRANSACTION_onImageGetResponse, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }
        }
    }
}
