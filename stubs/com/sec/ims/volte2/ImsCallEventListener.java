/*
 * Stand-in for the device's IMS service client (com.sec.ims), which the firmware ships: the callback for IMS call state events.
 */
package com.sec.ims.volte2;

import com.sec.ims.volte2.data.ImsCallInfo;

public class ImsCallEventListener {
    public void onCallEnded(ImsCallInfo callInfo, int reason) {
    }
}
