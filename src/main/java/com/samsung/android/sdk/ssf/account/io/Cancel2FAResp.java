package com.samsung.android.sdk.ssf.account.io;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class Cancel2FAResp {
}
