package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class ProfileBaseResponse {
}
