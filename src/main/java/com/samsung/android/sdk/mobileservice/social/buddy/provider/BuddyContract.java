package com.samsung.android.sdk.mobileservice.social.buddy.provider;

import android.net.Uri;

/** The agent's buddy provider: which apps (column app_id) a number, given as ?msisdn=, has. */
public class BuddyContract {
    public static final String AUTHORITY = "com.samsung.android.mobileservice.social.buddy";

    public static class Capability {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/capability");
        public static final String APP_ID = "app_id";
    }
}
