/*
 * Exposes an image-cache service over Binder: clients register or unregister a callback, request
 * an image by request id and URL, and cancel outstanding requests. Each Proxy method writes the
 * interface token and its arguments, makes a synchronous transact, then reads the exception header
 * and the result. Stub.onTransact checks the token, reads the arguments in the same order, calls
 * the implementation, and writes the header followed by the result. The callback is passed as a
 * strong binder, so the service side receives an ISnsImageCacheCallback it can call across
 * processes.
 */
package com.sec.android.app.snsimagecache;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ISnsImageCacheService extends IInterface {
    public abstract int registerCallback(ISnsImageCacheCallback cb) throws RemoteException;

	public abstract void unregisterCallback(ISnsImageCacheCallback cb) throws RemoteException;

	public abstract int getImage(int reqId, String url) throws RemoteException;

	public abstract boolean cancelAllImages(int reqId) throws RemoteException;

	public abstract boolean cancelImageByReqId(int reqId, int reqIdForCancel) throws RemoteException;

    public static abstract class Stub extends Binder implements ISnsImageCacheService {
		
        /**
         * Codes 1 to 5 are fixed per method. Proxy sends them and Stub switches on the same
         * constants, so renumbering breaks compatibility with a peer built against the old values.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
		static final int TRANSACTION_getImage = 3;
		static final int TRANSACTION_cancelAllImages = 4;
		static final int TRANSACTION_cancelImageByReqId = 5;
        private static final String DESCRIPTOR = "com.sec.android.app.snsimagecache.ISnsImageCacheService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process resolves to the Stub itself without marshalling; a remote one
         * gets a Proxy, and null gives null.
         */
        public static ISnsImageCacheService asInterface(IBinder obj) {
            ISnsImageCacheService _proxy = null;
            
            if (obj == null) return null;
            
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            
            if (iin != null && iin instanceof ISnsImageCacheService) _proxy = (ISnsImageCacheService)iin;
            else _proxy = new Proxy(obj);
            
            return _proxy;
        }

        public IBinder asBinder() {
            return (IBinder)this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) 
        		throws RemoteException {
        	
            switch (code) {
            case TRANSACTION_registerCallback:
                data.enforceInterface(DESCRIPTOR);
                // readStrongBinder returns null when Proxy wrote a null binder, and asInterface
                // then hands null to registerCallback. A binder from another process arrives
                // wrapped in a callback Proxy.
                int _result = this.registerCallback(ISnsImageCacheCallback.Stub.asInterface(data.readStrongBinder()));
				
                // The no-exception header must come before the result, because Proxy's
                // readException consumes it before readInt.
                reply.writeNoException();
                reply.writeInt(_result);
                break;
				
			case TRANSACTION_unregisterCallback:
                data.enforceInterface(DESCRIPTOR);
                this.unregisterCallback(ISnsImageCacheCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                break;
				
            case TRANSACTION_getImage:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the int is read before the string,
                // which is the order Proxy writes them.
                int _result1 = this.getImage(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result1);
                break;
				
            case TRANSACTION_cancelAllImages:
                data.enforceInterface(DESCRIPTOR);
                boolean _result2 = this.cancelAllImages(data.readInt());
                reply.writeNoException();
				
                // The boolean is sent as 1 or 0, and Proxy treats any nonzero value as true.
                if (_result2) reply.writeInt(1);
				else reply.writeInt(0);
				
                break;
				
			case TRANSACTION_cancelImageByReqId:
                data.enforceInterface(DESCRIPTOR);
                // The first readInt is reqId and the second is reqIdForCancel, matching Proxy's
                // write order.
                boolean _result3 = this.cancelImageByReqId(data.readInt(), data.readInt());
                reply.writeNoException();
				
                if (_result3) reply.writeInt(1);
				else reply.writeInt(0);
				
                break;
				
            // A descriptor query carries no token, so it is answered without enforceInterface.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
            }
            
            return true;
        }

        private static class Proxy implements ISnsImageCacheService {
			
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public int registerCallback(ISnsImageCacheCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result = -1;
				
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
					
                    // A null callback is still written as a null binder rather than skipped, so
                    // the Stub always finds a binder slot to read.
                    if (cb != null) _data.writeStrongBinder(cb.asBinder());
					else _data.writeStrongBinder((IBinder)null);
					
                    // Flags 0 make the call synchronous: transact blocks until the Stub has filled
                    // _reply.
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    // readException rethrows any exception the remote side recorded in the reply
                    // header, so the result int is read only after a normal return.
                    _reply.readException();
                    _result = _reply.readInt();
					
                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
				
                return _result;
            }

            public void unregisterCallback(ISnsImageCacheCallback cb) 
            		throws RemoteException {
            	
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
				
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
					
                    if (cb != null) _data.writeStrongBinder(cb.asBinder());
					else _data.writeStrongBinder((IBinder)null);
					
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the request id and the URL. The int returned is whatever the service's
             * getImage returned.
             */
            public int getImage(int _arg0, String _arg1) throws RemoteException {
				
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
				
                int _result = -1;
                
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(_arg0);
                    _data.writeString(_arg1);
                    mRemote.transact(Stub.TRANSACTION_getImage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
				
                return _result;
            }

            public boolean cancelAllImages(int _arg0) throws RemoteException {
			
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
				
                boolean _result = false;
				
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(_arg0);
                    mRemote.transact(Stub.TRANSACTION_cancelAllImages, _data, _reply, 0);
					
                    _reply.readException();
					
                    // Any nonzero int in the reply reads as true.
                    if (_reply.readInt() != 0) _result = true;
					
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
				
                return _result;
            }

            public boolean cancelImageByReqId(int _arg0, int _arg1) throws RemoteException {
				
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
				
                boolean _result = false;
				
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(_arg0);
                    // The request id comes first and the id to cancel second; the Stub reads them
                    // in that order.
                    _data.writeInt(_arg1);
                    mRemote.transact(Stub.TRANSACTION_cancelImageByReqId, _data, _reply, 0);
                    _reply.readException();
					
                    if (_reply.readInt() != 0) _result = true;
					
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
				
                return _result;
            }
        }
    }
}
