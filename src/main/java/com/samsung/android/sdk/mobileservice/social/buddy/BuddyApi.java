/*
 * Turns a public profile lookup into a callback. The constructor validates the session through
 * SocialApi.checkSession under the name BuddyApi. requestPublicBuddyInfo calls the bound
 * SocialService synchronously, maps the returned Bundle to a BuddyInfo, and hands the result to
 * the callback before returning.
 */
package com.samsung.android.sdk.mobileservice.social.buddy;

import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.sdk.mobileservice.MobileServiceSession;
import com.samsung.android.sdk.mobileservice.ServiceSession;
import com.samsung.android.sdk.mobileservice.error.ApiNotSupportedException;
import com.samsung.android.sdk.mobileservice.error.ServiceException;
import com.samsung.android.sdk.mobileservice.error.SessionException;
import com.samsung.android.sdk.mobileservice.model.Status;
import com.samsung.android.sdk.mobileservice.social.ISocialService;
import com.samsung.android.sdk.mobileservice.social.SocialApi;
import com.samsung.android.sdk.mobileservice.social.buddy.result.BuddyInfoResult;
import com.samsung.android.sdk.mobileservice.util.Logger;

/** Looks up the public profile of a number through the session's SocialService. */
public class BuddyApi {
    public interface PublicBuddyInfoResultCallback {
        void onResult(BuddyInfoResult result);
    }

    private final MobileServiceSession session;

    public BuddyApi(ServiceSession serviceSession) throws ServiceException, SessionException,
            ApiNotSupportedException {
        session = SocialApi.checkSession(serviceSession, "BuddyApi");
    }

    /**
     * Answers on the caller's thread: status 1 with the buddy, or with null when the number shares
     * no profile; status -1 when the agent can't be asked.
     */
    public void requestPublicBuddyInfo(String msisdn, PublicBuddyInfoResultCallback callback) {
        // Starts as the failure result, which is kept when the service is not bound or the call
        // throws.
        BuddyInfoResult result = new BuddyInfoResult(new Status(-1), null);
        ISocialService socialService = session.getSocialService();
        if (socialService != null) {
            try {
                Bundle info = socialService.getPublicBuddyInfo(msisdn);
                // A key absent from the Bundle gives a null field, so a profile without a photo
                // yields a null getImage().
                result = new BuddyInfoResult(new Status(1), info == null ? null
                        : new BuddyInfo(info.getString("phone_number"), info.getString("name"),
                                info.getString("status"), info.getByteArray("image")));
            } catch (RemoteException e) {
                Logger.logException(e);
            }
        }
        // With a null callback the lookup still runs, but its result is dropped.
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
