/*
 * Binder interface that carries access-token results between processes in the usual AIDL shape.
 * Stub receives transactions, unpacks the Parcel and calls one of the two abstract methods. Proxy
 * does the reverse: it packs the arguments and calls transact on a remote binder. Both sides must
 * agree on DESCRIPTOR, the transaction codes and the argument order, or calls fail or reach the
 * wrong method.
 */
package com.samsung.android.sdk.mobileservice.auth;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IAccessTokenResultCallback extends IInterface
{
	public abstract class Stub extends Binder implements IAccessTokenResultCallback
	{
		private static final String DESCRIPTOR = "com.samsung.android.sdk.mobileservice.auth.IAccessTokenResultCallback";
		/**
		 * Codes 1 and 2 are read by onTransact and sent by Proxy; changing only one side sends
		 * calls to the wrong method.
		 */
		static final int TRANSACTION_onAccessTokenStringResult = 1;
		static final int TRANSACTION_onAccessTokenBundleResult = 2;

		public static IAccessTokenResultCallback asInterface(IBinder obj)
		{
			if (obj == null)
				return null;

			// A non-null match means the implementation lives in this process, so it is returned
			// directly and no Parcel is used; otherwise a Proxy wraps the binder.
			IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
			if ((iInterface != null)
					&& ((iInterface instanceof IAccessTokenResultCallback)))
			{
				return ((IAccessTokenResultCallback) iInterface);
			}

			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			Bundle _arg0;
			Bundle _arg1;
			switch (code)
			{
				default:
					return super.onTransact(code, data, reply, flags);

				// Replies with the descriptor so a client can confirm which interface this binder
				// implements.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
					
				case TRANSACTION_onAccessTokenStringResult:
					// enforceInterface throws SecurityException unless the caller first wrote this
					// same descriptor, as Proxy does.
					data.enforceInterface(DESCRIPTOR);
					String resultDesc = data.readString();
					String token = data.readString();
					onAccessTokenStringResult(resultDesc, token);
					reply.writeNoException();
					return true;
					
				case TRANSACTION_onAccessTokenBundleResult:
					data.enforceInterface(DESCRIPTOR);
					// Each Bundle is preceded by an int flag: nonzero means a Bundle follows and 0
					// means null, matching what Proxy writes.
					if (data.readInt() != 0)
						_arg0 = Bundle.CREATOR.createFromParcel(data);
					else
						_arg0 = null;
	
					if (data.readInt() != 0)
						_arg1 = Bundle.CREATOR.createFromParcel(data);
					else
						_arg1 = null;

					onAccessTokenBundleResult(_arg0, _arg1);
					reply.writeNoException();
					return true;
			}
		}

		private static class Proxy implements IAccessTokenResultCallback
		{
			private IBinder remote;

			Proxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return remote;
			}

			@Override
			public void onAccessTokenStringResult(String resultDesc,
					String token) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(resultDesc);
					_data.writeString(token);
					// Flags 0 makes a two-way call, so this blocks until the remote onTransact
					// returns.
					remote.transact(
							TRANSACTION_onAccessTokenStringResult, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					// Recycled in finally so the pooled Parcels go back even if transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onAccessTokenBundleResult(Bundle resultBundle,
					Bundle authBundle) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (resultBundle != null)
					{
						_data.writeInt(1);
						resultBundle.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}

					if (authBundle != null)
					{
						_data.writeInt(1);
						authBundle.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					} 

					remote.transact(
							TRANSACTION_onAccessTokenBundleResult, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public abstract void onAccessTokenStringResult(String resultDesc,
			String token) throws RemoteException;

	public abstract void onAccessTokenBundleResult(Bundle resultBundle,
			Bundle authBundle) throws RemoteException;
}
