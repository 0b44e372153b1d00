// Stand-in for the account agent's social service, which MobileServiceSession binds. With no
// account signed in (see SemsAidlService) no profile is shared: lookups find no buddy and
// profile sharing is off.
package com.samsung.android.mobileservice.social;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.samsung.android.sdk.mobileservice.social.ISocialService;

public class MobileServiceSocialService extends Service {
    private final ISocialService.Stub mBinder = new ISocialService.Stub() {
        @Override
        public Bundle getPublicBuddyInfo(String msisdn) {
            return null;
        }

        @Override
        public boolean isServiceEnabled(int serviceType) {
            return false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
