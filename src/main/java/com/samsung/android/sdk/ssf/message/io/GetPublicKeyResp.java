package com.samsung.android.sdk.ssf.message.io;

/** One entry of the public key reply; filled by Gson. */
public class GetPublicKeyResp {
    public long chatid;
    public String publickey;
    public String signkey;
}
