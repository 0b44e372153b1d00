package com.samsung.android.sdk.ssf.share.io;

import java.util.ArrayList;

/** Plain data, filled by Gson from the server reply or by the caller. */
public class ShareMessageResponse {
    private ArrayList<PushStatusResponse> push_status;

    public ArrayList<PushStatusResponse> getPush_status() {
        return push_status;
    }

}
