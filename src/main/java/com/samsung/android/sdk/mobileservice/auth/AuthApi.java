/*
 * Checks a ServiceSession once at construction, then reads account details from the session's auth
 * service and turns them into an AuthResult. The constructor checks the session type, that
 * AuthService was requested, that the session is connected and that AuthApi is supported, in that
 * order, and throws at the first failure. getAuthInfo fetches a Bundle and copies each known key
 * into an AuthAccountInfo. It returns status 1 when the call returns, or -1 when the service is
 * null or the call throws.
 */
package com.samsung.android.sdk.mobileservice.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.sdk.mobileservice.MobileServiceSession;
import com.samsung.android.sdk.mobileservice.ServiceSession;
import com.samsung.android.sdk.mobileservice.auth.result.AuthResult;
import com.samsung.android.sdk.mobileservice.error.ApiNotSupportedException;
import com.samsung.android.sdk.mobileservice.error.ServiceException;
import com.samsung.android.sdk.mobileservice.error.SessionException;
import com.samsung.android.sdk.mobileservice.model.Status;
import com.samsung.android.sdk.mobileservice.util.Logger;

public class AuthApi
{
	private MobileServiceSession session;
	private Context context;

	public AuthApi(ServiceSession serviceSession) throws ServiceException,
			SessionException, ApiNotSupportedException
	{
		Logger.log("AuthApi", "AuthApi " + Logger.describe(serviceSession));
		// A null session and any other ServiceSession implementation get the same message as an
		// unconnected session.
		if ((serviceSession == null)
				|| (!(serviceSession instanceof MobileServiceSession)))
		{
			Logger.log("AuthApi","Session is invalid " + Logger.describe(serviceSession));		
			throw new SessionException(
					"Session is not connected! After connection callback called, new this api class!");
		}

		MobileServiceSession mobileServiceSession = (MobileServiceSession) serviceSession;
		// This runs before the connection check, so an unrequested service raises ServiceException
		// even on a disconnected session.
		if (!mobileServiceSession.isRequested("AuthService"))
		{
			Logger.log("AuthApi", "Not added service " + Logger.describe(serviceSession));
			throw new ServiceException(
					"AuthService is not added service. Before new this api class, you must add this service name on session!");
		}

		if (!mobileServiceSession.isConnected())
		{
			Logger.log("AuthApi","Session is not connected " + Logger.describe(serviceSession));
			throw new SessionException(
					"Session is not connected! After connection callback called, new this api class!");
		}

		if (!mobileServiceSession.isSupportedApi("AuthApi"))
		{
			Logger.log("AuthApi","Api component is not supported. " + Logger.describe(serviceSession));
			throw new ApiNotSupportedException("AuthApi is not supported");
		}

		// Fields are assigned only after every check passes, so a constructed instance holds a
		// session that passed all four checks.
		this.session = mobileServiceSession;
		this.context = session.getContext();
	}

	public AuthResult getAuthInfo()
	{
		AuthResult authResult = null;

		Logger.log("AuthApi", "getAuthInfo " + Logger.describe(session));
		try
		{
			// A null service returns status -1 and null info without making any remote call.
			if (session.getAuthService2() == null)
			{
				Logger.log("AuthApi", "auth service is null " + Logger.describe(session));
				authResult = new AuthResult(new Status(-1), null);
				return authResult;
			}

			Bundle argument = session.getAuthService2().getAuthInfo();
			// A null Bundle still gives status 1, with null info.
			if (argument != null)
			{
				// The holder is created at the first key found, so a Bundle with none of the eight
				// keys gives null info rather than an empty holder. A Bundle with only guid gives
				// a holder whose other fields keep their defaults.
				AuthAccountInfo authAccountInfo = null;
				if (argument.containsKey("account_id"))
				{
					if (authAccountInfo == null)
						authAccountInfo = new AuthAccountInfo();

					authAccountInfo.setAccountId(argument.getString("account_id"));
				}

				if (argument.containsKey("guid"))
				{
					if (authAccountInfo == null)
						authAccountInfo = new AuthAccountInfo();

					authAccountInfo.setGuid(argument.getString("guid"));
				}

				if (argument.containsKey("country_code"))
				{
					if (authAccountInfo == null)
						authAccountInfo = new AuthAccountInfo();

					authAccountInfo.setCountryCode(argument
							.getString("country_code"));
				}

				if (argument.containsKey("mcc"))
				{
					if (authAccountInfo == null)
						authAccountInfo = new AuthAccountInfo();

					authAccountInfo.setMcc(argument.getString("mcc"));
				}

				if (argument.containsKey("device_physical_address"))
				{
					if (authAccountInfo == null)
						authAccountInfo = new AuthAccountInfo();

					authAccountInfo.setDevicePhysicalAddress(argument
							.getString("device_physical_address"));
				}

				// Bundle.getBoolean returns false when the key's value is stored under another
				// type, so such a value reads as false.
				if (argument.containsKey("is_email_authenticated"))
				{
					if (authAccountInfo == null)
						authAccountInfo = new AuthAccountInfo();

					authAccountInfo.setEmailAuthenticated(argument
							.getBoolean("is_email_authenticated"));
				}

				if (argument.containsKey("is_name_authenticated"))
				{
					if (authAccountInfo == null)
						authAccountInfo = new AuthAccountInfo();

					authAccountInfo.setNameAuthenticated(argument
							.getBoolean("is_name_authenticated"));
				}

				if (argument.containsKey("is_account_disclaimer_agreed"))
				{
					if (authAccountInfo == null)
						authAccountInfo = new AuthAccountInfo();

					authAccountInfo.setAccountDisclaimerAgreed(argument
							.getBoolean("is_account_disclaimer_agreed"));
				}

				// Both branches give status 1; they differ only in whether account info is
				// attached.
				if (authAccountInfo == null)
					authResult = new AuthResult(new Status(1), null);
				else
					authResult = new AuthResult(new Status(1), authAccountInfo);
			}
			else
			{
				authResult = new AuthResult(new Status(1), null);
			}
		}
		catch (RemoteException e)
		{
			// RemoteException and NullPointerException both become status -1 with null info, so
			// this method returns a result instead of throwing.
			Logger.logException(e);
			authResult = new AuthResult(new Status(-1), null);
		}
		catch (NullPointerException e)
		{
			Logger.logException(e);
			authResult = new AuthResult(new Status(-1), null);
		}
		return authResult;
	}
}
