/*
 * Cross-process callback for auth-code results, built like an AIDL interface. Stub turns incoming
 * transactions into calls on onAuthCodeStringResult or onAuthCodeBundleResult, and Proxy turns
 * those calls into Parcels sent with transact. Unlike the access-token callback, the bundle call
 * carries a single Bundle, so each side reads or writes exactly one presence flag.
 */
package com.samsung.android.sdk.mobileservice.auth;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IAuthCodeResultCallback extends IInterface
{
	public abstract class Stub extends Binder implements IAuthCodeResultCallback
	{
		private static final String DESCRIPTOR = "com.samsung.android.sdk.mobileservice.auth.IAuthCodeResultCallback";
		static final int TRANSACTION_onAuthCodeStringResult = 1;
		static final int TRANSACTION_onAuthCodeBundleResult = 2;

		public static IAuthCodeResultCallback asInterface(IBinder obj)
		{
			if (obj == null)
				return null;

			// Callers in the same process get the local object back with no marshalling; callers
			// in other processes get a Proxy.
			IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
			if ((iInterface != null)
					&& ((iInterface instanceof IAuthCodeResultCallback)))
			{
				return ((IAuthCodeResultCallback) iInterface);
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
			
			switch (code)
			{
			default:
				return super.onTransact(code, data, reply, flags);

			// Answers a descriptor query with this interface's name.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;

			case TRANSACTION_onAuthCodeStringResult:
				// The two strings must be read in the order Proxy writes them, resultDesc then
				// token.
				data.enforceInterface(DESCRIPTOR);
				String resultDesc = data.readString();
				String token = data.readString();
				onAuthCodeStringResult(resultDesc, token);
				reply.writeNoException();
				return true;
			case TRANSACTION_onAuthCodeBundleResult:
				data.enforceInterface(DESCRIPTOR);
				// An int flag of 0 stands for a null Bundle; any other value means the Bundle
				// follows in the Parcel.
				if (data.readInt() != 0)
					_arg0 = Bundle.CREATOR.createFromParcel(data);
				else
					_arg0 = null;

				onAuthCodeBundleResult(_arg0);
				reply.writeNoException();
				return true;
			}
		}

		private static class Proxy implements IAuthCodeResultCallback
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
			public void onAuthCodeStringResult(String resultDesc, String token)
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(resultDesc);
					_data.writeString(token);
					remote.transact(
							TRANSACTION_onAuthCodeStringResult, _data, _reply, 0);

					// Rethrows any exception the receiving side recorded in the reply;
					// writeNoException in onTransact writes the no-error marker this expects.
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onAuthCodeBundleResult(Bundle resultBundle)
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes 1 followed by the Bundle, or only 0 for null, which the receiver's
					// flag check reverses.
					if (resultBundle != null)
					{
						_data.writeInt(1);
						resultBundle.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}

					remote.transact(
							TRANSACTION_onAuthCodeBundleResult, _data, _reply, 0);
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

	public abstract void onAuthCodeStringResult(String resultDesc,
			String token) throws RemoteException;

	public abstract void onAuthCodeBundleResult(Bundle resultBundle)
			throws RemoteException;
}
