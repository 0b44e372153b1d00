/*
 * Gates access to the agent's social service. checkSession validates a ServiceSession before
 * SocialApi or BuddyApi keeps it, throwing a different exception for each failed check.
 * getServiceStatus then asks the bound SocialService through the kept session, and failures after
 * construction turn into status -1 instead of exceptions.
 */
package com.samsung.android.sdk.mobileservice.social;

import android.os.RemoteException;

import com.samsung.android.sdk.mobileservice.MobileServiceSession;
import com.samsung.android.sdk.mobileservice.ServiceSession;
import com.samsung.android.sdk.mobileservice.error.ApiNotSupportedException;
import com.samsung.android.sdk.mobileservice.error.ServiceException;
import com.samsung.android.sdk.mobileservice.error.SessionException;
import com.samsung.android.sdk.mobileservice.model.BooleanResult;
import com.samsung.android.sdk.mobileservice.model.Status;
import com.samsung.android.sdk.mobileservice.util.Logger;

/** The agent's social services for the signed-in account, over the session's SocialService. */
public class SocialApi {
    /**
     * The serviceType value for getServiceStatus that the Binder side reads as profile sharing.
     */
    public static final int SERVICE_PROFILE_SHARING = 0;

    private final MobileServiceSession session;

    /**
     * Checks as AuthApi does (session, added service, connection, API support), and also that an
     * account is signed in.
     */
    public SocialApi(ServiceSession serviceSession) throws ServiceException, SessionException,
            ApiNotSupportedException {
        session = checkSession(serviceSession, "SocialApi");
    }

    /**
     * apiName is both the log tag and the key for isSupportedApi, so each API class passes its own
     * name, while all of them require SocialService to be added on the session.
     */
    public static MobileServiceSession checkSession(ServiceSession serviceSession, String apiName)
            throws ServiceException, SessionException, ApiNotSupportedException {
        Logger.log(apiName, apiName + " " + Logger.describe(serviceSession));
        // The instanceof test must come first so the cast below cannot fail, and any other
        // ServiceSession type counts as not connected.
        if (!(serviceSession instanceof MobileServiceSession) || !serviceSession.isConnected()) {
            throw new SessionException(
                    "Session is not connected! After connection callback called, new this api class!");
        }
        MobileServiceSession mobileServiceSession = (MobileServiceSession) serviceSession;
        if (!mobileServiceSession.isRequested("SocialService")) {
            throw new ServiceException(
                    "SocialService is not added service. Before new this api class, you must add this service name on session!");
        }
        if (!mobileServiceSession.isSupportedApi(apiName)) {
            throw new ApiNotSupportedException(apiName + " is not supported");
        }
        // An authorized state of 0 is refused, and every other value passes.
        if (mobileServiceSession.getAuthorizedState() == 0) {
            throw new ServiceException("Account is not authorized");
        }
        return mobileServiceSession;
    }

    /** Whether the social service is on; status -1 when the agent can't be asked. */
    public BooleanResult getServiceStatus(int serviceType) {
        ISocialService socialService = session.getSocialService();
        if (socialService != null) {
            try {
                return new BooleanResult(new Status(1), socialService.isServiceEnabled(serviceType));
            } catch (RemoteException e) {
                Logger.logException(e);
            }
        }
        return new BooleanResult(new Status(-1), false);
    }
}
