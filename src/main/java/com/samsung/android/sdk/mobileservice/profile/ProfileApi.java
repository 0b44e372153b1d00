package com.samsung.android.sdk.mobileservice.profile;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the agent's profile service. The session binds it; the app reads profiles
 * through the buddy provider (BuddyContract), so it has no calls of its own.
 */
public interface ProfileApi extends IInterface {

    abstract class ProfileStub extends Binder implements ProfileApi {
        private static final String DESCRIPTOR = "com.samsung.android.sdk.mobileservice.profile.ProfileApi";

        public ProfileStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ProfileApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof ProfileApi) {
                return (ProfileApi) iInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ProfileApi {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
