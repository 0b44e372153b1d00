// Stand-in for the device's account/social agent app (com.samsung.android.mobileservice): its
// CommonService, which MobileServiceSession binds for the migration check and the version exchange.
package com.samsung.android.mobileservice.commonservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.sdk.mobileservice.common.CommonApi;

public class CommonService extends Service {
    private static final String[] SERVICES = {"AuthService", "ProfileService", "SocialService"};

    private final CommonApi.CommonStub mBinder = new CommonApi.CommonStub() {
        @Override
        public boolean isDataMigrated() {
            return true;
        }

        /** Answers version 1, status 1, with each of the requested services it has at version 1. */
        @Override
        public String requestVersion(String request) {
            StringBuilder response = new StringBuilder("sems=1;status=1;apis=AuthApi,SocialApi,BuddyApi");
            for (String entry : request == null ? new String[0] : request.split(";")) {
                if (!entry.startsWith("services=")) {
                    continue;
                }
                for (String requested : entry.substring("services=".length()).split(",")) {
                    for (String service : SERVICES) {
                        if (service.equals(requested)) {
                            response.append(";service.").append(service).append("=1,1,0");
                        }
                    }
                }
            }
            return response.toString();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
