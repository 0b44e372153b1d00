/*
 * Carries auth results across processes with the AIDL pattern. Stub checks the interface token and
 * then sends codes 1 and 2 to onAuthStringResult and onAuthBundleResult. Proxy marshals the same
 * arguments and calls transact, waiting for the reply. Both sides share the descriptor string and
 * the code numbers, and these must stay in step.
 */
package com.samsung.android.sdk.mobileservice.auth;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IAuthResultCallback extends IInterface
{
	public abstract class Stub extends Binder implements IAuthResultCallback
	{
		private static final String DESCRIPTOR = "com.samsung.android.sdk.mobileservice.auth.IAuthResultCallback";
		static final int TRANSACTION_onAuthStringResult = 1;
		static final int TRANSACTION_onAuthBundleResult = 2;

		public static IAuthResultCallback asInterface(IBinder obj)
		{
			if (obj == null)
				return null;

			IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof test skips a local object registered under this descriptor that does
			// not implement this interface; such a binder is wrapped in a Proxy instead.
			if ((iInterface != null) && ((iInterface instanceof IAuthResultCallback)))
			{
				return ((IAuthResultCallback) iInterface);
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
			// Unknown codes fall back to Binder.onTransact.
			default:
				return super.onTransact(code, data, reply, flags);

			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
				
			case TRANSACTION_onAuthStringResult:
				data.enforceInterface(DESCRIPTOR);
				String resultDesc = data.readString();
				String token = data.readString();
				onAuthStringResult(resultDesc, token);
				reply.writeNoException();
				return true;
				
			case TRANSACTION_onAuthBundleResult:
				data.enforceInterface(DESCRIPTOR);
				// The flag comes before the Bundle: a null Bundle arrives as the single int 0 and
				// is passed on as null.
				if (data.readInt() != 0)
					_arg0 = Bundle.CREATOR.createFromParcel(data);
				else
					_arg0 = null;

				onAuthBundleResult(_arg0);
				reply.writeNoException();
				return true;
			}
		}

		private static class Proxy implements IAuthResultCallback
		{
			private IBinder remote;

			Proxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				// Returns the wrapped remote binder, not this Proxy, so calling asInterface on it
				// gives a new Proxy or the local object.
				return remote;
			}

			@Override
			public void onAuthStringResult(String resultDesc, String token)
					throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(resultDesc);
					_data.writeString(token);
					// With flags 0 this waits for the reply before readException runs.
					remote.transact(
							TRANSACTION_onAuthStringResult, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onAuthBundleResult(Bundle resultBundle)
					throws RemoteException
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
					remote.transact(
							TRANSACTION_onAuthBundleResult, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					// The reply is recycled before the data, both in finally, so the pool gets
					// them back whether or not transact succeeds.
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public abstract void onAuthStringResult(String resultDesc,
			String token) throws RemoteException;

	public abstract void onAuthBundleResult(Bundle resultBundle)
			throws RemoteException;
}
