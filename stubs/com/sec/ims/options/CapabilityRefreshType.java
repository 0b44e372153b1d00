/*
 * Stand-in for the device's IMS options client (com.sec.ims.options), which the firmware ships:
 * how a capability query may refresh the cached capabilities.
 */
package com.sec.ims.options;

public enum CapabilityRefreshType {
    DISABLED,
    ONLY_IF_NOT_FRESH,
    ALWAYS_FORCE_REFRESH
}
