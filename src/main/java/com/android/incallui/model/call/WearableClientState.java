/*
 * Link state of a wearable client, with predicates and a mapping from raw type and status codes.
 */
package com.android.incallui.model.call;

public enum WearableClientState {
    INVALID,                // 아직 wearable 연결 처리가 없는 상태.
    NOT_DEFINED,
    HFP_UNKNOWN,
    HFP_CONNECTING,
    HFP_CONNECTED,
    HFP_DISCONNECTED,
    COMPANION;

    public boolean isHfp() {
        return (this == HFP_UNKNOWN
                || this == HFP_CONNECTING
                || this == HFP_CONNECTED
                || this == HFP_DISCONNECTED);
    }

    /**
     * True only for HFP_DISCONNECTED.
     */
    public boolean isConnectedToPhone() {
        return this == HFP_DISCONNECTED;
    }

    /**
     * Covers the three HFP states with a known status. HFP_UNKNOWN is excluded even though isHfp
     * counts it.
     */
    public boolean canHpfControl() {
        return (this == HFP_CONNECTING
                || this == HFP_CONNECTED
                || this == HFP_DISCONNECTED);
    }

    // status: 0 disconnected, 1 connecting, 2 connected; type: 1 hands-free, 2 companion
    public static WearableClientState toWearableClientState(int type, int status) {
        // Status is checked before type, so any status from 0 to 2 yields an HFP state even for
        // type 2; for example, (2, 1) gives HFP_CONNECTING. Type decides only for other statuses:
        // (1, 5) gives HFP_UNKNOWN, (2, 5) gives COMPANION and (3, 5) gives NOT_DEFINED.
        if (status == 0) {
            return WearableClientState.HFP_DISCONNECTED;
        } else if (status == 1) {
            return WearableClientState.HFP_CONNECTING;
        } else if (status == 2) {
            return WearableClientState.HFP_CONNECTED;
        } else if (type == 1) {
            return WearableClientState.HFP_UNKNOWN;
        } else if (type == 2) {
            return WearableClientState.COMPANION;
        } else {
            return WearableClientState.NOT_DEFINED;
        }
    }
}
