package com.android.incallui;

import android.telecom.InCallService;

/**
 * Told when Telecom binds the in-call service and when it goes away.
 */
public interface InCallServiceListener {
    void setInCallService(InCallService inCallService);

    void clearInCallService();
}
