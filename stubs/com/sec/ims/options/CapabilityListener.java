/*
 * Stand-in for the device IMS options client's listener com.sec.ims.options.CapabilityListener:
 * told when a number's or the device's own capabilities change.
 */
package com.sec.ims.options;

import com.sec.ims.util.ImsUri;

public abstract class CapabilityListener {
    public void onCapabilitiesChanged(ImsUri uri, Capabilities capabilities) {
    }

    public void onOwnCapabilitiesChanged() {
    }
}
