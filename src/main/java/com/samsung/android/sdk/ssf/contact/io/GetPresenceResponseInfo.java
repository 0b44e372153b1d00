package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.SsfResult;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class GetPresenceResponseInfo extends SsfResult {
}
