/*
 * Stand-in for the device's ePDG (calls over Wi-Fi) service client. This host has no ePDG
 * service: connectService never reports a connection and no handover happens.
 */
package com.sec.epdg;

import android.content.Context;

public class EpdgManager {
    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    public static class EpdgListener {
        public void onEpdgHandoverResult(int phoneId, int isL2WHandover, int result,
                String apnType) {
        }

        public void onEpdgIpsecConnection(int phoneId, String apnType, int errorReason,
                int errorType) {
        }

        public void onEpdgShowPopup(int phoneId, int what) {
        }
    }

    public EpdgManager(Context context, ConnectionListener listener) {
    }

    public void connectService() {
    }

    public void disconnectService() {
    }

    public void addListenerBySim(EpdgListener listener, int phoneId) {
    }

    public void removeListenerBySim(EpdgListener listener, int phoneId) {
    }
}
