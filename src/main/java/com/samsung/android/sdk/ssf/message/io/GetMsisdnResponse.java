package com.samsung.android.sdk.ssf.message.io;

import java.util.List;

/** Reply of the MSISDN lookup: each chat id with its MSISDN; filled by Gson. */
public class GetMsisdnResponse {

    private List<GetDuidResponse.ChatUser> msisdnList;

    public List<GetDuidResponse.ChatUser> getMsisdnList() {
        return msisdnList;
    }
}
