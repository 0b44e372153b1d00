package com.samsung.android.sdk.ssf.contact.io;

import java.util.List;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class CoreAppUserList {
    private List<CoreAppUserData> coreAppUserData;

    public List<CoreAppUserData> getCoreAppUserData() {
        return coreAppUserData;
    }

}
