package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;

/** Body of the MSISDN lookup: the chat ids to resolve. */
public class GetMsisdnRequest {

    private ArrayList<Long> chatidList;

    public void setChatidList(ArrayList<Long> chatidList) {
        this.chatidList = chatidList;
    }
}
