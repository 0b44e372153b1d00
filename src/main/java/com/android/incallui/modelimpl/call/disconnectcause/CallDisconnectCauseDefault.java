/*
 * Chooses how a call's disconnect cause is shown: nothing without a description, a full toast for
 * a pulled call, a connect-to-phone icon for an ERROR whose reason contains
 * CONNECT_USING_BLUETOOTH, and otherwise the default display.
 */
package com.android.incallui.modelimpl.call.disconnectcause;

import android.telecom.DisconnectCause;
import android.text.TextUtils;

import com.android.incallui.model.call.disconnectcause.CallDisconnectCause;
import com.android.incallui.model.call.disconnectcause.CallDisconnectCauseBase;

class CallDisconnectCauseDefault extends CallDisconnectCauseBase {

    CallDisconnectCauseDefault(DisconnectCause disconnectCause) {
        super(disconnectCause);
    }

    @Override
    protected CallDisconnectCause.DisplayType findDisplayType() {
        // Checked first, so even a pulled call or a Bluetooth error with an empty description
        // shows nothing.
        if (TextUtils.isEmpty(getDescription())) {
            return CallDisconnectCause.DisplayType.NONE;
        }
        if (getCode() == DisconnectCause.CALL_PULLED) {
            return CallDisconnectCause.DisplayType.FULL_TOAST;
        }
        if (isReasonConnectUsingBluetooth()) {
            return CallDisconnectCause.DisplayType.CONNECT_TO_PHONE_ICON;
        }
        return CallDisconnectCause.DisplayType.DEFAULT;
    }

    private boolean isReasonConnectUsingBluetooth() {
        return getCode() == DisconnectCause.ERROR
                && getReason().contains("CONNECT_USING_BLUETOOTH");
    }
}
