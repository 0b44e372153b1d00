package com.samsung.android.sdk.ssf.common;

/** Base of the request bodies that Gson writes for the account servers. */
public class CommonInfo {
}
