// Stand-in for the account agent's sign-in service (com.osp.app.signin.service.SemsAidlService),
// which MobileServiceSession binds for the auth and profile services. Sign-in is not rebuilt here:
// no account is signed in, so the auth info is empty and the session is not authorized.
package com.osp.app.signin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.samsung.android.sdk.mobileservice.auth.AuthApi2;
import com.samsung.android.sdk.mobileservice.profile.ProfileApi;

public class SemsAidlService extends Service {
    private final AuthApi2.AuthStub mAuthBinder = new AuthApi2.AuthStub() {
        @Override
        public Bundle getAuthInfo() {
            return new Bundle();
        }

        @Override
        public Bundle getAuthBundle() {
            return null;
        }

        @Override
        public Bundle getStateBundle() {
            return null;
        }
    };

    private final ProfileApi.ProfileStub mProfileBinder = new ProfileApi.ProfileStub() {
    };

    @Override
    public IBinder onBind(Intent intent) {
        if ("com.samsung.android.mobileservice.profile.REQUEST_SERVICE".equals(intent.getAction())) {
            return mProfileBinder;
        }
        return mAuthBinder;
    }
}
