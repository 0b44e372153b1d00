/*
 * Stand-in for an operator's Wi-Fi calling library, which reports whether calls are registered
 * over Wi-Fi. This host has no Wi-Fi calling: it never is, and no change is reported.
 */
package com.samsung.tmowfc.wfcutils;

import android.content.Context;
import android.os.Handler;

public class WfcRegistrationStateHelper {
    public WfcRegistrationStateHelper(Context context) {
    }

    public void registerHandlerForWfcRegistrationStateChage(Handler handler) {
    }

    public void registerObserver() {
    }

    public void unregisterObserver() {
    }

    public boolean isRegisteredOverWifi() {
        return false;
    }
}
