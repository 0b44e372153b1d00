/*
 * Binder callback for disclaimer-agreement results between processes, in AIDL form. Stub reads
 * transactions and calls onDisclaimerStringResult or onDisclaimerAgreedResult, while Proxy writes
 * the matching Parcel and calls transact. The agreement result travels as an int, not a Bundle, so
 * there is no presence flag, only 1 or 0. DESCRIPTOR and the codes must match on both ends.
 */
package com.samsung.android.sdk.mobileservice.auth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IDisclaimerAgreementForThirdPartyResultCallback extends IInterface
{
	public abstract class Stub extends Binder implements IDisclaimerAgreementForThirdPartyResultCallback
	{
		private static final String DESCRIPTOR = "com.samsung.android.sdk.mobileservice.auth.IDisclaimerAgreementForThirdPartyResultCallback";
		static final int TRANSACTION_onDisclaimerStringResult = 1;
		static final int TRANSACTION_onDisclaimerAgreedResult = 2;

		public static IDisclaimerAgreementForThirdPartyResultCallback asInterface(IBinder obj)
		{
			if (obj == null)
				return null;

			IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
			// A local implementation found under this descriptor is used directly; anything else,
			// including a remote binder, is wrapped in a Proxy.
			if ((iInterface != null)
					&& ((iInterface instanceof IDisclaimerAgreementForThirdPartyResultCallback)))
			{
				return ((IDisclaimerAgreementForThirdPartyResultCallback) iInterface);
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
			switch (code)
			{
			default:
				return super.onTransact(code, data, reply, flags);

			// Lets clients ask which interface name this binder answers to.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
				
			case TRANSACTION_onDisclaimerStringResult:
				// Throws SecurityException for a Parcel whose leading token is not this
				// descriptor.
				data.enforceInterface(DESCRIPTOR);
				String resultDesc = data.readString();
				String token = data.readString();
				onDisclaimerStringResult(resultDesc, token);
				reply.writeNoException();
				return true;
				
			case TRANSACTION_onDisclaimerAgreedResult:
				data.enforceInterface(DESCRIPTOR);
				// Any nonzero int reads as true; Proxy sends only 1 or 0, so true becomes 1 and
				// then true again.
				boolean _arg0 = data.readInt() != 0;
				onDisclaimerAgreedResult(_arg0);
				reply.writeNoException();
				return true;
			}
		}
			
		private static class Proxy implements IDisclaimerAgreementForThirdPartyResultCallback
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
			public void onDisclaimerStringResult(String resultDesc, String token)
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
							TRANSACTION_onDisclaimerStringResult, _data, _reply, 0);
					// An exception the receiver wrote into the reply is thrown here.
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onDisclaimerAgreedResult(boolean isAgreed) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// The boolean is sent as an int, 1 for true and 0 for false, and onTransact
					// decodes it with its nonzero test.
					_data.writeInt(isAgreed?1:0);
					remote.transact(
							TRANSACTION_onDisclaimerAgreedResult, _data, _reply, 0);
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

	public abstract void onDisclaimerStringResult(String resultDesc, String token)
	        throws RemoteException;
	public abstract void onDisclaimerAgreedResult(boolean isAgreed) throws RemoteException;
}
